/*
 * Adds the login result, user id, token and expiry to BaseResponse's code and message.
 */
package nl.tortatia.android.api.responses;

public class LoginResponse extends BaseResponse {

    public Boolean result;
    public Long userID;
    public String token;
    public Long expire;

}

package nl.tortatia.android.api.responses;

/**
 * Base response class
 */
public class BaseResponse {

    /**
     * These are boxed types, so a response without code or message leaves them null rather than 0.
     */
    public Integer code;
    public String message;
    
}

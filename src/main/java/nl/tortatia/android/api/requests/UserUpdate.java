/*
 * Request body carrying only a user's new full name.
 */
package nl.tortatia.android.api.requests;

public class UserUpdate {

    private String Volledige_Naam;

    public UserUpdate(String fullName) {
        this.Volledige_Naam = fullName;
    }

}

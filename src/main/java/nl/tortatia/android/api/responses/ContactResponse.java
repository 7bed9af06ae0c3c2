package nl.tortatia.android.api.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Adres carries the location that ContactCreate sent, yet it is read into lastName. Locatie is a
 * separate location id.
 */
public class ContactResponse {

    /** The id **/
    @SerializedName("ID")
    public Long id;

    /** The company he works for **/
    @SerializedName("Bedrijf")
    public String company;

    /** The first name
     *  TODO: Confusing, naming is mixed up in API
     */
    @SerializedName("Voornaam")
    public String firstName;

    /** The middle name **/
    @SerializedName("Tussenvoegsel")
    public String middleName;

    /** The last name
     *  TODO: Confusing, naming is mixed up in API
     */
    @SerializedName("Adres")
    public String lastName;

    @SerializedName("Type")
    public String type;

    /** The location it is saved at **/
    @SerializedName("Locatie")
    public Long locationId;

    /** The user it belongs to **/
    @SerializedName("Gebruiker")
    public Long userId;

}

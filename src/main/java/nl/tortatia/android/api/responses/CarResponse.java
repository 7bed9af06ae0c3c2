/*
 * Gson maps the API's car JSON onto these public fields by their @SerializedName keys. Sort and
 * Type are kept as raw strings.
 */
package nl.tortatia.android.api.responses;

import com.google.gson.annotations.SerializedName;

public class CarResponse {

    /** The id **/
    @SerializedName("ID")
    public Long id;

    @SerializedName("Sort")
    public String sort;

    @SerializedName("Type")
    public String type;

    /** The license plate **/
    @SerializedName("Kenteken")
    public String plate;

    /** The user id **/
    @SerializedName("Gebruiker")
    public Long user;

}

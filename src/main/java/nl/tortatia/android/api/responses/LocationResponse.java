package nl.tortatia.android.api.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The address is split up: Adres holds only the street, and house number, post code and city have
 * their own fields. All are Strings, so a value like "12a" survives.
 */
public class LocationResponse {

    /** The id **/
    @SerializedName("ID")
    public Long id;

    /** The street name **/
    @SerializedName("Adres")
    public String address;

    /** The house number **/
    @SerializedName("Huisnummer")
    public String houseNumber;

    /** The post code **/
    @SerializedName("Postcode")
    public String postCode;

    /** The city name **/
    @SerializedName("Woonplaats")
    public String city;

    /** The country **/
    @SerializedName("Land")
    public String country;

    /** The location sort **/
    @SerializedName("Sort")
    public String sort;

    /** Its custom name **/
    @SerializedName("Naam")
    public String name;

    /** The user it belongs to **/
    @SerializedName("Gebruiker")
    public Long userId;

}

/*
 * Request body for creating a user's named location. Each constructor argument is stored
 * unchanged, in this order: user id, name, street, house number, postal code, city, country. House
 * number and postal code are kept as text.
 */
package nl.tortatia.android.api.requests;

public class LocationCreate {

    private Long GebruikerID;
    private String Naam;
    private String Adres;
    private String Huisnummer;
    private String Postcode;
    private String Woonplaats;
    private String Land;

    public LocationCreate(Long GebruikerID, String locationName, String streetName, String houseNumber, String postalCode, String city, String country) {
        this.GebruikerID = GebruikerID;
        this.Naam = locationName;
        this.Adres = streetName;
        this.Huisnummer = houseNumber;
        this.Postcode = postalCode;
        this.Woonplaats = city;
        this.Land = country;
    }

}

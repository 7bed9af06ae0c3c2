/*
 * Request body for creating a contact for a user. The name goes to Voornaam, the location to Adres
 * and the company to Bedrijf.
 */
package nl.tortatia.android.api.requests;

public class ContactCreate {

    private Long GebruikerID;
    private String Voornaam;
    private String Adres;
    private String Bedrijf;

    public ContactCreate(Long GebruikerID, String contactName, String contactLocation, String contactCompany) {
        this.GebruikerID = GebruikerID;
        this.Voornaam = contactName;
        this.Adres = contactLocation;
        this.Bedrijf = contactCompany;
    }

}

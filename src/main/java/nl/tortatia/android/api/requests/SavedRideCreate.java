/*
 * Request body for creating a saved ride, copied from a SavedRide model: name, departure and
 * destination, distance, type and owning user id.
 */
package nl.tortatia.android.api.requests;

import nl.tortatia.android.content.models.SavedRide;

public class SavedRideCreate {

    private String Naam;
    private String Vertreklocatie;
    private String Eindbestemming;
    private Integer AfgelegdeAfstand;
    private Long Gebruiker;
    private String Type;


    public SavedRideCreate(SavedRide savedRide) {
        this.Naam = savedRide.name;
        this.Vertreklocatie = savedRide.depLoc;
        this.Eindbestemming = savedRide.destLoc;
        // The distance is an Integer here, while ride mileages are Long.
        this.AfgelegdeAfstand = savedRide.distance;
        this.Gebruiker = savedRide.userId;
        this.Type = savedRide.type;
    }

}

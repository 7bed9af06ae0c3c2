/*
 * Request body for updating a saved ride. It copies the same fields as SavedRideCreate from a
 * SavedRide model, except the user id, which is not sent.
 */
package nl.tortatia.android.api.requests;

import nl.tortatia.android.content.models.SavedRide;

public class SavedRideUpdate {

    private String Naam;
    private String Vertreklocatie;
    private String Eindbestemming;
    private Integer AfgelegdeAfstand;
    private String Type;

    public SavedRideUpdate(SavedRide savedRide) {
        this.Naam = savedRide.name;
        this.Vertreklocatie = savedRide.depLoc;
        this.Eindbestemming = savedRide.destLoc;
        this.AfgelegdeAfstand = savedRide.distance;
        this.Type = savedRide.type;
    }

}

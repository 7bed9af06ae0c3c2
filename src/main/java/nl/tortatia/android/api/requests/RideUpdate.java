/*
 * Copies a Ride model's editable fields into the API's field names for an update. The user and the
 * car are left out of this body.
 */
package nl.tortatia.android.api.requests;

import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.content.models.Ride;

public class RideUpdate {

    private Long Begin_Afstand;
    private Long Eind_Afstand;
    private String Type;
    private String Omschrijving_Van;
    private String Omschrijving_Naar;
    private String Date;
    private String Extra_Info;
    private String Extra_Info_2;
    private Long Omrij_Kilometers;

    public RideUpdate(Ride ride) {
        this.Begin_Afstand = ride.startMileage;
        this.Eind_Afstand = ride.endMileage;
        this.Type = ride.type;
        this.Omschrijving_Van = ride.fromAddress;
        this.Omschrijving_Naar = ride.toAddress;
        // Uses the same formatDate as RideCreate, so TortatiaAPI.parseDate in RideResponse can
        // read the value back.
        this.Date = TortatiaAPI.formatDate(ride.date);
        // route is sent as Extra_Info and extraInfo as Extra_Info_2, and RideResponse maps them
        // back the same way.
        this.Extra_Info = ride.route;
        this.Extra_Info_2 = ride.extraInfo;
        this.Omrij_Kilometers = ride.derouteDistance;
    }
}

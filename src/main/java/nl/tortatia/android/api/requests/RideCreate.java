/*
 * Copies a Ride model into the field names the API expects when creating a ride. Besides the
 * fields RideUpdate sends, it also carries the owning user and the car, reduced to its id.
 */
package nl.tortatia.android.api.requests;

import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.content.models.Ride;

public class RideCreate {

    private Long Begin_Afstand;
    private Long Eind_Afstand;
    private String Type;
    private String Omschrijving_Van;
    private String Omschrijving_Naar;
    private String Date;
    private String Extra_Info;
    private String Extra_Info_2;
    private Long Omrij_Kilometers;
    private Long Gebruiker;
    private Long Auto;

    public RideCreate(Ride ride) {
        this.Begin_Afstand = ride.startMileage;
        this.Eind_Afstand = ride.endMileage;
        this.Type = ride.type;
        this.Omschrijving_Van = ride.fromAddress;
        this.Omschrijving_Naar = ride.toAddress;
        // The date goes out as the string from TortatiaAPI.formatDate. RideResponse reads it back
        // with parseDate.
        this.Date = TortatiaAPI.formatDate(ride.date);
        this.Extra_Info = ride.route;
        this.Extra_Info_2 = ride.extraInfo;
        this.Omrij_Kilometers = ride.derouteDistance;
        this.Gebruiker = ride.userId;
        // Reads the id through ride.car, so the ride must have a car set or this throws
        // NullPointerException.
        this.Auto = ride.car.id;
    }
}

/*
 * Holds one ride as the API returns it and turns it into a local Ride model. Gson fills the fields
 * by their API names. generateRide then copies them over, looks up the matching Car row in the
 * local DBFlow database and parses the date string with TortatiaAPI.parseDate. The Afwijkend and
 * Omschrijving values are read but not copied into the Ride.
 */
package nl.tortatia.android.api.responses;

import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.content.models.Ride;

public class RideResponse {

    /** The id **/
    @SerializedName("ID")
    public Long id;

    /** The car id it refers to **/
    @SerializedName("Auto")
    public Long car;

    /** The user id it belongs to **/
    @SerializedName("Gebruiker")
    public Long user;

    /** The route type **/
    @SerializedName("Type")
    public String type;

    @SerializedName("Begin_Afstand")
    public Long startDistance;

    @SerializedName("Eind_Afstand")
    public Long endDistance;

    @SerializedName("Afwijkend")
    public String deviation;

    @SerializedName("Extra_Info_2")
    public String extraInfo;

    @SerializedName("Omrij_Kilometers")
    public Long derouteDistance;

    @SerializedName("Omschrijving_Van")
    public String departureLocation;

    @SerializedName("Extra_Info")
    public String route;

    @SerializedName("Omschrijving_Naar")
    public String destinLocation;

    @SerializedName("Omschrijving")
    public String description;

    @SerializedName("Date")
    public String date;


    /**
     * Generate a Ride model.
     * Find the associated car as well
     */
    public Ride generateRide() {
        // Create ride
        Ride ride = new Ride();
        ride.id = id;
        ride.type = type;
        ride.startMileage = startDistance;
        ride.endMileage = endDistance;
        ride.derouteDistance = derouteDistance;
        ride.extraInfo = extraInfo;
        // Looks up the car by the response's Auto id in the local Car table. That Car row must
        // already be stored locally for the ride to get its car.
        ride.car = new Select().from(Car.class).where(Condition.column("id").eq(this.car)).querySingle();
        ride.fromAddress = departureLocation;
        ride.toAddress = destinLocation;
        ride.route = route;
        ride.userId = user;
        ride.date = TortatiaAPI.parseDate(date);
        // Marked NO_CHANGES because the ride matches what the server just returned. The model
        // stores the enum's ordinal, not the enum itself.
        ride.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();

        return ride;
    }

}

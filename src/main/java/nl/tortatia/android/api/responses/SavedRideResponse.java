package nl.tortatia.android.api.responses;

import com.google.gson.annotations.SerializedName;

import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.content.models.SavedRide;

/**
 * Extends BaseResponse, so code and message may also be filled in.
 */
public class SavedRideResponse extends BaseResponse {

    /** The id **/
    @SerializedName("ID")
    public Long id;

    /** The custom name **/
    @SerializedName("Naam")
    public String name;

    /** The departure location **/
    @SerializedName("Vertreklocatie")
    public String depLoc;

    /** The destination **/
    @SerializedName("Eindbestemming")
    public String destLoc;

    /** The distance of the ride itself **/
    @SerializedName("AfgelegdeAfstand")
    public Integer distance;

    /** The type of this ride **/
    @SerializedName("Type")
    public String type;


    /** Get a model object for this API response **/
    public SavedRide generateSavedRide() {
        SavedRide savedRide = new SavedRide();
        savedRide.id = id;
        savedRide.name = name;
        savedRide.depLoc = depLoc;
        savedRide.destLoc = destLoc;
        savedRide.distance = distance;
        // NO_CHANGES marks freshly fetched rows as having nothing to push. userId is not set,
        // because this response has no user field.
        savedRide.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();
        savedRide.type = type;

        return savedRide;
    }

}

/*
 * Gson fills the id and text of a saved info item. generateSavedInfo turns them into a SavedInfo
 * model marked as NO_CHANGES.
 */
package nl.tortatia.android.api.responses;

import com.google.gson.annotations.SerializedName;

import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.content.models.SavedInfo;

public class SavedInfoResponse {

    /** The id **/
    @SerializedName("ID")
    public Long id;

    @SerializedName("Tekst")
    public String text;


    /** Get a model object for this API response **/
    public SavedInfo generateSavedInfo() {
        // This response has no user id, so the new model's userId is not assigned here.
        SavedInfo savedInfo = new SavedInfo();
        savedInfo.id = id;
        savedInfo.info = text;
        savedInfo.synced = TortatiaAPI.Synced.NO_CHANGES.ordinal();

        return savedInfo;
    }

}

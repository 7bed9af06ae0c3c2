/*
 * Picks the list position to preselect for a ride's drive type from the stored preselection
 * setting. The fixed business, commute or private settings are returned as the index themselves.
 * The "previous" setting looks up the given ride's type in the types_api string array. Both
 * methods follow the same steps, one for Ride and one for SavedRide.
 */
package nl.tortatia.android.utils;

import android.content.Context;

import java.util.Arrays;

import nl.tortatia.android.R;
import nl.tortatia.android.content.DriveTypePreselection;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.content.models.SavedRide;

public class DriveTypeUtils {

    public static int getDriveTypeIndex(Context context, Ride ride) {
        // An unset preference reads as 0.
        int driveTypePreselection = PrefUtils.get(context, PrefUtils.DRIVE_TYPE_PRESELECTION, 0);
        int index = -1;
        if(driveTypePreselection == DriveTypePreselection.TYPE_BUSINESS || driveTypePreselection == DriveTypePreselection.TYPE_COMMUTE || driveTypePreselection == DriveTypePreselection.TYPE_PRIVATE) {
            index = driveTypePreselection;
        } else if(driveTypePreselection == DriveTypePreselection.TYPE_PREVIOUS && ride != null) {
            try {
                String[] types = context.getResources().getStringArray(R.array.types_api);
                // indexOf yields -1 when the ride's type is not in the array. Any exception while
                // reading the array is swallowed, which also leaves -1.
                index = Arrays.asList(types).indexOf(ride.type);
            } catch (Exception e) {
            }
        }
        return index;
    }

    public static int getDriveTypeIndexSavedRide(Context context, SavedRide ride) {
        int driveTypePreselection = PrefUtils.get(context, PrefUtils.DRIVE_TYPE_PRESELECTION, 0);
        int index = -1;
        if(driveTypePreselection == DriveTypePreselection.TYPE_BUSINESS || driveTypePreselection == DriveTypePreselection.TYPE_COMMUTE || driveTypePreselection == DriveTypePreselection.TYPE_PRIVATE) {
            index = driveTypePreselection;
        } else if(driveTypePreselection == DriveTypePreselection.TYPE_PREVIOUS && ride != null) {
            try {
                String[] types = context.getResources().getStringArray(R.array.types_api);
                // This is the same lookup as for Ride. A null ride, or any other preselection
                // value, returns -1.
                index = Arrays.asList(types).indexOf(ride.type);
            } catch (Exception e) {
            }
        }
        return index;
    }
}

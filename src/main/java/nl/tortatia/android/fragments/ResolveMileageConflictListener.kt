/*
 * On a dialog click, loads every ride of the current user and vehicle dated on or after the next
 * ride. It shifts each one's mileage so the series continues from the edited ride's end mileage,
 * marks it altered, stores and syncs it, and adds it to the fragment's edited list. The fragment's
 * save runs only once the asynchronous query has returned.
 */
package nl.tortatia.android.fragments

import android.content.DialogInterface

import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.utils.PrefUtils

internal class ResolveMileageConflictListener internal constructor(private val fragment: RideEditFragment, private val nextRide: Ride) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        //Get all rides from the next ride's date onward and shift their mileage by the gap between this ride's end mileage and the next ride's start mileage
        Select()
                .from(Ride::class.java)
                .where(Condition.column("date").greaterThanOrEq(nextRide.date))
                .and(Condition.column("userId").eq(PrefUtils.get(fragment.activity, "userid", 0L)))
                .and(Condition.column("carId").eq(PrefUtils.get(fragment.activity, PrefUtils.getVehicleKey(fragment.mActivity), 0L)))
                .async()
                .queryList(object : TransactionListenerAdapter<List<Ride>>() {
                    override fun onResultReceived(rides: List<Ride>?) {
                        super.onResultReceived(rides)
                        if (rides != null) {
                            for (ride in rides) {
                                // Both ends move by the same gap, so each ride's distance is kept:
                                // with mEndMileage 1200 and next start 1150, a ride of 1150 to
                                // 1180 becomes 1200 to 1230, and a negative gap shifts rides down.
                                ride.startMileage = ride.startMileage + fragment.mEndMileage - nextRide.startMileage
                                ride.endMileage = ride.endMileage + fragment.mEndMileage - nextRide.startMileage
                                ride.synced = TortatiaAPI.Synced.ALTERED.ordinal
                                ride.async().update()
                                SyncManager.syncRide(fragment.activity, ride)
                                fragment.editedRides.add(ride)
                            }

                        }
                        // Called after the loop even when the result is null, so the ride is saved
                        // whether or not any rides were shifted.
                        fragment.saveRide(true)
                    }
                })
    }
}

/*
 * Applies the mileage of a synced ride response to the ride editor. The update runs only when the
 * fragment is attached, the response has an end distance and that distance differs from the latest
 * ride's end mileage. It is also skipped when the current car's latest ride is dated after the
 * response ride. The changes to fields and views are posted to the UI thread. Whenever the method
 * returns normally, mileageChecked is set true.
 */
package nl.tortatia.android.fragments

import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.api.responses.RideResponse
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.ThreadUtils

internal class MileageSyncListener(private val owner: RideEditFragment) : SyncManager.MileageListener {
    override fun mileageData(response: RideResponse) {
        val endDistance = response.endDistance
        val destinLocation = response.destinLocation
        val currentCar = owner.mCurrentCar
        val latestMillis = currentCar?.latestRide?.date
        val rideDate = TortatiaAPI.parseDate(response.date)
        if (owner.isAdded && owner.activity != null && endDistance != null && endDistance != owner.latestRideEndMileage) {
            // check if posted ride is newer than the latest
            if (latestMillis != null && latestMillis.time > rideDate.time) {
                owner.mileageChecked = true
                return
            }
            ThreadUtils.runOnUiThread(Runnable {
                // sanity check; keep local added ride distances and add to the new endMileage
                val localDiff = owner.mEndMileage - owner.mCurrentMileage

                // The old current mileage is overwritten only after localDiff has read it.
                owner.mCurrentMileage = endDistance
                owner.mCurrentCar?.apply {
                    this.currentMileage = endDistance
                    this.async().update()
                }

                PrefUtils.save(owner.activity, "local_ride_start", -1L)

                // Example: with mEndMileage 1050, mCurrentMileage 1000 and endDistance 1200,
                // localDiff is 50 and mEndMileage becomes 1250.
                owner.mEndMileage = endDistance + localDiff
                owner.resetRideValues()
                // The departure is prefilled with the synced destination only when
                // depLocationBtnClicked is exactly false.
                if (owner.depLocationBtnClicked == false) {
                    owner.mDepLocation.setText(destinLocation)
                }
                // The dialog appears only when the synced distance is higher, not when it is
                // lower.
                if (endDistance > owner.latestRideEndMileage) {
                    owner.showPosUpdatedDialog()
                }
            })
        }
        owner.mileageChecked = true
    }
}

/*
 * Turns the resolve option chosen in the position-mismatch dialog into a call to the ride editor's
 * resolveMileageMatchingConflict, passing the ride this callback was created with.
 */
package nl.tortatia.android.fragments

import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.dialogfragments.PositionDoesNotMatchDialog

internal class ResolveOptionCallback(private val nextRide: Ride, private val owner: RideEditFragment) :
        (PositionDoesNotMatchDialog.ResolveOption) -> Unit {
    override fun invoke(resolveOption: PositionDoesNotMatchDialog.ResolveOption) {
        owner.resolveMileageMatchingConflict(nextRide, resolveOption)
    }
}

/*
 * Runnable that clears the error markers on the departure, destination and info fields of the
 * validation task's fragment.
 */
package nl.tortatia.android.fragments

internal class ClearValidationErrors internal constructor(private val task: RideEditFragment.ValidationTask) : Runnable {

    override fun run() {
        task.fragment.mDepLocation.error = null
        task.fragment.mDestLocation.error = null
        task.fragment.mInfo.error = null
    }
}

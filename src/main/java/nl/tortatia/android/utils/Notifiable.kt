package nl.tortatia.android.utils

/**
 * Tells the owner of a rides list that the rides changed, so it can refresh them when shown.
 */
interface Notifiable {
    fun notifyRides()
}

/*
 * Int codes for the preselected drive type, including previous and empty options.
 */
package nl.tortatia.android.content

object DriveTypePreselection {
    const val TYPE_BUSINESS = 0
    const val TYPE_COMMUTE = 1
    const val TYPE_PRIVATE = 2
    const val TYPE_PREVIOUS = 3
    const val TYPE_EMPTY = 4
}

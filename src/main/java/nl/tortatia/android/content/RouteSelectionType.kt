/*
 * Int codes: ask, show a map, or pick the fastest, shortest or longest route.
 */
package nl.tortatia.android.content

object RouteSelectionType {
    const val TYPE_ASK = 0
    const val TYPE_SHOW_MAP = 1
    const val TYPE_SELECT_FASTEST = 2
    const val TYPE_SELECT_SHORTEST = 3
    const val TYPE_SELECT_LONGEST = 4
}

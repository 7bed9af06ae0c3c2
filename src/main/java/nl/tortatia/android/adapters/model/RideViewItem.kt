package nl.tortatia.android.adapters.model

import nl.tortatia.android.content.models.Ride

/**
 * All fields default to empty or false, so each row sets only the field it uses.
 */
class RideViewItem (
        var ride: Ride? = null, //Class type, entry is ride
        var dateHeader: String = "", //Class type, entry is heading
        var isManagementHeader: Boolean = false,
        var isSyncStatusFooter: Boolean = false)

/*
 * Renders recorded rides as a connected timeline in a RecyclerView, with an optional management
 * header row and a sync-status footer row. onBindViewHolder gives each ride row its list
 * neighbours, so setupItemViews can compare mileages and addresses and draw green or orange
 * connectors, with add-ride or address-match controls wherever consecutive rides don't line up.
 * RideViewHolder fills the texts, sync state and favourite flag, then wires click handlers. These
 * either forward to the adapter's callbacks or edit a ride in place, save it and request a single
 * sync. Sync state decides the text colours through setViewColorUnsynced and setViewColorSynced.
 */
package nl.tortatia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.devspark.robototextview.widget.RobotoButton
import com.devspark.robototextview.widget.RobotoTextView
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import kotlinx.android.synthetic.main.item_saved_ride_z.view.*

import nl.tortatia.android.R
import nl.tortatia.android.adapters.model.RideViewItem
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.content.models.SavedRide
import nl.tortatia.android.utils.StringUtils
import nl.tortatia.android.utils.allRidesAreSynced
import nl.tortatia.android.utils.calculateCost
import nl.tortatia.android.utils.formatCost
import nl.tortatia.android.utils.formatKm
import nl.tortatia.android.utils.getRideInBetween

/**
 * Adds no state of its own: the context, item list and bulk-edit flag all go to the
 * SavedRidesAdapter constructor, and the items list is the one later mutated by the sync button.
 */
class SavedRidesMatchingAdapter(
    context: Context,
    items: MutableList<RideViewItem>,
    isInBulkEditMode: Boolean = false
) : SavedRidesAdapter(context, items, isInBulkEditMode) {

    // View types: 0 = ride, 1 = management header, anything else = sync status footer
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than TYPE_RIDE or TYPE_HEADER_MANAGEMENT falls through to the footer
        // layout, so every type inflates some view.
        return when(viewType) {
            TYPE_RIDE -> {
                // attachToRoot is false because the RecyclerView attaches the row itself; passing
                // parent still lets the layout's own layout params apply.
                RideViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_saved_ride_z, parent, false))
            }
            TYPE_HEADER_MANAGEMENT -> {
                ManagementHeaderViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_management_header, parent, false))
            }
            else -> {
                SyncStatusFooterViewHolder(LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_sync_status_footer, parent, false))
            }
        }

    }

    /**
     * Binding reads neighbours straight from items, so the list order is what defines which rides
     * are compared.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // A ride row whose item carries no ride returns early and binds nothing. getOrNull
            // gives null before the first item and after the last, and a header or footer
            // neighbour also yields null, so those rows are treated as having no previous or next
            // ride.
            TYPE_RIDE -> (holder as? RideViewHolder)?.bindItem(
                items[position].ride ?: return,
                prevRide = items.getOrNull(position - 1)?.ride,
                nextRide = items.getOrNull(position + 1)?.ride,
                position = position
            )
            // The footer sees only real rides: items without a ride are dropped before
            // allRidesAreSynced is asked.
            TYPE_FOOTER_SYNC_STATUS -> (holder as? SyncStatusFooterViewHolder)?.bindItem(items.mapNotNull { it.ride }.allRidesAreSynced())
            // The header needs no per-position data, so nothing is bound.
            TYPE_HEADER_MANAGEMENT -> {
            }
        }
    }

    /**
     * The top half of the row depends only on prevRide and the bottom half only on nextRide. Each
     * branch sets every view it touches explicitly, because holders are recycled and would
     * otherwise keep a previous row's visibility or colour.
     */
    private fun setupItemViews(itemView: View, ride: Ride, prevRide: Ride? = null, nextRide: Ride? = null) {
        // A ride continues the previous one only when both the address and the mileage agree.
        // Example: the previous ride ends at address A on 1200 km and this one starts at A on 1200
        // km, which counts as continuous; a start of 1201 km does not.
        if(prevRide != null) {
            // If previous drive matches current start location and mileage, display topConnectLine, but if on same day don't show otherwise do show.
            if(prevRide.toAddress == ride.fromAddress && prevRide.endMileage == ride.startMileage) {
                // A continuous ride on the same day collapses its start section, since the
                // previous row's end already shows that point. The dot is made INVISIBLE rather
                // than GONE so it keeps its space. Bulk edit mode always keeps the start section
                // visible.
                if(ride.niceDate == prevRide.niceDate && !isInBulkEditMode) {
                    itemView.findViewById<View>(R.id.lineConnectTop).visibility = View.GONE
                    itemView.findViewById<View>(R.id.dotStart).visibility = View.INVISIBLE
                    itemView.findViewById<RobotoTextView>(R.id.tvStartMileage).visibility = View.GONE
                    itemView.findViewById<RobotoTextView>(R.id.tvStartLocation).visibility = View.GONE
                    itemView.findViewById<View>(R.id.bottomOfStartLocation).visibility = View.GONE
                } else {
                    itemView.findViewById<View>(R.id.lineConnectTop).setBackgroundResource(R.color.green)
                    itemView.findViewById<View>(R.id.lineConnectTop).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.dotStart).visibility = View.VISIBLE
                    itemView.findViewById<RobotoTextView>(R.id.tvStartMileage).visibility = View.VISIBLE
                    itemView.findViewById<RobotoTextView>(R.id.tvStartLocation).visibility = View.VISIBLE
                    itemView.findViewById<View>(R.id.bottomOfStartLocation).visibility = View.VISIBLE
                }
            } else {
                // Either an address or a mileage mismatch with the previous ride paints the top
                // connector orange and keeps the start details visible.
                itemView.findViewById<View>(R.id.lineConnectTop).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<View>(R.id.lineConnectTop).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dotStart).visibility = View.VISIBLE
                itemView.findViewById<RobotoTextView>(R.id.tvStartMileage).visibility = View.VISIBLE
                itemView.findViewById<RobotoTextView>(R.id.tvStartLocation).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.bottomOfStartLocation).visibility = View.VISIBLE
            }
        } else {
            // The first ride in the list has nothing to compare against, so it is drawn as a
            // normal green start.
            itemView.findViewById<View>(R.id.lineConnectTop).setBackgroundResource(R.color.green)
            itemView.findViewById<View>(R.id.lineConnectTop).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.dotStart).visibility = View.VISIBLE
            itemView.findViewById<RobotoTextView>(R.id.tvStartMileage).visibility = View.VISIBLE
            itemView.findViewById<RobotoTextView>(R.id.tvStartLocation).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.bottomOfStartLocation).visibility = View.VISIBLE
        }

        // Checks run in a fixed order: mileage gap first, then address mismatch, then bulk edit
        // mode. A pair that differs in both mileage and address therefore shows only the mileage
        // message.
        if (nextRide != null) {
            // Any mileage difference lands here, whether it is a gap or an overlap.
            if (nextRide.startMileage != ride.endMileage) {
                itemView.findViewById<View>(R.id.layoutAddRide).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dotAddRide).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideMiddle).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideTopRotated).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideBottomRotated).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideBottom).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineConnectBottom).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<View>(R.id.lineAddRideTop).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<View>(R.id.lineAddRideBottom).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<RobotoTextView>(R.id.tvCollision).setText(R.string.mileages_dont_match)
                itemView.findViewById<RobotoTextView>(R.id.tvCollision).visibility = View.VISIBLE
                // If next mileage is after current end, enable bulk add ride, otherwise hide it.
                if(nextRide.startMileage > ride.endMileage) {
                    // Only a forward gap can be filled with a ride, so only then is the bulk add
                    // button shown. An overlap hides all three controls and leaves only the
                    // warning and difference.
                    itemView.findViewById<RobotoButton>(R.id.btnAddRide).visibility = View.INVISIBLE
                    itemView.findViewById<RobotoButton>(R.id.btnBulkAddRide).visibility = View.VISIBLE
                    itemView.findViewById<LinearLayout>(R.id.llMatchRide).visibility = View.INVISIBLE
                } else {
                    itemView.findViewById<RobotoButton>(R.id.btnAddRide).visibility = View.INVISIBLE
                    itemView.findViewById<RobotoButton>(R.id.btnBulkAddRide).visibility = View.INVISIBLE
                    itemView.findViewById<LinearLayout>(R.id.llMatchRide).visibility = View.INVISIBLE
                }
                // The difference can be negative. Example: this ride ends at 1200 and the next
                // starts at 1250, giving 50 passed to formatKm; a next start of 1180 gives -20.
                itemView.findViewById<RobotoTextView>(R.id.tvDifference).text = (nextRide.startMileage - ride.endMileage).formatKm()
            } else if (nextRide.fromAddress != ride.toAddress) {
                itemView.findViewById<View>(R.id.lineConnectBottom).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<View>(R.id.layoutAddRide).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dotAddRide).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideMiddle).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideTopRotated).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideBottomRotated).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideBottom).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideTop).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<View>(R.id.lineAddRideBottom).setBackgroundResource(R.color.orange_warning)
                itemView.findViewById<RobotoTextView>(R.id.tvCollision).setText(R.string.locations_dont_match)
                itemView.findViewById<RobotoTextView>(R.id.tvCollision).visibility = View.VISIBLE
                itemView.findViewById<RobotoButton>(R.id.btnAddRide).visibility = View.INVISIBLE
                itemView.findViewById<RobotoButton>(R.id.btnBulkAddRide).visibility = View.INVISIBLE
                itemView.findViewById<LinearLayout>(R.id.llMatchRide).visibility = View.VISIBLE
                itemView.findViewById<RobotoTextView>(R.id.tvDifference).text = ""
            } else if(isInBulkEditMode) {
                // Undoes the collapse of the start section that the same-day rule could otherwise
                // apply to a recycled view.
                itemView.findViewById<View>(R.id.dotStart).visibility = View.VISIBLE
                itemView.findViewById<RobotoTextView>(R.id.tvStartMileage).visibility = View.VISIBLE
                itemView.findViewById<RobotoTextView>(R.id.tvStartLocation).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.bottomOfStartLocation).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineConnectBottom).setBackgroundResource(R.color.green)
                itemView.findViewById<View>(R.id.layoutAddRide).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.dotAddRide).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideMiddle).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideTopRotated).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideBottomRotated).visibility = View.INVISIBLE
                itemView.findViewById<View>(R.id.lineAddRideBottom).visibility = View.VISIBLE
                itemView.findViewById<View>(R.id.lineAddRideTop).setBackgroundResource(R.color.green)
                itemView.findViewById<View>(R.id.lineAddRideBottom).setBackgroundResource(R.color.green)
                itemView.findViewById<RobotoButton>(R.id.btnAddRide).visibility = View.INVISIBLE
                itemView.findViewById<RobotoButton>(R.id.btnBulkAddRide).visibility = View.VISIBLE
                itemView.findViewById<LinearLayout>(R.id.llMatchRide).visibility = View.INVISIBLE
                itemView.findViewById<RobotoTextView>(R.id.tvCollision).visibility = View.GONE
                itemView.findViewById<RobotoTextView>(R.id.tvDifference).text = ""
            } else {
                itemView.findViewById<View>(R.id.lineConnectBottom).setBackgroundResource(R.color.green)
                itemView.findViewById<View>(R.id.layoutAddRide).visibility = View.GONE
            }
        } else {
            // The last ride shows its own add button with a dot and no connector below it; that
            // button triggers onLastAddRideClicked rather than a between-rides insert.
            itemView.findViewById<View>(R.id.lineConnectBottom).setBackgroundResource(R.color.green)
            itemView.findViewById<View>(R.id.layoutAddRide).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.dotAddRide).visibility = View.VISIBLE
            itemView.findViewById<View>(R.id.lineAddRideMiddle).visibility = View.INVISIBLE
            itemView.findViewById<RobotoButton>(R.id.btnAddRide).visibility = View.VISIBLE
            itemView.findViewById<RobotoButton>(R.id.btnBulkAddRide).visibility = View.INVISIBLE
            itemView.findViewById<LinearLayout>(R.id.llMatchRide).visibility = View.INVISIBLE
            itemView.findViewById<RobotoTextView>(R.id.tvCollision).visibility = View.GONE
            itemView.findViewById<View>(R.id.lineAddRideTop).setBackgroundResource(R.color.green)
            itemView.findViewById<View>(R.id.lineAddRideTopRotated).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.lineAddRideBottomRotated).visibility = View.INVISIBLE
            itemView.findViewById<View>(R.id.lineAddRideBottom).visibility = View.INVISIBLE
            itemView.findViewById<RobotoTextView>(R.id.tvDifference).text = ""
        }
    }

    /**
     * Does nothing when either address is null. The message is formatted with the address to be
     * replaced first and its replacement second. onMatchConfirmed runs only from the positive
     * button; the cancel button has no listener, so it just closes the dialog.
     */
    fun alertAddressMatch(context: Context, targetAddress: String?, sourceAddress: String?, onMatchConfirmed: () -> Unit) {
        if(targetAddress == null || sourceAddress == null) return
        AlertDialog.Builder(context).apply {
            setTitle(context.getString(R.string.match).capitalize())
                .setMessage(context.getString(R.string.address_match_confirmation_dialog, targetAddress, sourceAddress))
                .setPositiveButton(R.string.yes) { _, _ ->
                    onMatchConfirmed()
                }
                .setNegativeButton(R.string.cancel, null)
        }.show()
    }

    /**
     * Declared inner so the handlers can reach the adapter's items, flags, callbacks and notify
     * methods.
     */
    inner class RideViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindItem(ride: Ride, prevRide: Ride? = null, nextRide: Ride? = null, position: Int) {
            // The position of the ride's type in rideTypesArr picks the cost rate: 0 uses
            // compensationBusiness, 1 uses compensationCommute. Any other index, including -1 for
            // an unknown type, shows the private format with no cost.
            val rideType = rideTypesArr.indexOf(ride.type)

            with(itemView) {
                // The distance is end minus start mileage. It is shown and also used as a column
                // in the favourite lookup below.
                val distance = ride.endMileage - ride.startMileage
                tvStartMileage.text = ride.startMileage.formatKm()
                tvDistance.text = distance.formatKm()
                tvEndMileage.text = ride.endMileage.formatKm()

                tvStartLocation.text = ride.fromAddress

                // If resources is null, the safe call makes the text null.
                tvAdditionalInfo.text = when (rideType) {
                    0 -> {
                        resources?.getString(R.string.ride_item_info_format, ride.time, StringUtils.getLocalizedRideType(ride.type, resources), ride.calculateCost(compensationBusiness).formatCost())
                    }
                    1 -> {
                        resources?.getString(R.string.ride_item_info_format, ride.time, StringUtils.getLocalizedRideType(ride.type, resources), ride.calculateCost(compensationCommute).formatCost())
                    }
                    else -> {
                        resources?.getString(R.string.ride_item_private_info_format, ride.time, StringUtils.getLocalizedRideType(ride.type, resources))
                    }
                }

                tvEndLocation.text = ride.toAddress

                setupSyncViews(itemView, ride.synced)

                // A ride counts as a favourite when a SavedRide row with the same from address, to
                // address, distance and type exists and is not marked DELETED. This query runs on
                // every bind of a ride row.
                ivFavorite.isSelected = Select().from(SavedRide::class.java).where(
                    Condition.column("depLoc").eq(ride.fromAddress),
                    Condition.column("destLoc").eq(ride.toAddress),
                    Condition.column("distance").eq(distance),
                    Condition.column("type").eq(ride.type),
                    Condition.column("synced").isNot(TortatiaAPI.Synced.DELETED.ordinal)
                ).hasData()

                // Runs after setupSyncViews; it changes visibility and connector colours only, so
                // the text colours set for the sync state stay in place.
                setupItemViews(itemView, ride, prevRide, nextRide)

                // Listeners are set again on each bind, so they capture this bind's ride,
                // neighbour and position.
                setOnClickListeners(itemView, ride, nextRide, position)
            }
        }

        /**
         * NEW and ALTERED rides show a tappable warning, while SYNCING shows a disabled progress
         * indicator. Any other value, including null, hides the sync area and restores the normal
         * colours.
         */
        private fun setupSyncViews(itemView: View, synced: Int?) {
            when {
                synced == TortatiaAPI.Synced.NEW.ordinal || synced == TortatiaAPI.Synced.ALTERED.ordinal -> {
                    itemView.flSync.visibility = View.VISIBLE
                    itemView.flSync.isEnabled = true
                    itemView.ivSyncWarning.visibility = View.VISIBLE
                    itemView.progressItemSyncing.visibility = View.GONE
                    setViewColorUnsynced(itemView)
                }
                synced == TortatiaAPI.Synced.SYNCING.ordinal -> {
                    itemView.flSync.visibility = View.VISIBLE
                    itemView.flSync.isEnabled = false
                    itemView.ivSyncWarning.visibility = View.GONE
                    itemView.progressItemSyncing.visibility = View.VISIBLE
                    setViewColorUnsynced(itemView)
                }
                else -> {
                    itemView.flSync.visibility = View.GONE
                    setViewColorSynced(itemView)
                }
            }
        }

        /**
         * Each handler uses the ride, nextRide and position captured when the row was bound.
         */
        private fun setOnClickListeners(itemView: View, ride: Ride, nextRide: Ride?, position: Int) {
            with(itemView) {
                btnDelete.setOnClickListener {
                    onDeleteClicked?.invoke(ride)
                }
                flSync.setOnClickListener {
                    // Every NEW or ALTERED ride in the list is marked SYNCING in memory before the
                    // list is redrawn, so all unsynced rows switch to their progress indicator
                    // before onSyncRequested starts the work.
                    items.mapNotNull { it.ride }
                        .filter { it.synced == TortatiaAPI.Synced.NEW.ordinal || it.synced == TortatiaAPI.Synced.ALTERED.ordinal }
                        .forEach { it.synced = TortatiaAPI.Synced.SYNCING.ordinal }
                    notifyDataSetChanged()

                    onSyncRequested?.invoke()
                }
                // Passes the current selected state and does not toggle it here; the next bind
                // sets it again from the database.
                ivFavorite.setOnClickListener { view ->
                    onFavoriteClicked?.invoke(ride, view.isSelected)
                }
                root.setOnClickListener {
                    onItemClicked?.invoke(ride, nextRide)
                }
                // Needs a next ride to measure the gap. The pair's getRideInBetween result is
                // handed over together with nextRide.
                btnBulkAddRide.setOnClickListener {
                    nextRide?.let {
                        onAddRideClicked?.invoke((ride to nextRide).getRideInBetween(), nextRide)
                    }
                }
                btnAddRide.setOnClickListener {
                    onLastAddRideClicked?.invoke()
                }
                // After confirmation, this ride's destination is overwritten with the next ride's
                // start address.
                btnMatchPrevious.setOnClickListener {
                    if(nextRide != null) {
                        // Set synced to ALTERED for future updating on server.
                        alertAddressMatch(context, ride.toAddress, nextRide.fromAddress) {
                            with(ride) {
                                synced = TortatiaAPI.Synced.ALTERED.ordinal
                                toAddress = nextRide.fromAddress
                                save()

                                // SYNCING is set after save(), so the stored value is ALTERED and
                                // only the in-memory object shows SYNCING while the single sync
                                // runs.
                                synced = TortatiaAPI.Synced.SYNCING.ordinal

                                // Invoke callback to update server
                                notifyItemChanged(position)
                                // The next row is refreshed too, because its top connector
                                // compares against this ride's destination.
                                notifyItemChanged(position + 1)
                                onSingleSyncRequested?.invoke(ride)
                            }
                        }
                    }
                }
                // Mirror of the match-previous handler: here the next ride's start address is
                // overwritten with this ride's destination, and that next ride is the one saved
                // and synced.
                btnMatchNext.setOnClickListener {
                    // Set synced to ALTERED for future updating on server.
                    if(nextRide != null) {
                        // The arguments are swapped compared with the match-previous handler, so
                        // the dialog names the next ride's address as the one being replaced.
                        alertAddressMatch(context, nextRide.fromAddress, ride.toAddress) {
                            with(nextRide) {
                                this.synced = TortatiaAPI.Synced.ALTERED.ordinal
                                this.fromAddress = ride.toAddress
                                save()

                                this.synced = TortatiaAPI.Synced.SYNCING.ordinal

                                // Invoke callback to update server
                                notifyItemChanged(position)
                                // Both rows are refreshed, since this row's bottom connector and
                                // the next row's top connector both depend on the edited pair.
                                notifyItemChanged(position + 1)
                                onSingleSyncRequested?.invoke(nextRide)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * All six ride texts turn orange, marking a ride that is still unsynced or syncing.
     */
    private fun setViewColorUnsynced(itemView: View) {
        val color = ResourcesCompat.getColor(itemView.resources, R.color.orange_warning, null)

        itemView.tvStartMileage.setTextColor(color)
        itemView.tvEndMileage.setTextColor(color)
        itemView.tvDistance.setTextColor(color)
        itemView.tvStartLocation.setTextColor(color)
        itemView.tvEndLocation.setTextColor(color)
        itemView.tvAdditionalInfo.setTextColor(color)
    }

    /**
     * Restores both text colours explicitly, since a recycled row may still carry the orange of an
     * unsynced ride: distance and info use the primary colour, while mileages and locations use
     * the secondary one.
     */
    private fun setViewColorSynced(itemView: View) {
        val primaryTextColor = ResourcesCompat.getColor(itemView.resources, R.color.textColorPrimary, null)
        val secondaryTextColor = ResourcesCompat.getColor(itemView.resources, R.color.textColorSecondary, null)

        itemView.tvStartMileage.setTextColor(secondaryTextColor)
        itemView.tvDistance.setTextColor(primaryTextColor)
        itemView.tvEndMileage.setTextColor(secondaryTextColor)
        itemView.tvStartLocation.setTextColor(secondaryTextColor)
        itemView.tvAdditionalInfo.setTextColor(primaryTextColor)
        itemView.tvEndLocation.setTextColor(secondaryTextColor)
    }
}

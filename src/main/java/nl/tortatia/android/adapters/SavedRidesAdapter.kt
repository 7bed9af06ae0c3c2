/*
 * Base list adapter for saved rides. Each entry is a RideViewItem that the adapter turns into one
 * of three row kinds: a ride, a management header or a sync status footer. Sticky date headers
 * come from each item's dateHeader. Edits change the shared items list in place and then notify
 * only the affected positions, so neighbouring rows and the edge items can pick up new dates.
 * Subclasses create and bind the rows, and the owner sets the nullable callback properties.
 */
package nl.tortatia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import nl.tortatia.android.R
import nl.tortatia.android.adapters.model.RideViewItem
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.getIndexOf

/**
 * Holds all saved rides.
 */
abstract class SavedRidesAdapter(
    context: Context, protected var items: MutableList<RideViewItem>,
    protected var isInBulkEditMode: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyHeaderAdapter<StickyHeaderViewHolder> {

    /**
     * Row kind codes returned by getItemViewType.
     */
    companion object {
        const val TYPE_RIDE = 0
        const val TYPE_HEADER_MANAGEMENT = 1
        const val TYPE_FOOTER_SYNC_STATUS = 2
    }

    /**
     * The compensation rates are read once, when the adapter is built, and default to 0 when no
     * preference is stored.
     */
    protected val compensationBusiness =
        PrefUtils.get(context, "Vergoeding_ZAK", 0.0f)
    protected val compensationCommute =
        PrefUtils.get(context, "Vergoeding_WW", 0.0f)
    protected val rideTypesArr = context.resources.getStringArray(R.array.types_api)

    var onItemClicked: ((currentRide: Ride, rideToCopy: Ride?) -> Unit)? = null
    var onLastAddRideClicked: (() -> Unit)? = null
    var onFavoriteClicked: ((ride: Ride, like: Boolean) -> Unit)? = null
    var onAddRideClicked: ((rideToCopy: Ride, rideToAddAfter: Ride) -> Unit)? = null
    var onSingleSyncRequested: ((ride: Ride) -> Unit)? = null
    var onSyncRequested: (() -> Unit)? = null
    var onDeleteClicked: ((ride: Ride) -> Unit)? = null

    override fun onCreateHeaderViewHolder(parent: ViewGroup): StickyHeaderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_header, parent, false)
        return StickyHeaderViewHolder(view)
    }

    override fun getItemCount() = items.size

    /**
     * Neighbouring items with equal dateHeader strings get the same id and so share one sticky
     * header. An empty list gives 0.
     */
    override fun getHeaderId(position: Int) =
        if (items.isNotEmpty()) items[position].dateHeader.hashCode().toLong() else 0L

    override fun onBindHeaderViewHolder(viewHolder: StickyHeaderViewHolder, position: Int) {
        if (items.isNotEmpty()) viewHolder.bindItem(items[position].dateHeader)
    }

    /**
     * A ride takes precedence over the management header flag. An item with neither counts as the
     * footer.
     */
    override fun getItemViewType(position: Int): Int {
        val itemAtPosition = items[position]
        return when {
            itemAtPosition.ride != null -> TYPE_RIDE
            itemAtPosition.isManagementHeader -> TYPE_HEADER_MANAGEMENT
            else -> TYPE_FOOTER_SYNC_STATUS
        }
    }

    /**
     * If a ride that you want to delete is present, it will be deleted.
     */
    fun deleteRideIfPresent(ride: Ride) {
        // Nothing happens when the ride is not found. Example: in [header, A, B, footer], deleting
        // A (index 1) leaves [header, B, footer]. The header takes B's date and row 1 is
        // refreshed.
        val indexOfRideToDelete = items.getIndexOf(ride)

        if (indexOfRideToDelete != RecyclerView.NO_POSITION) {
            // This is checked before removal because the list size changes. It is true for the
            // ride just above the last item.
            val isLastRide = indexOfRideToDelete == items.size - 2
            items.removeAt(indexOfRideToDelete)
            notifyItemRemoved(indexOfRideToDelete)

            when (indexOfRideToDelete) {
                1 -> {
                    val nextBelowItem = items.getOrNull(indexOfRideToDelete)
                    nextBelowItem?.ride?.niceDate?.let { newDate ->
                        items.firstOrNull()?.let {
                            it.dateHeader = newDate
                            notifyItemChanged(0)
                        }
                    }
                }
                else -> {
                    // when the last ride was removed, the last item takes the date of the ride above it
                    if (isLastRide) {
                        // get the item above
                        items.getOrNull(indexOfRideToDelete - 1)?.let { above ->
                            above.ride?.niceDate?.let { newDate ->
                                items.lastOrNull()?.let { it.dateHeader = newDate }
                            }
                        }
                    }
                    // simply inform to refresh item at above deleted position
                    notifyItemChanged(indexOfRideToDelete - 1)
                }
            }

            // if deleted item is not last
            if (indexOfRideToDelete < items.size) {
                // Refreshes the item that moved up into the freed slot. Example: deleting B at
                // index 2 of [header, A, B, footer] gives the footer A's date, refreshes row 1 and
                // then refreshes row 2, the footer.
                notifyItemChanged(indexOfRideToDelete)
            }
        }
    }

    /**
     * Rows are removed from the shared list in place and everything is redrawn.
     */
    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Inserts new ride before the given one.
     */
    fun insertRideBeforeNextOne(rideToInsert: Ride, nextRide: Ride) {
        // The new item takes nextRide's index and pushes it down one. Then the pushed row and the
        // last item are refreshed. Nothing happens if nextRide is absent.
        val indexOfNextRideInList = items.getIndexOf(nextRide)
        if (indexOfNextRideInList != RecyclerView.NO_POSITION) {
            items.add(
                indexOfNextRideInList,
                RideViewItem(rideToInsert, rideToInsert.niceDate)
            )
            notifyItemInserted(indexOfNextRideInList)
            notifyItemChanged(indexOfNextRideInList + 1) // below item
            // last item
            notifyItemChanged(items.size - 1)
        }
    }

    /**
     * Updates rides that are already present; inserts the others after the last updated one.
     */
    fun updateOrInsertRides(
        rides:List<Ride>
    ) {
        // This holds the index of the most recently found ride, and a missing ride is inserted
        // just after it. A missing ride that comes before any found one goes in at index 1, after
        // item 0.
        var indexOfItemToInsertAt = 0
        rides.forEach { ride ->
            items.getIndexOf(ride).also{ indexOf ->
                if(indexOf != RecyclerView.NO_POSITION) {
                    indexOfItemToInsertAt = indexOf
                    items[indexOf].apply {
                        this.ride = ride
                        dateHeader = ride.niceDate
                    }
                } else {
                    items.add(indexOfItemToInsertAt + 1, RideViewItem(ride, ride.niceDate))
                }
            }
        }

        // Inserts shift positions in ways that are not tracked, so the whole list is redrawn.
        notifyDataSetChanged()
    }

    fun updateItems(newRideItems: MutableList<RideViewItem>) {
        // The passed list becomes the adapter's own list and is not copied, so later changes by
        // the caller show up here.
        items = newRideItems
        notifyDataSetChanged()
    }

    /**
     * Full refresh, so every visible row is bound again with the new flag.
     */
    fun enableBulkEditMode() {
        isInBulkEditMode = true
        notifyDataSetChanged()
    }

    fun disableBulkEditMode() {
        isInBulkEditMode = false
        notifyDataSetChanged()
    }
}

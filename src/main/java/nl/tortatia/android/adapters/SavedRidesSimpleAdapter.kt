/*
 * Shows rides in a RecyclerView as ride rows, a management header, or a sync-status footer, each
 * inflated from its own layout. A ride row shows mileage, addresses, cost info, sync state and
 * whether a matching saved ride exists. It routes taps to callbacks inherited from
 * SavedRidesAdapter. Each row also gets the ride of the following item, and that ride decides
 * which add-ride controls appear below the row.
 */
package nl.tortatia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import kotlinx.android.synthetic.main.item_saved_ride_y.view.*

import nl.tortatia.android.R
import nl.tortatia.android.adapters.model.RideViewItem
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.content.models.SavedRide
import nl.tortatia.android.utils.allRidesAreSynced
import nl.tortatia.android.utils.calculateCost
import nl.tortatia.android.utils.formatCost
import nl.tortatia.android.utils.formatKm
import nl.tortatia.android.utils.getRideInBetween
import nl.tortatia.android.utils.StringUtils

class SavedRidesSimpleAdapter(context: Context, items: MutableList<RideViewItem>, isInBulkEditMode: Boolean = false) : SavedRidesAdapter(context, items, isInBulkEditMode) {

  /**
   * Any view type other than TYPE_RIDE and TYPE_HEADER_MANAGEMENT gets the footer holder.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return when (viewType) {
      TYPE_RIDE -> RideViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_saved_ride_y, parent, false))
      TYPE_HEADER_MANAGEMENT -> ManagementHeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_management_header, parent, false))
      else -> SyncStatusFooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sync_status_footer, parent, false))
    }
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    when (getItemViewType(position)) {
      TYPE_RIDE -> {
        // An item without a ride is not bound, so a recycled view keeps its old content. The next
        // ride is null both at the end of the list and when the next item has no ride, such as the
        // footer.
        val ride = items[position].ride ?: return
        (holder as? RideViewHolder)?.bindItem(ride, items.getOrNull(position + 1)?.ride, position)
      }
      // The footer gets one flag computed from every non-null ride in items. Header rows get no
      // binding here.
      TYPE_FOOTER_SYNC_STATUS -> {
        (holder as? SyncStatusFooterViewHolder)?.bindItem(items.mapNotNull { it.ride }.allRidesAreSynced())
      }
    }
  }

  inner class RideViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindItem(ride: Ride, nextRide: Ride? = null, position: Int) {
      // For example, start 1200 and end 1250 give 50. The same value is matched against saved
      // rides in the favorite query below.
      val distance = ride.endMileage - ride.startMileage
      itemView.tvStartMileage.text = ride.startMileage.formatKm()
      itemView.tvDistance.text = distance.formatKm()
      itemView.tvEndMileage.text = ride.endMileage.formatKm()
      itemView.tvStartLocation.text = ride.fromAddress
      // Index 0 uses the business compensation and index 1 the commute compensation. Any other
      // index, including -1 for a type not in rideTypesArr, uses the private format, which has no
      // cost.
      itemView.tvAdditionalInfo.text = when(rideTypesArr.indexOf(ride.type)) {
        0 -> itemView.resources?.getString(R.string.ride_item_info_format, ride.time, StringUtils.getLocalizedRideType(ride.type, itemView.resources), ride.calculateCost(compensationBusiness).formatCost())
        1 -> itemView.resources?.getString(R.string.ride_item_info_format, ride.time, StringUtils.getLocalizedRideType(ride.type, itemView.resources), ride.calculateCost(compensationCommute).formatCost())
        else -> itemView.resources?.getString(R.string.ride_item_private_info_format, ride.time, StringUtils.getLocalizedRideType(ride.type, itemView.resources))
      }
      itemView.tvEndLocation.text = ride.toAddress

      // For NEW and ALTERED, the sync button is enabled with a warning icon. For SYNCING, it is
      // disabled with a progress indicator. Any other state hides it. Each branch sets colors,
      // because a recycled row may still show another state's colors.
      if (ride.synced == TortatiaAPI.Synced.NEW.ordinal || ride.synced == TortatiaAPI.Synced.ALTERED.ordinal) {
        itemView.flSync.visibility = View.VISIBLE
        itemView.flSync.isEnabled = true
        itemView.ivSyncWarning.visibility = View.VISIBLE
        itemView.progressItemSyncing.visibility = View.GONE
        setViewColorUnsynced(itemView)
      } else if (ride.synced == TortatiaAPI.Synced.SYNCING.ordinal) {
        itemView.flSync.visibility = View.VISIBLE
        itemView.flSync.isEnabled = false
        itemView.ivSyncWarning.visibility = View.GONE
        itemView.progressItemSyncing.visibility = View.VISIBLE
        setViewColorUnsynced(itemView)
      } else {
        itemView.flSync.visibility = View.GONE
        setViewColorSynced(itemView)
      }

      // A ride is a favorite when a matching, not deleted saved ride exists
      itemView.ivFavorite.isSelected = Select().from(SavedRide::class.java).where(
        Condition.column("depLoc").eq(ride.fromAddress),
        Condition.column("destLoc").eq(ride.toAddress),
        Condition.column("distance").eq(distance),
        Condition.column("type").eq(ride.type),
        Condition.column("synced").isNot(TortatiaAPI.Synced.DELETED.ordinal)
      ).hasData()

      // With no following ride, the row ends with a connecting line and the plain add button.
      if (nextRide == null) {
        itemView.lineConnectBottom.visibility = View.VISIBLE
        itemView.dividerAddRide.visibility = View.GONE
        itemView.layoutAddRide.visibility = View.VISIBLE
        itemView.lineAddRide.visibility = View.VISIBLE
        itemView.dotAddRide.visibility = View.VISIBLE
        itemView.btnBulkAddRide.visibility = View.INVISIBLE
        itemView.btnAddRide.visibility = View.VISIBLE
      } else {
        itemView.lineConnectBottom.visibility = View.INVISIBLE
        // Between two rides, the add-ride area is shown only in bulk edit mode, using the bulk add
        // button instead of the plain one.
        if (isInBulkEditMode) {
          itemView.layoutAddRide.visibility = View.VISIBLE
          itemView.dividerAddRide.visibility = View.VISIBLE
          itemView.lineAddRide.visibility = View.INVISIBLE
          itemView.dotAddRide.visibility = View.INVISIBLE
          itemView.btnBulkAddRide.visibility = View.VISIBLE
          itemView.btnAddRide.visibility = View.INVISIBLE
        } else {
          itemView.layoutAddRide.visibility = View.GONE
          itemView.dividerAddRide.visibility = View.GONE
        }
      }

      // Listeners are set again on every bind because holders are reused and the captured ride,
      // next ride and position change.
      setOnClickListeners(itemView, ride, nextRide, position)
    }

    private fun setOnClickListeners(itemView: View, ride: Ride, nextRide: Ride? = null, position: Int) {
      itemView.btnDelete.setOnClickListener { onDeleteClicked?.invoke(ride) }
      // A tap marks every NEW or ALTERED ride in items as SYNCING, not only this row's ride. It
      // redraws all rows before onSyncRequested runs.
      itemView.flSync.setOnClickListener {
        val toSync = items.mapNotNull { it.ride }.filter {
          it.synced == TortatiaAPI.Synced.NEW.ordinal || it.synced == TortatiaAPI.Synced.ALTERED.ordinal
        }
        toSync.forEach { it.synced = TortatiaAPI.Synced.SYNCING.ordinal }
        notifyDataSetChanged()

        onSyncRequested?.invoke()
      }

      // The current selection state is passed on; the tap does not toggle it here.
      itemView.ivFavorite.setOnClickListener { onFavoriteClicked?.invoke(ride, it.isSelected) }

      itemView.root.setOnClickListener { onItemClicked?.invoke(ride, nextRide) }

      // Does nothing without a following ride. It passes the ride built by getRideInBetween from
      // this ride and the next, plus the next ride.
      itemView.btnBulkAddRide.setOnClickListener { nextRide?.let { onAddRideClicked?.invoke(Pair(ride, nextRide).getRideInBetween(), nextRide) } }
      itemView.btnAddRide.setOnClickListener { onLastAddRideClicked?.invoke() }
    }

    /**
     * Paints all six text views orange to mark a ride that is not synced.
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
     * Distance and info get the primary color and the other four texts the secondary color,
     * undoing the orange of an unsynced binding.
     */
    private fun setViewColorSynced(itemView: View) {
      val colorPrimary = ResourcesCompat.getColor(itemView.resources, R.color.textColorPrimary, null)
      val colorSecondary = ResourcesCompat.getColor(itemView.resources, R.color.textColorSecondary, null)
      itemView.tvStartMileage.setTextColor(colorSecondary)
      itemView.tvDistance.setTextColor(colorPrimary)
      itemView.tvEndMileage.setTextColor(colorSecondary)
      itemView.tvStartLocation.setTextColor(colorSecondary)
      itemView.tvAdditionalInfo.setTextColor(colorPrimary)
      itemView.tvEndLocation.setTextColor(colorSecondary)
    }
  }
}

/*
 * Shows SavedRide rows and handles their edit and delete buttons in place. items is a nullable
 * list whose setter calls notifyDataSetChanged, so delete() refreshes the rows just by assigning a
 * list without the ride. Each holder resolves its ride through rideAt at click time. delete either
 * drops a ride still marked NEW from local storage, or marks it DELETED and passes it to
 * SyncManager. It then reports through onItemDelete.
 */
package nl.tortatia.android.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import nl.tortatia.android.R
import nl.tortatia.android.activities.MainActivity
import nl.tortatia.android.activities.edit.SavedRideEditActivity
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.content.models.SavedRide
import nl.tortatia.android.utils.StringUtils
import nl.tortatia.android.utils.formatKm

/**
 * Rows of favourite rides: name, route, distance and type, with edit and delete buttons. A
 * deleted favourite is removed from the server through SyncManager.
 */
class FavoriteRidesListAdapter(private val context: Context?, items: MutableList<SavedRide>) :
    RecyclerView.Adapter<FavoriteRidesListAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemDelete()
        fun onItemClick(v: View, item: SavedRide, position: Int)
    }

    /**
     * Null shows no rows.
     */
    var items: List<SavedRide>? = items
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private var itemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_favorite_ride, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // With null items the bind returns and the row keeps what it last showed.
        val ride = items?.get(position) ?: return
        with(holder.itemView) {
            findViewById<TextView>(R.id.tvName).text = ride.name
            findViewById<TextView>(R.id.tvRoute).text = "${ride.depLoc} - ${ride.destLoc}"
            // A null distance is shown as 0. The localized ride type follows the km text after a
            // comma.
            findViewById<TextView>(R.id.tvDetails).text = "${context.getString(R.string.km_format, (ride.distance ?: 0).formatKm())}, " +
                    StringUtils.getLocalizedRideType(ride.type, resources)
        }
    }

    override fun getItemCount() = items?.size ?: 0

    private fun delete(ride: SavedRide) {
        // A favourite the server has not received yet is only removed here.
        if (ride.synced == TortatiaAPI.Synced.NEW.ordinal) {
            // A NEW ride is deleted from the local database with DBFlow's asynchronous delete.
            ride.async().delete()
        } else {
            // The DELETED state is set before syncSavedRide receives the ride, so the sync sees
            // it.
            ride.synced = TortatiaAPI.Synced.DELETED.ordinal
            SyncManager.syncSavedRide(context, ride)
        }
        // minus builds a new list without the first matching ride. Assigning it runs the setter,
        // which redraws the rows.
        items = items?.minus(ride)
        itemClickListener?.onItemDelete()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { view ->
                rideAt(adapterPosition)?.let { itemClickListener?.onItemClick(view, it, adapterPosition) }
            }
            itemView.findViewById<View>(R.id.btnEdit).setOnClickListener {
                rideAt(adapterPosition)?.let {
                    (context as? MainActivity)?.anotherActivityWasStarted = true
                    SavedRideEditActivity.start(context, it)
                }
            }
            itemView.findViewById<View>(R.id.btnDelete).setOnClickListener {
                rideAt(adapterPosition)?.let { delete(it) }
            }
        }

        /**
         * Null while the row is being moved or removed, when its position is NO_POSITION.
         */
        private fun rideAt(position: Int) = items?.getOrNull(position)
    }
}

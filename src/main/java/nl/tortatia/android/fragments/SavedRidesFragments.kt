package nl.tortatia.android.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.Select

import nl.tortatia.android.R
import nl.tortatia.android.activities.MainActivity
import nl.tortatia.android.activities.edit.CreateRideActivity
import nl.tortatia.android.activities.edit.RideEditActivity
import nl.tortatia.android.activities.edit.SavedRideEditActivity
import nl.tortatia.android.adapters.SavedRidesAdapter
import nl.tortatia.android.adapters.SavedRidesSimpleAdapter
import nl.tortatia.android.adapters.SavedRidesMatchingAdapter
import nl.tortatia.android.adapters.decorators.SavedRidesDividerItemDecoration
import nl.tortatia.android.api.SyncManager
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.content.models.SavedRide
import nl.tortatia.android.utils.InitialSyncCompleteEvent
import nl.tortatia.android.utils.Notifiable
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.ThreadUtils
import nl.tortatia.android.utils.VehicleSelectedEvent
import nl.tortatia.android.utils.toRideViewItems

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * "My rides": the rides of the current vehicle, oldest first, with their sync state. The list
 * matches each ride with the next one (mileage and address) unless the match_rides preference is
 * off. A ride is edited in RideEditActivity, a ride between two rides is entered in
 * CreateRideActivity, and both hand the saved rides back to update the list.
 */
class SavedRidesFragments : Fragment() {

    private var listener: Notifiable? = null
    private var adapter: SavedRidesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        SyncManager.rideSyncedListener = null
        SyncManager.setRidesSyncListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = if (PrefUtils.get(requireContext(), PrefUtils.PREF_MATCHING_RIDES, true)) {
            SavedRidesMatchingAdapter(requireContext(), mutableListOf())
        } else {
            SavedRidesSimpleAdapter(requireContext(), mutableListOf())
        }
        adapter.onItemClicked = { ride, nextRide ->
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivityForResult(Intent(requireContext(), RideEditActivity::class.java)
                .putExtra(RideEditActivity.KEY_EXTRA_RIDE, ride)
                .putExtra(RideEditActivity.KEY_EXTRA_NEXT_RIDE, nextRide), REQUEST_EDIT_RIDE)
        }
        adapter.onAddRideClicked = { rideToCopy, rideToAddAfter ->
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivityForResult(Intent(requireContext(), CreateRideActivity::class.java)
                .putExtra(CreateRideActivity.KEY_EXTRA_RIDE, rideToCopy)
                .putExtra(CreateRideActivity.KEY_EXTRA_NEXT_RIDE, rideToAddAfter), REQUEST_CREATE_RIDE)
        }
        adapter.onLastAddRideClicked = { enterNewRide() }
        adapter.onFavoriteClicked = { ride, like -> if (like) deleteFavorite(ride) else saveFavorite(ride) }
        adapter.onSingleSyncRequested = { ride -> SyncManager.syncRide(requireContext(), ride) }
        adapter.onSyncRequested = {
            // Sends every new, changed and deleted ride, then shows the rides as stored.
            SyncManager.setRidesSyncListener { ThreadUtils.runOnUiThread { fetchRides() } }
            SyncManager.syncLocalRides()
        }
        adapter.onDeleteClicked = { ride -> deleteRide(ride) }
        this.adapter = adapter

        // A ride synced on its own changes the row of the same ride object.
        SyncManager.rideSyncedListener = SyncManager.RideSyncedListener {
            ThreadUtils.runOnUiThread { this.adapter?.notifyDataSetChanged() }
        }

        with(requireView().findViewById<RecyclerView>(R.id.recyclerView)) {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            addItemDecoration(StickyHeaderDecoration(adapter))
            addItemDecoration(SavedRidesDividerItemDecoration(context, SavedRidesDividerItemDecoration.VERTICAL_LIST,
                R.drawable.shape_list_divider))
        }
        requireView().findViewById<View>(R.id.btnAddFirstRide).setOnClickListener { enterNewRide() }
    }

    override fun onResume() {
        super.onResume()
        fetchRides()
    }

    private fun fetchRides() {
        // Also called back by syncs, which can end after the fragment is gone.
        val context = context ?: return
        Select()
            .from(Ride::class.java)
            .where(Condition.column("userId").eq(PrefUtils.get(context, "userid", -1L)))
            .and(Condition.column("carId").eq(PrefUtils.get(context, PrefUtils.getVehicleKey(context), -1L)))
            .and(Condition.column("synced").isNot(TortatiaAPI.Synced.DELETED.ordinal))
            .orderBy(OrderBy.columns("date").ascending())
            .async()
            .queryList(object : TransactionListenerAdapter<List<Ride>>() {
                override fun onResultReceived(result: List<Ride>?) {
                    super.onResultReceived(result)
                    // The result can arrive after the view is gone.
                    if (!isAdded || view == null) return
                    val items = result.orEmpty().toRideViewItems().toMutableList()
                    adapter?.updateItems(items)
                    requireView().findViewById<View>(R.id.llEmpty).visibility =
                        if (items.isEmpty()) View.VISIBLE else View.GONE
                    requireView().findViewById<TextView>(R.id.tvEmpty).setText(R.string.empty_rides)
                    // The latest ride, with the button to add the next one, is at the bottom.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(items.lastIndex.coerceAtLeast(0))
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_EDIT_RIDE -> data.getParcelableArrayListExtra<Ride>(RideEditActivity.KEY_EXTRA_UPDATED_RIDES)
                ?.let { adapter?.updateOrInsertRides(it) }
            REQUEST_CREATE_RIDE -> {
                val ride = data.getParcelableExtra<Ride>(CreateRideActivity.KEY_EXTRA_RIDE)
                val nextRide = data.getParcelableExtra<Ride>(CreateRideActivity.KEY_EXTRA_NEXT_RIDE)
                if (ride != null && nextRide != null) adapter?.insertRideBeforeNextOne(ride, nextRide)
            }
        }
    }

    /**
     * A ride after the last one is entered in the ride form: the first tab of MainActivity, or
     * the form that opened ManageSyncRidesActivity.
     */
    private fun enterNewRide() {
        val mainActivity = activity as? MainActivity
        if (mainActivity != null) mainActivity.openRideEditFragment() else activity?.finish()
    }

    /**
     * A ride the server has not received yet is only removed here; any other is marked DELETED
     * and deleted on the server with the other unsent rides.
     */
    private fun deleteRide(ride: Ride) {
        if (ride.synced == TortatiaAPI.Synced.NEW.ordinal) {
            ride.delete()
        } else {
            ride.synced = TortatiaAPI.Synced.DELETED.ordinal
            ride.update()
            SyncManager.syncLocalRides()
        }
        adapter?.deleteRideIfPresent(ride)
    }

    /**
     * The ride becomes a favourite in SavedRideEditActivity, where it gets its name.
     */
    private fun saveFavorite(ride: Ride) {
        startActivity(Intent(requireContext(), SavedRideEditActivity::class.java)
            .putExtra(SavedRideEditActivity.KEY_EXTRA_RIDE, ride))
        (activity as? MainActivity)?.anotherActivityWasStarted = true
        listener?.notifyRides()
    }

    /**
     * Deletes the favourites that match the ride, as the star of the row shows them.
     */
    private fun deleteFavorite(ride: Ride) {
        Select().from(SavedRide::class.java).where(
            Condition.column("depLoc").eq(ride.fromAddress),
            Condition.column("destLoc").eq(ride.toAddress),
            Condition.column("distance").eq(ride.endMileage - ride.startMileage),
            Condition.column("type").eq(ride.type),
            Condition.column("synced").isNot(TortatiaAPI.Synced.DELETED.ordinal)
        ).queryList().forEach { savedRide ->
            if (savedRide.synced == TortatiaAPI.Synced.NEW.ordinal) {
                savedRide.delete()
            } else {
                savedRide.synced = TortatiaAPI.Synced.DELETED.ordinal
                SyncManager.syncSavedRide(requireContext(), savedRide)
            }
        }
        adapter?.notifyDataSetChanged()
        listener?.notifyRides()
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    fun applyListener(listener: Notifiable): SavedRidesFragments {
        this.listener = listener
        return this
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInitialSyncCompleteEvent(event: InitialSyncCompleteEvent) {
        fetchRides()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleSelectedEvent(event: VehicleSelectedEvent) {
        fetchRides()
    }

    companion object {
        private const val REQUEST_EDIT_RIDE = 1
        private const val REQUEST_CREATE_RIDE = 2
    }
}

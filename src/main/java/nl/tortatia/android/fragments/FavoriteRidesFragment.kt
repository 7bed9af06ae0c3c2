/*
 * Shows the current user's saved rides in a vertical list. The list is loaded from the database
 * each time the fragment resumes, and again whenever an InitialSyncCompleteEvent arrives on the
 * event bus. Each query result replaces the adapter's items and shows or hides an empty-state
 * panel. Item taps go to a ManageSyncRidesActivity host, deletions are reported through the
 * Notifiable given to applyListener, and the options menu opens the saved-ride editor. Bus
 * registration is made in onCreateView and undone in onDestroyView, so sync events only reach the
 * fragment while its view exists.
 */
package nl.tortatia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.devspark.robototextview.widget.RobotoButton
import com.devspark.robototextview.widget.RobotoTextView
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.OrderBy
import com.raizlabs.android.dbflow.sql.language.Select

import nl.tortatia.android.R
import nl.tortatia.android.activities.MainActivity
import nl.tortatia.android.activities.edit.SavedRideEditActivity
import nl.tortatia.android.activities.list.ManageSyncRidesActivity
import nl.tortatia.android.adapters.FavoriteRidesListAdapter
import nl.tortatia.android.adapters.decorators.DividerItemDecoration
import nl.tortatia.android.api.TortatiaAPI
import nl.tortatia.android.content.models.SavedRide
import nl.tortatia.android.utils.InitialSyncCompleteEvent
import nl.tortatia.android.utils.Notifiable
import nl.tortatia.android.utils.PrefUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavoriteRidesFragment : Fragment() {

    /**
     * Created in onViewCreated and null before that, which is why the query callback uses a safe
     * call.
     */
    private var mAdapter: FavoriteRidesListAdapter? = null
    /**
     * Stays null until applyListener is called; deletions made before then are reported to nobody.
     */
    private var listener: Notifiable? = null

    private val mItemClickListener = object : FavoriteRidesListAdapter.OnItemClickListener {
        // Only tells the listener that the list changed; this fragment does not reload itself
        // here.
        override fun onItemDelete() {
            listener?.notifyRides()
        }

        // The chosen ride is passed on only when the host is a ManageSyncRidesActivity; under any
        // other activity the tap does nothing.
        override fun onItemClick(v: View, item: SavedRide, position: Int) {
            (activity as? ManageSyncRidesActivity)?.activityResult(item)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        // The isRegistered check stops a recreated view from registering the same subscriber
        // twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val llm = LinearLayoutManager(this.context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = llm
        // The adapter starts empty, and rows arrive later from the asynchronous query in
        // fetchSavedRides.
        mAdapter = FavoriteRidesListAdapter(this.context, mutableListOf()).apply {
            this.setOnItemClickListener(mItemClickListener)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL, R.drawable.shape_list_divider))
    }

    /**
     * Reloading on every resume refreshes the list after returning from another screen;
     * MyRidesFragment also calls this method directly to force a reload.
     */
    override fun onResume() {
        super.onResume()
        fetchSavedRides()
    }

    private fun fetchSavedRides() {
        // Selects rides whose userId matches the stored user id, falling back to 0 when none is
        // stored, skips rows whose synced value equals the DELETED ordinal, and sorts them by name
        // ascending; results come back through the listener.
        Select()
                .from(SavedRide::class.java)
                .orderBy(OrderBy.columns("name").ascending())
                .and(Condition.column("userId")
                        .eq(PrefUtils.get(context, "userid", 0)))
                .and(Condition.column("synced").isNot(TortatiaAPI.Synced.DELETED.ordinal))
                .async()
                .queryList(object : TransactionListenerAdapter<List<SavedRide>?>() {
                    // A null result is passed to the adapter as it is, and null and empty results
                    // both show the empty view.
                    override fun onResultReceived(result: List<SavedRide>?) {
                        super.onResultReceived(result)
                        mAdapter?.items = result
                        if (result.isNullOrEmpty()) {
                            showEmptyView()
                        } else {
                            hideEmptyView()
                        }
                    }
                })
    }

    private fun showEmptyView() {
        // The query callback can arrive after the fragment is detached; the isAdded check returns
        // early, and any exception thrown while looking up views is ignored.
        if (!isAdded) {
            return
        }
        try {
            val llEmpty = requireView().findViewById<LinearLayout>(R.id.llEmpty)
            llEmpty.visibility = View.VISIBLE
            val btnAddFirstRide = requireView().findViewById<RobotoButton>(R.id.btnAddFirstRide)
            // This list hides the add-first-ride button and only shows the favourite-specific
            // message.
            btnAddFirstRide.visibility = View.GONE
            val tvEmpty = requireView().findViewById<RobotoTextView>(R.id.tvEmpty)
            tvEmpty.setText(R.string.emtpy_favourite_rides)
        } catch (e: Exception) {
        }
    }

    private fun hideEmptyView() {
        if (!isAdded) {
            return
        }
        try {
            val llEmpty = requireView().findViewById<LinearLayout>(R.id.llEmpty)
            llEmpty.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_contacten, menu)
        // Flags the MainActivity host before starting the editor; returning false leaves the click
        // unconsumed.
        menu.findItem(R.id.action_add_contact)?.setOnMenuItemClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            SavedRideEditActivity.start(context)
            return@setOnMenuItemClickListener false
        }
    }

    /**
     * Returns the fragment itself so the call can be chained straight after construction.
     */
    fun applyListener(listener: Notifiable): FavoriteRidesFragment {
        this.listener = listener
        return this
    }

    /**
     * Delivered on the main thread, so the reload starts from there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInitialSyncCompleteEvent(event: InitialSyncCompleteEvent) {
        fetchSavedRides()
    }
}

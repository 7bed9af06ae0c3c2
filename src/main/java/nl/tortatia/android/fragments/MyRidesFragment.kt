/*
 * Hosts ride lists in tabs on a ViewPager, or a license-expired screen instead when the stored
 * expiration date yields license state 3. The child lists report changes through two Notifiable
 * objects that only raise flags. When the user selects a tab whose flag is set, the flag is
 * cleared and that page's onResume is called to reload it. The fragment also puts the current
 * vehicle's plate in the MainActivity title, refreshing it on VehicleSelectedEvent. It also
 * projects this year's private kilometres over a full year and shows a warning icon when the
 * projection is above 500.
 */
package nl.tortatia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.devspark.robototextview.widget.RobotoButton
import com.google.android.material.tabs.TabLayout
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter
import com.raizlabs.android.dbflow.sql.builder.Condition
import com.raizlabs.android.dbflow.sql.language.Select

import nl.tortatia.android.R
import nl.tortatia.android.activities.MainActivity
import nl.tortatia.android.adapters.ManageSyncRidesViewPagerAdapter
import nl.tortatia.android.content.UserLicenseState
import nl.tortatia.android.content.models.MonthReport
import nl.tortatia.android.utils.DatabaseHelper
import nl.tortatia.android.utils.Notifiable
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.VehicleSelectedEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.joda.time.DateTime

class MyRidesFragment : Fragment() {

    /**
     * Used when no argument is supplied; the pager is moved to this index after setup.
     */
    private var preselectedTabIndex: Int = 1

    /**
     * Both flags are set by the child lists and consumed one at a time in onPageSelected.
     */
    private var notifyMyRides: Boolean = false
    private var notifyFavoriteRides: Boolean = false

    private var adapter: ManageSyncRidesViewPagerAdapter? = null

    /**
     * Both listeners are handed to the pager adapter, which decides which child list receives
     * which one.
     */
    private val myRidesListener = object : Notifiable {
        override fun notifyRides() {
            notifyMyRides = true
        }
    }

    private val favoriteRidesListener = object : Notifiable {
        override fun notifyRides() {
            notifyFavoriteRides = true
        }
    }

    /**
     * Computed once in onCreateView and reused in onViewCreated, so both steps branch on the same
     * answer even if the preferences change in between.
     */
    private var isLicenseExpired = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preselectedTabIndex = arguments?.getInt(KEY_ARG_PRESELECTED_TAB_INDEX, 1) ?: 1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // This must run before inflation, because it decides which layout is used.
        isLicenseExpired = isUserLicenseExpired()

        return if (isLicenseExpired) {
            inflater.inflate(R.layout.layout_license_expired, container, false)
        } else {
            inflater.inflate(R.layout.fragment_tabs, container, false)
        }
    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs for both layouts, so the vehicle title is set even when the license has expired.
        showCurrentCarPlate()


        if (isLicenseExpired) {
            // In the expired layout, hides tb and turns btnRenewal into a button that opens the
            // user licence through MainActivity.
            requireView().findViewById<View>(R.id.tb).visibility = View.GONE
            requireView().findViewById<RobotoButton>(R.id.btnRenewal).setText(R.string.show_user_licence)
            requireView().findViewById<RobotoButton>(R.id.btnRenewal).setOnClickListener {
                (activity as? MainActivity)?.openUserLicence()
            }
        } else {
            // Passing childFragmentManager makes the pages children of this fragment.
            adapter = ManageSyncRidesViewPagerAdapter(childFragmentManager, requireContext(), favoriteRidesListener, myRidesListener)
            requireView().findViewById<ViewPager>(R.id.addressViewpager).adapter = adapter

            requireView().findViewById<TabLayout>(R.id.addressTabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.addressViewpager))
            wrapTabIndicatorToTitle()

            // Keeps pages within two positions of the current one alive, so switching tabs does
            // not rebuild them; this is why stale pages are reloaded by hand in onPageSelected.
            requireView().findViewById<ViewPager>(R.id.addressViewpager).offscreenPageLimit = 2

            requireView().findViewById<ViewPager>(R.id.addressViewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // At most one flag is handled per selection; the other flag stays set until a
                    // page of the matching type is selected. onResume is called directly on
                    // whatever the adapter returns for that position.
                    if (notifyMyRides && adapter?.getItem(position) is SavedRidesFragments) {
                        notifyMyRides = false
                        adapter?.getItem(position)?.onResume()
                    } else if (notifyFavoriteRides && adapter?.getItem(position) is FavoriteRidesFragment) {
                        notifyFavoriteRides = false
                        adapter?.getItem(position)?.onResume()
                    }
                }

            })


            // Set only after the adapter, tabs and page listener are in place.
            requireView().findViewById<ViewPager>(R.id.addressViewpager).currentItem = preselectedTabIndex

            checkPrivateKmStatus()
        }
    }

    private fun wrapTabIndicatorToTitle() {
        // The TabLayout's first child holds the tab views. Giving each tab wrap_content width and
        // no minimum width makes every tab only as wide as its title.
        val tabLayoutChild = requireView().findViewById<TabLayout>(R.id.addressTabLayout).getChildAt(0)
        if (tabLayoutChild is ViewGroup) {
            val tabsCount = tabLayoutChild.childCount
            for (j in 0 until tabsCount) {
                val tabView = tabLayoutChild.getChildAt(j)
                tabView.minimumWidth = 0
                tabView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            requireView().findViewById<TabLayout>(R.id.addressTabLayout).requestLayout()
        }
    }

    private fun showCurrentCarPlate() {
        // Uses -1 when no vehicle id is stored, and the title only changes when a car is found and
        // the fragment is still attached to a MainActivity.
        val currentCar = DatabaseHelper.getCurrentCar(PrefUtils.get(requireContext(), PrefUtils.getVehicleKey(requireContext()), -1L), requireContext())
        if (currentCar != null && isAdded && activity != null) {
            (activity as? MainActivity)?.setVehicleTitle(getString(R.string.my_rides_vehicle_format, currentCar.plate), true)
        }
    }

    private fun checkPrivateKmStatus() {
        // The check only runs while this preference is true, and it defaults to true.
        val showPrivateKmWarning = PrefUtils.get(requireContext(), "max_500km_private_manager", true)
        if (showPrivateKmWarning) {
            Select()
                    .from(MonthReport::class.java)
                    .where(Condition.column("year").eq(DateTime.now().year))
                    .async()
                    .queryList(object : TransactionListenerAdapter<List<MonthReport>>() {
                        override fun onResultReceived(result: List<MonthReport>?) {
                            super.onResultReceived(result)
                            // Stops if the fragment has been detached or the query returned
                            // nothing, before any view lookup.
                            if (!isAdded || result == null) return
                            var totalPrivateKm = 0
                            result.forEach {
                                totalPrivateKm = totalPrivateKm.plus(it.privateKm)
                            }

                            val dayOfYear = DateTime.now().dayOfYear
                            // Projects the year-to-date total over 365 days. For example, 200 km
                            // by day 100 gives 2 × 365 = 730, so the icon is shown; 100 km by day
                            // 100 gives 365, so it is hidden.
                            val yearlyAverage: Float = (totalPrivateKm.toFloat() / dayOfYear) * 365

                            if (yearlyAverage > 500) {
                                requireView().findViewById<ImageView>(R.id.ivPrivateKmWarning).visibility = View.VISIBLE
                            } else {
                                requireView().findViewById<ImageView>(R.id.ivPrivateKmWarning).visibility = View.GONE
                            }
                        }
                    })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVehicleSelectedEvent(event: VehicleSelectedEvent) {
        showCurrentCarPlate()
    }

    private fun isUserLicenseExpired(): Boolean {
        // With no stored expiration date, the license counts as not expired.
        val expirationParam = PrefUtils.getDate(requireContext(), "expiration_date", null)
        val isBusiness = PrefUtils.get(requireContext(), "is_business_license", false)
        return if (expirationParam == null) {
            false
        } else {
            // state 3 means the license has expired
            UserLicenseState.getLicenseState(expirationParam, isBusiness) == 3
        }
    }

    companion object {

        private const val KEY_ARG_PRESELECTED_TAB_INDEX = "key_arg_preselected_tab_index"

        /**
         * The default of 1 matches the fallback used in onCreate.
         */
        fun newInstance(preselectedTabIndex: Int = 1): MyRidesFragment {
            val fragment = MyRidesFragment()
            val args = Bundle()
            args.putInt(KEY_ARG_PRESELECTED_TAB_INDEX, preselectedTabIndex)
            fragment.arguments = args
            return fragment
        }

    }
}

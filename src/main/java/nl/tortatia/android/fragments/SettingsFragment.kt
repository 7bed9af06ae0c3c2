/*
 * Shows the settings list, where each row opens another screen, plus a badge reflecting how close
 * the user's license is to expiring. The badge is computed from stored preferences when the view
 * is created, and again whenever an AccountInfoReceivedEvent is posted on the default EventBus.
 * Event registration follows the view's life: it is made in onCreateView and removed in
 * onDestroyView, so the handler, which needs the view, only runs while one exists.
 */
package nl.tortatia.android.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment

import nl.tortatia.android.R
import nl.tortatia.android.activities.MainActivity
import nl.tortatia.android.activities.PreferencesActivity
import nl.tortatia.android.activities.UserLicenseActivity
import nl.tortatia.android.activities.VersionInfoActivity
import nl.tortatia.android.activities.list.VehicleManagementActivity
import nl.tortatia.android.activities.settings.AccountSettingsActivity
import nl.tortatia.android.activities.settings.ReportSettingsActivity
import nl.tortatia.android.activities.settings.TermsActivity
import nl.tortatia.android.content.UserLicenseState
import nl.tortatia.android.utils.AccountInfoReceivedEvent
import nl.tortatia.android.utils.openAppOnPlayStore
import nl.tortatia.android.utils.PrefUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.startActivity

/**
 *
 * The fragment with a list of clickable options available in settings
 */
class SettingsFragment : Fragment() {
    /**
     * Invoked when the fragment should create its views' hierarchy
     *
     * @param inflater inflater object
     * @param container container layout
     * @param savedInstanceState fragment's saved state
     *
     * @return fragment's views' root
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        // The guard matters because EventBus rejects a second registration of the same subscriber,
        // and onCreateView can run again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    override fun onDestroyView() {
        // Pairs with the registration in onCreateView; without it, events could reach
        // checkUserLicenseState after the view is gone, where requireView would throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        super.onDestroyView()
    }

    /**
     * This event is triggered soon after onCreateView().
     * Any view setup should occur here.  E.g., view lookups and attaching view listeners.
     *
     * @param view The View returned by [.onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     * from a previous saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.setTitle(R.string.settings)

        // Sets the badge from stored values right away instead of waiting for the next account
        // event.
        checkUserLicenseState()

        setOnClickListeners()
    }

    private fun setOnClickListeners() {
        // Each row except rating first flags the host MainActivity that another activity was
        // started; the safe cast makes this a no-op for any other host.
        requireView().findViewById<LinearLayout>(R.id.llPreferences).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivity<PreferencesActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llVehicles).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivity<VehicleManagementActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llReport).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivity<ReportSettingsActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llUserLicense).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivity<UserLicenseActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llAccountAndLogout).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            // Launched through the host activity with CODE_REQUEST_LOGOUT, so the result goes to
            // the activity's own result handling, not to this fragment.
            activity?.startActivityForResult<AccountSettingsActivity>(MainActivity.CODE_REQUEST_LOGOUT)
        }
        requireView().findViewById<LinearLayout>(R.id.llTerms).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivity<TermsActivity>()
        }
        requireView().findViewById<LinearLayout>(R.id.llVersionInfo).setOnClickListener {
            (activity as? MainActivity)?.anotherActivityWasStarted = true
            startActivity<VersionInfoActivity>()
        }

        requireView().findViewById<LinearLayout>(R.id.llRate).setOnClickListener {
            // Opening the store listing does not set the started-activity flag.
            context?.openAppOnPlayStore()
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the badge views require,
     * whatever thread posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountInfoReceivedEvent(event: AccountInfoReceivedEvent) {
        checkUserLicenseState()
    }

    private fun checkUserLicenseState() {
        // Without a stored expiration date nothing is changed, so the badge keeps whatever state
        // it already has.
        PrefUtils.getDate(requireActivity(), "expiration_date", null)?.also { expirationData ->
            when (UserLicenseState.getLicenseState(expirationData, PrefUtils.get(requireActivity(), "is_business_license", false))) {
                2 -> showBadge(R.color.orange_warning)
                3 -> showBadge(R.color.badge_red)
                else -> hideBadge()
            }
        }
    }

    private fun showBadge(@ColorRes badgeColor: Int) {
        requireView().findViewById<ImageView>(R.id.ivExpirationState).visibility = View.VISIBLE
        // Tinting one icon lets the same image serve both warning colors.
        ImageViewCompat.setImageTintList(requireView().findViewById(R.id.ivExpirationState), ContextCompat.getColorStateList(requireActivity(), badgeColor))
    }

    private fun hideBadge() {
        // GONE rather than INVISIBLE, so the hidden badge takes no space in the row.
        requireView().findViewById<ImageView>(R.id.ivExpirationState).visibility = View.GONE
    }
}

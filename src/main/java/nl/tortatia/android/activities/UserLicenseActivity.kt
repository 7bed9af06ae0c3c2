/*
 * Shows the user's license status from stored preferences. checkUserLicenseState reads the saved
 * expiration date and business flag and maps them through UserLicenseState to a state code.
 * setLicenseState turns that code into an icon, a tint, a text and the renewal button's
 * visibility. The activity listens on the default EventBus only between onStart and onStop, and
 * each AccountInfoReceivedEvent repeats the same check, so the screen follows newly saved account
 * data.
 */
package nl.tortatia.android.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.devspark.robototextview.widget.RobotoButton
import com.devspark.robototextview.widget.RobotoTextView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.tortatia.android.Constants
import nl.tortatia.android.R
import nl.tortatia.android.content.UserLicenseState
import nl.tortatia.android.utils.AccountInfoReceivedEvent
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.StringUtils
import nl.tortatia.android.utils.daysDifferenceFrom
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Show information about a user's license
 */
class UserLicenseActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_user_license)
        setHomeAsUpEnabled(true)
        setTitle(R.string.user_license)
        setOnClickListeners()
        setupViews()
    }

    /**
     * The token is read when the button is tapped, not at setup, so a token saved after the screen
     * opened is still used; with no stored token an empty string goes to the URL builder.
     */
    private fun setOnClickListeners() {
        findViewById<RobotoButton>(R.id.btnRenewal).setOnClickListener {
            val token = PrefUtils.get(this, "token", "")
            val url = Constants.getLicenseRenewUrl(token)
            WebActivity.start(this, url)
        }
    }

    private fun setupViews() {
        findViewById<RobotoTextView>(R.id.tvExplanation).text = StringUtils.fromHtml(getString(R.string.user_license_explanation))
        checkUserLicenseState()
    }

    /**
     * When no expiration date is stored nothing is changed, so the icon, text and button keep
     * whatever they already show.
     */
    private fun checkUserLicenseState() {
        val date = PrefUtils.getDate(this, "expiration_date", null)
        val isBusiness = PrefUtils.get(this, "is_business_license", false)
        if (date != null) {
            val userLicenseState = UserLicenseState.getLicenseState(date, isBusiness)
            setLicenseState(userLicenseState, date)
        }
    }

    /**
     * Only codes 0 to 3 are handled; any other code leaves the views as they were. Each branch
     * sets the button's visibility itself, so moving from the business state to another state
     * shows the button again.
     */
    private fun setLicenseState(userLicenseState: Int, expDate: Date) {
        // Day without padding, full month name and four-digit year, in the device's locale.
        val format = SimpleDateFormat("d MMMM yyyy", Locale.getDefault())
        when(userLicenseState) {
            // Valid
            0 -> {
                findViewById<RobotoButton>(R.id.btnRenewal).visibility = View.VISIBLE
                setLicenseState(R.drawable.ic_check_circle, R.color.green, getString(R.string.valid_until_format, format.format(expDate)))
            }
            // Business license
            1 -> {
                findViewById<RobotoButton>(R.id.btnRenewal).visibility = View.GONE
                setLicenseState(R.drawable.ic_check_circle, R.color.green, getString(R.string.you_have_business_license))
            }
            // About to expire
            2 -> {
                val difference = expDate.daysDifferenceFrom(Date())
                // For example, a difference of 3 gives the expires-in text with 3, a difference of
                // 1 gives the tomorrow text, and 0 or any negative value falls to the today text.
                val days = when {
                    difference > 1 -> "\n" + getString(R.string.expires_in_format, difference)
                    difference == 1 -> "\n" + getString(R.string.expires_tomorrow)
                    else -> "\n" + getString(R.string.expires_today)
                }
                findViewById<RobotoButton>(R.id.btnRenewal).visibility = View.VISIBLE
                setLicenseState(R.drawable.ic_warning, R.color.orange_warning, getString(R.string.valid_until_format, format.format(expDate)) + days)
            }
            // Expired
            3 -> {
                findViewById<RobotoButton>(R.id.btnRenewal).visibility = View.VISIBLE
                setLicenseState(R.drawable.ic_cancel, R.color.badge_red, getString(R.string.was_valid_until_format, format.format(expDate)))
            }
        }
    }

    /**
     * The same color resource tints the icon and colors the expiration text, so both stay in step.
     */
    private fun setLicenseState(imageRes: Int, colorRes: Int, expirationString: String) {
        findViewById<ImageView>(R.id.ivLicenseState).setImageResource(imageRes)
        ImageViewCompat.setImageTintList(
            findViewById<ImageView>(R.id.ivLicenseState),
            ContextCompat.getColorStateList(this, colorRes)
        )
        findViewById<RobotoTextView>(R.id.tvExpiration).text = expirationString
        findViewById<RobotoTextView>(R.id.tvExpiration).setTextColor(ContextCompat.getColor(this, colorRes))
    }

    override fun onStart() {
        super.onStart()
        // The check avoids a second register call, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onStop()
    }

    /**
     * Delivered on the main thread because the handler updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAccountInfoReceivedEvent(event: AccountInfoReceivedEvent) {
        checkUserLicenseState()
    }
}

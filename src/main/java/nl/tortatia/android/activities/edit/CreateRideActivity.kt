package nl.tortatia.android.activities.edit

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import nl.tortatia.android.R
import nl.tortatia.android.activities.BaseToolbarActivity
import nl.tortatia.android.content.models.Ride
import nl.tortatia.android.fragments.RideEditFragment

class CreateRideActivity : BaseToolbarActivity() {

    private lateinit var mFragment: RideEditFragment
    private var ride: Ride? = null
    private var nextRide: Ride? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_rideedit)
        setHomeAsUpEnabled(true)

        // Get ride if created with an existing ride (first, next)
        ride = intent.extras?.getParcelable(KEY_EXTRA_RIDE) ?: savedInstanceState?.getParcelable(KEY_EXTRA_RIDE)
        // Intent extras take precedence. The values saved in onSaveInstanceState are used only
        // when the intent carries none.
        nextRide = intent.extras?.getParcelable(KEY_EXTRA_NEXT_RIDE) ?: savedInstanceState?.getParcelable(
            KEY_EXTRA_NEXT_RIDE)

        // mFragment is set at once, so results that arrive early reach it; the fragment gets the
        // ride 100 ms later.
        mFragment = supportFragmentManager.findFragmentById(R.id.edit_fragment) as RideEditFragment
        Handler().postDelayed ({
            // The ride and the next ride may both be null.
            mFragment.setRideManually(ride, nextRide, true)
            mFragment.setNavVisibility(View.GONE)
            mFragment.setReturnVisibility(View.GONE)
            setTitle(R.string.enter_ride)
        }, 100)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_EXTRA_RIDE, ride)
        outState.putParcelable(KEY_EXTRA_NEXT_RIDE, nextRide)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to the fragment through mFragment, which onCreate sets.
        mFragment.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val KEY_EXTRA_RIDE = "key_extra_ride"
        const val KEY_EXTRA_NEXT_RIDE = "key_extra_next_ride"
    }
}

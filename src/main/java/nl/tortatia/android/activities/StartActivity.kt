/*
 * Acts as the landing screen: a looping background video sits behind register and login buttons.
 * If a login token is already stored, it skips straight past this screen. Login and registration
 * are started for a result under one request code. On success, proceed sends the user either back
 * into onboarding or on to the main screen, depending on the onboarding progress stored in
 * preferences. Video playback starts on each resume and stops on each pause.
 */
package nl.tortatia.android.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_start.*
import nl.tortatia.android.R
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.ProgressIndex

class StartActivity : BaseToolbarActivity() {

    companion object {
        const val CODE_REQUEST_LOGIN = 553

        const val KEY_EXTRA_AFTER_LOGIN_SCREEN = "key_extra_after_login_screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, R.layout.activity_start)
        // If a token exists, this can start another screen, or finish this one, before the rest of
        // setup runs.
        checkLogon()
        setStatusBarWhiteIfPossible()
        setOnClickListeners()
        setOnVideoErrorListener()
    }

    private fun checkLogon() {
        if (PrefUtils.contains(this, PrefUtils.TOKEN)) {
            proceed()
        }
    }

    private fun setStatusBarWhiteIfPossible() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.apply {
                // Light bar flags make the system icons dark so they show on the white bars;
                // assigning the value replaces any earlier UI visibility flags.
                decorView.systemUiVisibility = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
                        navigationBarColor = Color.WHITE
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    } else {
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    }
                statusBarColor = Color.WHITE
            }
        }
    }

    private fun setOnVideoErrorListener() {
        videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                // On a playback error the placeholder image is shown, and returning true marks the
                // error as handled, so no error dialog appears.
                if (ivPlaceholder.drawable == null) {
                    ivPlaceholder.setImageResource(R.drawable.highway)
                }
                ivPlaceholder.visibility = View.VISIBLE
                return true
            }
        })
    }

    private fun playHighwayVideo () {
        try {
            ivPlaceholder.visibility = View.INVISIBLE

            // The URI names the raw video resource inside this app's own package.
            val uri : Uri = Uri.parse("android.resource://" + packageName + "/" + R.raw.highway)
            videoView.apply {
                // Looping can only be set once the MediaPlayer exists, so it is done in the
                // prepared callback.
                setOnPreparedListener {
                    it.isLooping = true
                }
                setVideoURI(uri)
                start()
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        // Playback restarts on every resume because onPause stops it and releases the player.
        playHighwayVideo()
        super.onResume()
    }

    override fun onPause() {
        videoView.stopPlayback()
        super.onPause()
    }

    private fun setOnClickListeners() {
        btnRegister.setOnClickListener {
            startActivityForResult(Intent(this, OnboardingActivity::class.java), CODE_REQUEST_LOGIN)
        }

        btnLogin.setOnClickListener {
            startActivityForResult(Intent(this, LoginActivity::class.java), CODE_REQUEST_LOGIN)
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            CODE_REQUEST_LOGIN -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // If the returning screen sets no flag, or sends no data, proceed receives
                        // false.
                        val afterLoginScreen = data?.getBooleanExtra(KEY_EXTRA_AFTER_LOGIN_SCREEN, false) ?: false
                        proceed(afterLoginScreen)
                    }
                    Activity.RESULT_FIRST_USER -> {
                        // RESULT_FIRST_USER re-checks the stored token instead of proceeding
                        // unconditionally; any other result code leaves the user on this screen.
                        checkLogon()
                    }
                }
            }
        }
    }

    private fun proceed(afterLoginScreen : Boolean = false) {
        with (getOnboardingState()) {
            when (this) {
                ProgressIndex.ACCOUNT_CREATED,
                ProgressIndex.ADD_VEHICLE,
                ProgressIndex.READY_TO_GO,
                ProgressIndex.VIEW_WALKTHROUGH -> startActivityForResult(Intent(this@StartActivity, OnboardingActivity::class.java), CODE_REQUEST_LOGIN)
                else -> {
                    MainActivity.start(this@StartActivity, afterLoginScreen)
                    finish()
                }
            }
        }
    }

    /**
     * The stored integer is used as an ordinal into ProgressIndex, and a missing value counts as
     * INITIAL, which leads to the main screen.
     */
    private fun getOnboardingState() = ProgressIndex.values()[PrefUtils.get(this, "onboarding_state", ProgressIndex.INITIAL.ordinal)]
}

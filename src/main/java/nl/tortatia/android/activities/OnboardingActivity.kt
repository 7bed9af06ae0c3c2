/*
 * Runs a step-by-step onboarding flow that shows one fragment per ProgressIndex step and rewires
 * the progress view's continue button for each step. moveToStep is the single path between steps:
 * it updates the progress view, swaps the fragment through replaceFragment, and stores the step
 * from ACCOUNT_CREATED onward. onCreate resumes from the stored step, so a relaunch reopens the
 * last saved screen. replaceFragment records currentFragment, which the continue handlers rely on
 * to reach createUser or createCar. Pressing back asks for confirmation unless the stored step is
 * INITIAL.
 */
package nl.tortatia.android.activities

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import nl.tortatia.android.R
import nl.tortatia.android.fragments.AddVehicleFragment
import nl.tortatia.android.fragments.GenericFragment
import nl.tortatia.android.fragments.RegisterFragment
import nl.tortatia.android.fragments.WalkthroughFragment
import nl.tortatia.android.utils.PrefUtils
import nl.tortatia.android.utils.ProgressIndex
import nl.tortatia.android.widget.OnboardingProgressView

class OnboardingActivity : BaseToolbarActivity() {

  private var currentFragment: Fragment? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState, R.layout.activity_onboarding)
    setStatusBarWhiteIfPossible()
    initOnboardingState()
  }

  private fun setStatusBarWhiteIfPossible() {
    // The light status bar flag needs API 23 and the light navigation bar flag needs API 26;
    // assigning systemUiVisibility replaces any flags set before.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      window.decorView.systemUiVisibility =
          when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
              window.navigationBarColor = Color.WHITE
              View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
            else                                           -> View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
          }
      window.statusBarColor = Color.WHITE
    }
  }

  private fun initOnboardingState() {
    val currentState = getOnboardingState()
    moveToStep(currentState)
  }

  private fun moveToStep(progressIndex: ProgressIndex) {
    findViewById<OnboardingProgressView>(R.id.onboardingProgress).setProgress(progressIndex)
    when (progressIndex) {
      ProgressIndex.INITIAL             -> {
        // The first screen is added without animation, so on launch it appears without a
        // transition.
        replaceFragment(GenericFragment.newInstance(R.layout.fragment_welcome), false)
        findViewById<OnboardingProgressView>(R.id.onboardingProgress).onContinueClickListener = {
          moveToStep(ProgressIndex.CREATE_ACCOUNT)
        }
      }
      // This step is never stored, so leaving during registration resumes at the last saved step,
      // or at INITIAL if none was saved.
      ProgressIndex.CREATE_ACCOUNT      -> {
        replaceFragment(
            RegisterFragment.newInstance { created ->
              if (created)
                moveToStep(ProgressIndex.ACCOUNT_CREATED)
            }
        )
        findViewById<OnboardingProgressView>(R.id.onboardingProgress).onContinueClickListener = {
          (currentFragment as? RegisterFragment)?.createUser()
        }
      }
      ProgressIndex.ACCOUNT_CREATED     -> {
        // Saving here makes a relaunch land on the account-created screen instead of registering
        // again.
        saveOnboardingState(ProgressIndex.ACCOUNT_CREATED)
        replaceFragment(GenericFragment.newInstance(R.layout.fragment_account_created))
        findViewById<OnboardingProgressView>(R.id.onboardingProgress).onContinueClickListener = {
          moveToStep(ProgressIndex.ADD_VEHICLE)
        }
      }
      ProgressIndex.ADD_VEHICLE         -> {
        saveOnboardingState(ProgressIndex.ADD_VEHICLE)
        replaceFragment(
            AddVehicleFragment.newInstance { created ->
              if (created)
                moveToStep(ProgressIndex.READY_TO_GO)
            }
        )
        findViewById<OnboardingProgressView>(R.id.onboardingProgress).onContinueClickListener = {
          (currentFragment as? AddVehicleFragment)?.createCar()
        }
      }
      ProgressIndex.READY_TO_GO         -> {
        saveOnboardingState(ProgressIndex.READY_TO_GO)
        replaceFragment(GenericFragment.newInstance(R.layout.fragment_ready_to_go))
        findViewById<OnboardingProgressView>(R.id.onboardingProgress).onContinueClickListener = {
          moveToStep(ProgressIndex.VIEW_WALKTHROUGH)
        }
      }
      ProgressIndex.VIEW_WALKTHROUGH    -> {
        saveOnboardingState(ProgressIndex.VIEW_WALKTHROUGH)
        replaceFragment(WalkthroughFragment.newInstance { finished ->
          // Once the walkthrough is finished, onboarding is reset and marked complete
          if (finished) {
            // Storing INITIAL makes the next launch start at the welcome screen and makes back
            // press skip the confirmation dialog, while the view shows COMPLETE.
            saveOnboardingState(ProgressIndex.INITIAL)
            findViewById<OnboardingProgressView>(R.id.onboardingProgress).setProgress(ProgressIndex.COMPLETE)
          } else {
            findViewById<OnboardingProgressView>(R.id.onboardingProgress).hideContinueBtn()
          }
        })
        findViewById<OnboardingProgressView>(R.id.onboardingProgress).onContinueClickListener = {
          setResult(RESULT_OK)
          finish()
        }
      }
      // No shown call stores COMPLETE, so this step changes neither the fragment nor the listener.
      ProgressIndex.COMPLETE            -> {}
    }
  }

  private fun getOnboardingState(): ProgressIndex {
    // The step is stored as its enum ordinal, so reordering ProgressIndex changes what stored
    // values mean, and a value outside values() makes the lookup throw; with nothing stored the
    // default gives INITIAL.
    val progress: Int = PrefUtils.get(this, "onboarding_state", ProgressIndex.INITIAL.ordinal)
    return ProgressIndex.values()[progress]
  }

  private fun saveOnboardingState(progressIndex: ProgressIndex) {
    PrefUtils.save(this, "onboarding_state", progressIndex.ordinal)
  }

  private fun replaceFragment(fragment: Fragment, animate: Boolean = true) {
    supportFragmentManager.beginTransaction().apply {
      // This is set before the commit, so continue handlers see the new fragment at once.
      currentFragment = fragment
      if (animate) setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit)
      // commitAllowingStateLoss lets fragment callbacks change steps after state is saved without
      // throwing, at the risk of losing that change on restore.
      replace(R.id.container, fragment).commitAllowingStateLoss()
    }
  }

  override fun onBackPressed() {
    val state = getOnboardingState()
    if (state != ProgressIndex.INITIAL) {
      AlertDialog.Builder(this).setMessage(R.string.interrupt_onboarding_q)
          .setPositiveButton(R.string.yes) { _, _ ->
            setResult(Activity.RESULT_CANCELED)
            finish()
          }
          .setNegativeButton(R.string.no) { _, _ -> }
          .show()
    } else {
      // RESULT_FIRST_USER lets the caller tell leaving from the welcome screen apart from a
      // confirmed cancel mid-flow.
      setResult(Activity.RESULT_FIRST_USER)
      finish()
    }
  }
}

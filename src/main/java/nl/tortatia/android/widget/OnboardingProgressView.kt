/*
 * Shows a three-step onboarding indicator (account, vehicle, walkthrough) and a continue button,
 * both driven by one ProgressIndex value. On construction the view inflates its layout into itself
 * and forwards button taps to a replaceable callback. setProgress turns the value into a complete,
 * active or inactive look for each step and picks the button's visibility and label. Child views
 * are looked up by id on every call, so the only state the class keeps is the click callback.
 */
package nl.tortatia.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.devspark.robototextview.widget.RobotoButton
import nl.tortatia.android.R
import nl.tortatia.android.utils.ProgressIndex

class OnboardingProgressView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {
    /**
     * Read at tap time, so it can be set or replaced at any point after construction; while it is
     * null, taps do nothing.
     */
    var onContinueClickListener: (() -> Unit)? = null

    init {
        // Inflating with this as root attaches the layout's children to this view, which the
        // findViewById lookups here and in every method below depend on.
        inflate(context, R.layout.layout_onboarding_progress, this)

        findViewById<RobotoButton>(R.id.btnContinue).setOnClickListener {
            onContinueClickListener?.invoke()
        }
    }

    /**
     * Each branch sets all three steps and the button, so a call fully overwrites what an earlier
     * call showed. For example, ADD_VEHICLE gives a green check on account, a primary-tinted
     * circle on vehicle, a plain circle on walkthrough, and a button labelled with add_vehicle.
     */
    fun setProgress(progress: ProgressIndex){
        when(progress){
            ProgressIndex.CREATE_ACCOUNT -> {
                markStepActive(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepInactive(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepInactive(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                showContinueBtn(context.getString(R.string.create_account))
            }
            ProgressIndex.ACCOUNT_CREATED -> {
                markStepComplete(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepInactive(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepInactive(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                showContinueBtn()
            }
            ProgressIndex.ADD_VEHICLE -> {
                markStepComplete(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepActive(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepInactive(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                showContinueBtn(context.getString(R.string.add_vehicle))
            }
            ProgressIndex.READY_TO_GO -> {
                markStepComplete(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepComplete(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepInactive(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                showContinueBtn()
            }
            ProgressIndex.VIEW_WALKTHROUGH -> {
                markStepComplete(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepComplete(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepActive(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                // This is the only state that hides the button; any later setProgress call with
                // another value makes it visible again.
                hideContinueBtn()
            }
            ProgressIndex.COMPLETE -> {
                markStepComplete(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepComplete(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepComplete(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                showContinueBtn(context.getString(R.string.get_started))
            }
            else -> {
                markStepInactive(findViewById(R.id.viewAccountComplete), findViewById(R.id.tvAccount))
                markStepInactive(findViewById(R.id.viewVehicleComplete), findViewById(R.id.tvVehicle))
                markStepInactive(findViewById(R.id.viewWalkthroughComplete), findViewById(R.id.tvWalkthrough))

                showContinueBtn()
            }
        }
    }

    /**
     * The check drawable and green tint on both icon and label mark a finished step.
     */
    private fun markStepComplete(iconView: View, textView: TextView) {
        iconView.setBackgroundResource(R.drawable.ic_check_circle)
        iconView.backgroundTintList = ContextCompat.getColorStateList(iconView.context, R.color.green)

        textView.setTextColor(ContextCompat.getColor(context, R.color.green))
    }

    /**
     * Inactive and active steps share the circle shape and differ only in tint and text colour.
     */
    private fun markStepInactive(iconView: View, textView: TextView) {
        iconView.setBackgroundResource(R.drawable.shape_circle)
        iconView.backgroundTintList = ContextCompat.getColorStateList(iconView.context, R.color.text_color)

        textView.setTextColor(ContextCompat.getColor(context, R.color.text_color))
    }

    private fun markStepActive(iconView: View, textView: TextView) {
        iconView.setBackgroundResource(R.drawable.shape_circle)
        iconView.backgroundTintList = ContextCompat.getColorStateList(iconView.context, R.color.primary)

        textView.setTextColor(ContextCompat.getColor(context, R.color.primary))
    }

    /**
     * GONE rather than INVISIBLE, so constraints that depend on the button see it as absent.
     */
    fun hideContinueBtn(){
        findViewById<RobotoButton>(R.id.btnContinue).visibility = View.GONE
    }

    // Without a text the button falls back to the default "continue" label
    fun showContinueBtn(text: String? = null){
        // Visibility is set on every call, so this also restores a button hidden by
        // hideContinueBtn.
        findViewById<RobotoButton>(R.id.btnContinue).visibility = View.VISIBLE

        // The label is rewritten on every call because the button keeps whatever text an earlier
        // call gave it.
        if (text != null) {
            findViewById<RobotoButton>(R.id.btnContinue).text = text
        } else {
            findViewById<RobotoButton>(R.id.btnContinue).text = context.getString(R.string.title_continue)
        }
    }
}

/*
 * Draws a private-mileage summary as two horizontal bars with labelled markers: one bar compares
 * the kilometres driven so far with the year's prognosis, and the other shows how far the year has
 * gone against the annual limit. setPrivateKmData is the entry point. It sets texts and colours,
 * then sizes one bar to the full width and queues a post that scales the other bar against it. A
 * second nested post then calls setPrivateKmProgress and setNominalKmProgress, which read the
 * measured widths to set progress and move guidelines. Each label is re-anchored through
 * setGlConstraints, so that it stays inside its container.
 */
package nl.tortatia.android.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import kotlinx.android.synthetic.main.layout_private_mileage_progress.view.*
import kotlin.math.roundToInt
import nl.tortatia.android.Constants
import nl.tortatia.android.R
import nl.tortatia.android.utils.formatKm
import org.jetbrains.anko.dimen
import org.joda.time.DateTime

/**
 * Every constructor inflates the same child layout into this frame, so the synthetic view
 * references work after construction whichever constructor the framework uses.
 */
class PrivateKmProgressLayout : FrameLayout {
    constructor(context: Context) : super(context) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        inflate(context)
    }

    fun setPrivateKmData(
        privateKmSum: Int,
        privateKmPrognosis: Int,
        isCurrentYear: Boolean,
    ) {
        // Today
        val curDay = if (isCurrentYear) DateTime.now().dayOfYear else 365

        // Text
        with(context.getString(R.string.km_format)) {
            if (privateKmSum == 0)
                tvCurrentKm.visibility = View.GONE
            else
                tvCurrentKm.apply {
                    visibility = View.VISIBLE
                    text = format(privateKmSum.formatKm())
                }
            tvPrognosisKm.text = format(privateKmPrognosis.formatKm())

            // On day 365 the nominal value equals the full limit, so its label is hidden rather
            // than repeating the limit.
            if (curDay == 365)
                tvNominalKm.visibility = View.GONE
            else
                tvNominalKm.apply {
                    visibility = View.VISIBLE
                    // The limit is prorated by the day of the year. For example, day 73 gives 73 /
                    // 365 = 0.2 of the limit, rounded to whole kilometres.
                    text = format((curDay * Constants.BORDER_ANNUAL_PRIVATE_KM / 365f).roundToInt().formatKm())
                }
        }

        // Highlights
        if (privateKmPrognosis > Constants.BORDER_ANNUAL_PRIVATE_KM) {
            tvNote.text = context.getString(R.string.prognosis_calc_note_text_gt_500)

            pbCurrentKm.apply {
                progressBackgroundTintList = ContextCompat.getColorStateList(context, R.color.badge_red)
                progressTintList = ContextCompat.getColorStateList(context, R.color.badge_red)

                layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = context.dimen(R.dimen.private_km_progress_height)
                }
                requestLayout()
            }

            // Width reads are deferred with post, because the layout params set just above take
            // effect only after a layout pass.
            pbCurrentKm.post {
                // This is always below 1 here. For example, a prognosis of twice the limit gives
                // 0.5, so the nominal bar gets half the container width.
                val ratio = Constants.BORDER_ANNUAL_PRIVATE_KM.toFloat() / privateKmPrognosis

                pbNominalKm.apply {
                    // The nominal bar spans the share of the layout that the 500 km limit takes of the prognosis
                    layoutParams.apply {
                        width = (this@PrivateKmProgressLayout.clCurrentKm.width * ratio).roundToInt()
                        height = context.dimen(R.dimen.private_km_progress_height)
                    }
                    requestLayout()
                }

                // The progress methods read pbNominalKm.width, so they wait for the bar's own
                // resize to be laid out.
                pbNominalKm.post {
                    setPrivateKmProgress(privateKmSum, privateKmPrognosis)
                    setNominalKmProgress(curDay)
                }
            }
        } else {
            tvNote.text = context.getString(R.string.prognosis_calc_note_text_lt_500)

            pbCurrentKm.apply {
                progressBackgroundTintList = ContextCompat.getColorStateList(context, R.color.green)
                progressTintList = ContextCompat.getColorStateList(context, R.color.green)
            }

            pbNominalKm.apply {
                layoutParams.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = context.dimen(R.dimen.private_km_progress_height)
                }
                requestLayout()
            }

            pbNominalKm.post {
                // Because the prognosis is at most the limit here, the ratio lies between 0 and 1.
                // A prognosis of 0 gives the current bar zero width.
                val ratio = (privateKmPrognosis.toFloat() / Constants.BORDER_ANNUAL_PRIVATE_KM)

                pbCurrentKm.apply {
                    // The current bar spans the share of the layout that the prognosis takes of the 500 km limit
                    layoutParams.apply {
                        width = (this@PrivateKmProgressLayout.clNominalKm.width * ratio).roundToInt()
                        height = context.dimen(R.dimen.private_km_progress_height)
                    }
                    requestLayout()
                }

                pbCurrentKm.post {
                    setPrivateKmProgress(privateKmSum, privateKmPrognosis)
                    setNominalKmProgress(curDay)
                }
            }
        }
    }

    private fun inflate(context: Context) =
        View.inflate(context, R.layout.layout_private_mileage_progress, this)

    private enum class ConstraintType { TYPE_LEFT_TO_LEFT, TYPE_RIGHT_TO_RIGHT, TYPE_CENTER, }

    /**
     * Works out where the driven kilometres fall along the current bar and places both the
     * progress marker and the prognosis marker at the bar's end. It needs pbCurrentKm and
     * clCurrentKm to be measured already.
     */
    internal fun setPrivateKmProgress(privateKmSum: Int, privateKmPrognosis: Int) {
        // A prognosis of 0 or below is replaced by 1, which avoids dividing by zero.
        val expectedSegments = privateKmPrognosis.takeIf { it > 0 } ?: 1
        // For example, 150 km driven against a prognosis of 600 gives 0.25. That becomes progress
        // 25 and a marker a quarter of the way along the bar's width.
        val currentPercentage = privateKmSum.toFloat() / expectedSegments
        val currentProgress = (currentPercentage * 100).roundToInt()
        val currentProgressW = (currentPercentage * pbCurrentKm.width)
        pbCurrentKm.progress = currentProgress
        // The guideline percent is taken against the container, not the bar, because the bar may
        // be narrower than its container.
        glCurrentKm.setGuidelinePercent(currentProgressW / clCurrentKm.width)
        // Keep the label inside the layout: pin it to an edge when centering it on the guideline would overflow
        if ((tvCurrentKm.width / 2) > currentProgressW - 2)
            clCurrentKm.setGlConstraints(R.id.tvCurrentKm, R.id.clCurrentKm, ConstraintType.TYPE_LEFT_TO_LEFT)
        else if ((tvCurrentKm.width / 2) > clCurrentKm.width - currentProgressW - 2)
            clCurrentKm.setGlConstraints(R.id.tvCurrentKm, R.id.clCurrentKm, ConstraintType.TYPE_RIGHT_TO_RIGHT)
        else
            clCurrentKm.setGlConstraints(R.id.tvCurrentKm, R.id.glCurrentKm, ConstraintType.TYPE_CENTER)

        // The prognosis marker always sits at the right end of the current bar, since the bar's
        // length itself represents the prognosis.
        val prognosisProgressW = pbCurrentKm.width.toFloat()
        glPrognosisKm.setGuidelinePercent(prognosisProgressW / clCurrentKm.width)
        if ((tvPrognosisKm.width / 2) > pbCurrentKm.width - 2)
            clCurrentKm.setGlConstraints(R.id.tvPrognosisKm, R.id.clCurrentKm, ConstraintType.TYPE_LEFT_TO_LEFT)
        else if ((tvPrognosisKm.width / 2) > clCurrentKm.width - pbCurrentKm.width - 2)
            clCurrentKm.setGlConstraints(R.id.tvPrognosisKm, R.id.clCurrentKm, ConstraintType.TYPE_RIGHT_TO_RIGHT)
        else
            clCurrentKm.setGlConstraints(R.id.tvPrognosisKm, R.id.glPrognosisKm, ConstraintType.TYPE_CENTER)
    }

    /**
     * Same placement logic as setPrivateKmProgress, but the fraction is the day of the year over
     * 365. Day 73 gives progress 20.
     */
    internal fun setNominalKmProgress(curDay: Int) {
        val expectedSegments = 365
        val currentPercentage = curDay.toFloat() / expectedSegments
        val currentProgress = (currentPercentage * 100).roundToInt()
        val currentProgressW = (currentPercentage * pbNominalKm.width)
        pbNominalKm.progress = currentProgress
        glNominalKm.setGuidelinePercent(currentProgressW / clNominalKm.width)
        if ((tvNominalKm.width / 2) > currentProgressW - 2)
            clNominalKm.setGlConstraints(R.id.tvNominalKm, R.id.clNominalKm, ConstraintType.TYPE_LEFT_TO_LEFT)
        else if ((tvNominalKm.width / 2) > clNominalKm.width - currentProgressW - 2)
            clNominalKm.setGlConstraints(R.id.tvNominalKm, R.id.clNominalKm, ConstraintType.TYPE_RIGHT_TO_RIGHT)
        else
            clNominalKm.setGlConstraints(R.id.tvNominalKm, R.id.glNominalKm, ConstraintType.TYPE_CENTER)

        // The nominal bar's right end stands for the limit, so its end marker is anchored there.
        val currentProgressPrognosisW = pbNominalKm.width.toFloat()
        glNominalPrognosisKm.setGuidelinePercent(currentProgressPrognosisW / clNominalKm.width)
        if ((tvNominalPrognosisKm.width / 2) > pbNominalKm.width - 2)
            clNominalKm.setGlConstraints(R.id.tvNominalPrognosisKm, R.id.clNominalKm, ConstraintType.TYPE_LEFT_TO_LEFT)
        else if ((tvNominalPrognosisKm.width / 2) > clNominalKm.width - pbNominalKm.width - 2)
            clNominalKm.setGlConstraints(
                R.id.tvNominalPrognosisKm,
                R.id.clNominalKm,
                ConstraintType.TYPE_RIGHT_TO_RIGHT,
            )
        else
            clNominalKm.setGlConstraints(R.id.tvNominalPrognosisKm, R.id.glNominalPrognosisKm, ConstraintType.TYPE_CENTER)
    }

    /**
     * Rebuilds only the horizontal constraints of one view. It clones the current set so that
     * vertical constraints survive, clears both sides, reconnects according to the type and
     * applies the result back to this layout.
     */
    private fun ConstraintLayout.setGlConstraints(startID: Int, endID: Int, constraintType: ConstraintType) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(this)
        constraintSet.clear(startID, ConstraintSet.RIGHT)
        constraintSet.clear(startID, ConstraintSet.LEFT)
        when (constraintType) {
            ConstraintType.TYPE_LEFT_TO_LEFT ->
                constraintSet.connect(startID, ConstraintSet.LEFT, endID, ConstraintSet.LEFT, 0)
            ConstraintType.TYPE_RIGHT_TO_RIGHT ->
                constraintSet.connect(startID, ConstraintSet.RIGHT, endID, ConstraintSet.RIGHT, 0)
            // Connecting both sides to the same anchor centres the view on it. With a guideline as
            // the anchor, the label's midpoint sits on the marker.
            ConstraintType.TYPE_CENTER -> {
                constraintSet.connect(startID, ConstraintSet.LEFT, endID, ConstraintSet.LEFT, 0)
                constraintSet.connect(startID, ConstraintSet.RIGHT, endID, ConstraintSet.RIGHT, 0)
            }
        }
        constraintSet.applyTo(this)
    }
}

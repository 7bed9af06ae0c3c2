/*
 * Asks the user how to settle a mismatch between a ride's end mileage and the next ride's start
 * mileage, offering four resolutions and a back button. newInstance puts both mileages in the
 * arguments and keeps the callback in a field. onCreateDialog reads the mileages back, inflates
 * the layout, sets texts, icon and visibility from the two values, then wires the buttons. Each
 * resolution button reports its option through the callback before dismissing.
 */
package nl.tortatia.android.dialogfragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import com.devspark.robototextview.widget.RobotoButton
import com.devspark.robototextview.widget.RobotoTextView
import nl.tortatia.android.R
import kotlin.math.abs

class PositionDoesNotMatchDialog : DialogFragment() {
    enum class ResolveOption {
        CHANGE_SAVE,
        SAVE_ADD_NEW,
        SAVE_VIEW_CONFLICT,
        SAVE_CHANGE_SUBSEQUENT_POSITIONS
    }

    /**
     * Copied from the arguments when the dialog is built and written to the saved state, so both
     * survive recreation.
     */
    private var endMileage: Long = 0
    private var nextRideStartMileage: Long = 0
    /**
     * Set only by newInstance; when it is null the buttons still dismiss but report nothing.
     */
    private var onOptionChosen: ((ResolveOption) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Bundle.getLong returns 0 for a missing key, so the saved state is consulted only when
        // there are no arguments at all.
        endMileage = arguments?.getLong(KEY_END_MILEAGE) ?: savedInstanceState?.getLong(KEY_END_MILEAGE) ?:
                0
        nextRideStartMileage = arguments?.getLong(KEY_NEXT_RIDE_START_MILEAGE) ?:
                savedInstanceState?.getLong(KEY_NEXT_RIDE_START_MILEAGE) ?: 0
        val inflater = activity?.layoutInflater
        // Without an activity or inflated view, fall back to an empty dialog
        val dialogView = inflater?.inflate(R.layout.dialog_position_doesnt_match, null, false)
                ?: return AlertDialog.Builder(activity).create()
        setupViews(dialogView)
        setOnClickListeners(dialogView)
        return AlertDialog.Builder(activity).setView(dialogView).setCancelable(false).create()
    }

    private fun setupViews(view: View) {
        val titleTextView = view.findViewById<RobotoTextView>(R.id.tvTitle)
        titleTextView.text = getString(R.string.position_does_not_match_title_format,
                endMileage, nextRideStartMileage, abs(endMileage - nextRideStartMileage))
        val changeSaveButton = view.findViewById<RobotoButton>(R.id.btnChangeSave)
        changeSaveButton.text = getString(R.string.change_end_position_to_d_format,
                nextRideStartMileage)
        // The add-new option is offered only when the end mileage is below the next start; equal
        // or higher values hide it.
        if (endMileage < nextRideStartMileage) {
            view.findViewById<RobotoButton>(R.id.btnSaveRideAddNew).visibility = View.VISIBLE
        } else {
            view.findViewById<RobotoButton>(R.id.btnSaveRideAddNew).visibility = View.GONE
        }
        val saveButton = view.findViewById<RobotoButton>(R.id.btnSaveRideIncreaseSubsequentPositions)
        // Equal mileages fall into the decrease text. For example, end 1300 and next start 1250
        // choose the increase text with 50.
        saveButton.text = getString(if (endMileage > nextRideStartMileage) {
            R.string.save_drive_increase_subsequent_positions_format
        } else {
            R.string.save_drive_decrease_subsequent_positions_format
        }, abs(endMileage - nextRideStartMileage))

        // The icon uses the same test as the text above, so the two always agree.
        view.findViewById<RobotoButton>(R.id.btnSaveRideIncreaseSubsequentPositions)
                .setCompoundDrawablesWithIntrinsicBounds(if (endMileage > nextRideStartMileage) {
                    R.drawable.ic_save_increase_32
                } else {
                    R.drawable.ic_save_decrease_32
                }, 0, 0, 0)
    }

    /**
     * The back button only dismisses and reports no option.
     */
    private fun setOnClickListeners(view: View) {
        view.findViewById<RobotoButton>(R.id.btnChangeSave).setOnClickListener {
            onOptionChosen?.invoke(ResolveOption.CHANGE_SAVE)
            dismiss()
        }
        view.findViewById<RobotoButton>(R.id.btnSaveRideAddNew).setOnClickListener {
            onOptionChosen?.invoke(ResolveOption.SAVE_ADD_NEW)
            dismiss()
        }
        view.findViewById<RobotoButton>(R.id.btnSaveRideViewConflict).setOnClickListener {
            onOptionChosen?.invoke(ResolveOption.SAVE_VIEW_CONFLICT)
            dismiss()
        }
        view.findViewById<RobotoButton>(R.id.btnSaveRideIncreaseSubsequentPositions)
                .setOnClickListener {
                    onOptionChosen?.invoke(ResolveOption.SAVE_CHANGE_SUBSEQUENT_POSITIONS)
                    dismiss()
                }
        view.findViewById<RobotoButton>(R.id.btnBackEditing).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Stores the mileages under the same keys that onCreateDialog falls back to.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putLong(KEY_END_MILEAGE, endMileage)
        outState.putLong(KEY_NEXT_RIDE_START_MILEAGE, nextRideStartMileage)
        super.onSaveInstanceState(outState)
    }

    companion object {
        const val TAG = "PositionDoesNotMatchDialog"
        private const val KEY_END_MILEAGE = "key_end_mileage"
        private const val KEY_NEXT_RIDE_START_MILEAGE = "key_next_ride_start_mileage"

        /**
         * Both mileages default to 0, which yields a difference of 0 and the decrease wording.
         */
        fun newInstance(endMileage: Long = 0, nextRideStartMileage: Long = 0,
                        onOptionChosen: (ResolveOption) -> Unit): PositionDoesNotMatchDialog {
            val fragment = PositionDoesNotMatchDialog().apply {
                this.onOptionChosen = onOptionChosen
            }
            val args = Bundle()
            args.putLong(KEY_END_MILEAGE, endMileage)
            args.putLong(KEY_NEXT_RIDE_START_MILEAGE, nextRideStartMileage)
            fragment.arguments = args
            return fragment
        }
    }
}

/*
 * Colours and labels the sync status footer. When all rides are synced, both icons turn green, the
 * status icon shows a check and the text says everything is synced. Otherwise both icons turn
 * orange, the status icon shows a warning and the text says some rides are not synced.
 */
package nl.tortatia.android.adapters

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.devspark.robototextview.widget.RobotoTextView
import nl.tortatia.android.R

class SyncStatusFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(allRidesAreSynced: Boolean) {
        with(itemView) {
            if(allRidesAreSynced) {
                // The views are looked up by id on every bind, so the footer layout must contain
                // ivSyncStatusCloud, ivSyncStatusIcon and tvSyncStatus.
                val iconTint = ContextCompat.getColorStateList(context, R.color.green)
                ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.ivSyncStatusCloud), iconTint)
                ImageViewCompat.setImageTintList(findViewById<AppCompatImageView>(R.id.ivSyncStatusIcon), iconTint)
                findViewById<AppCompatImageView>(R.id.ivSyncStatusIcon).setImageResource(R.drawable.ic_check_circle)
                findViewById<RobotoTextView>(R.id.tvSyncStatus).setText(R.string.all_rides_synced)
            } else {
                // Both branches set the tints, the icon and the text, so a recycled footer never
                // keeps the look of the other state.
                val iconTint = ContextCompat.getColorStateList(context, R.color.orange_warning)
                ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.ivSyncStatusCloud), iconTint)
                ImageViewCompat.setImageTintList(findViewById<AppCompatImageView>(R.id.ivSyncStatusIcon), iconTint)
                findViewById<AppCompatImageView>(R.id.ivSyncStatusIcon).setImageResource(R.drawable.ic_warning)
                findViewById<RobotoTextView>(R.id.tvSyncStatus).setText(R.string.some_rides_not_synced)
            }
        }

    }
}

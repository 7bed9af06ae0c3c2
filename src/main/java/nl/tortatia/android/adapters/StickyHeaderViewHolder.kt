/*
 * Binds the sticky date header text. If the header view is not a TextView, binding does nothing.
 */
package nl.tortatia.android.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class StickyHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(headerText: String) {
        (itemView as? TextView)?.text = headerText
    }
}

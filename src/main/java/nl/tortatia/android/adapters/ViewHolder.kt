/*
 * Row holder for StringListRecyclerAdapter that shows one string in tvText and reports taps on it.
 */
package nl.tortatia.android.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.devspark.robototextview.widget.RobotoTextView
import nl.tortatia.android.R

class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(item: String, onItemClick: (item: String, position: Int) -> Unit) {
        with(itemView) {
            findViewById<RobotoTextView>(R.id.tvText).text = item
            // adapterPosition is read when the click happens, not at bind time, so it gives the
            // row's current position.
            findViewById<RobotoTextView>(R.id.tvText).setOnClickListener {
                onItemClick(item, adapterPosition)
            }
        }
    }
}

/*
 * Shows a fixed list of strings, one row each, using the shared ViewHolder. When a row is tapped,
 * the adapter passes the string and its position to the callback it was given.
 */
package nl.tortatia.android.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nl.tortatia.android.R

class StringListRecyclerAdapter(
    private val items: List<String>,
    private val onItemClick: (item: String, position: Int) -> Unit,
) :
    RecyclerView.Adapter<ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sheet_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click listener is set again on every bind, so a recycled row always reports the item
        // it currently shows.
        holder.bindItem(items[position], onItemClick)
    }

    override fun getItemCount() = items.size
}

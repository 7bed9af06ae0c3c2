/*
 * Holds the view of the management header row and binds nothing itself.
 */
package nl.tortatia.android.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ManagementHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

/*
 * Reserves a gap after every item of a RecyclerView and paints the drawable into it.
 * getItemOffsets asks for the drawable's intrinsic height below each item, or its intrinsic width
 * to the right when orientation is anything but LinearLayout.VERTICAL. onDraw then fills that gap
 * for each child currently laid out. When the drawable loads as null, no space is reserved and
 * nothing is drawn.
 */
package nl.tortatia.android.adapters.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the given drawable between the items of a list: below each item in a vertical list
 * (orientation LinearLayout.VERTICAL), right of each item in a horizontal one.
 */
class DividerItemDecoration(context: Context, private val orientation: Int, @DrawableRes dividerResId: Int) :
        RecyclerView.ItemDecoration() {

    private val divider = ResourcesCompat.getDrawable(context.resources, dividerResId, null)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (orientation == LinearLayout.VERTICAL) {
                // Starting past the bottom margin puts the divider exactly in the reserved gap.
                // For example, a child ending at 200 with an 8 margin and a 2 high drawable gets
                // bounds 208 to 210.
                val top = child.bottom + params.bottomMargin
                divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            } else {
                val left = child.right + params.rightMargin
                divider.setBounds(left, parent.paddingTop, left + divider.intrinsicWidth, parent.height - parent.paddingBottom)
            }
            divider.draw(c)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, divider.intrinsicHeight)
        } else {
            outRect.set(0, 0, divider.intrinsicWidth, 0)
        }
    }
}

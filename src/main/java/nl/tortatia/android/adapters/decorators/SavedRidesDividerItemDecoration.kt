/*
 * Draws divider lines in a RecyclerView, either below rows in vertical mode or to the right of
 * each item in horizontal mode. The drawable comes from the theme's listDivider attribute or from
 * a given drawable resource, and both constructors then check the orientation through
 * setOrientation. getItemOffsets reserves the divider's intrinsic size next to every item, and
 * onDraw paints the divider into that space. When the drawable resolves to null, neither the
 * offsets nor the drawing happen.
 */
package nl.tortatia.android.adapters.decorators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

class SavedRidesDividerItemDecoration : RecyclerView.ItemDecoration {
    private var mDivider: Drawable? = null
    private var mOrientation: Int = 0

    constructor(context: Context, orientation: Int) {
        // Reads the single requested attribute at index 0 and recycles the TypedArray right away,
        // since it must not be used after it goes back to the pool.
        mDivider = context.obtainStyledAttributes(ATTRS).run{
            getDrawable(0).also{ recycle() }
        }
        setOrientation(orientation)
    }

    constructor(context: Context, orientation: Int, @DrawableRes drawableId: Int) {
        // A null theme resolves the drawable without theme attributes; if the resource yields no
        // drawable, mDivider stays null and nothing is drawn or offset.
        mDivider = ResourcesCompat.getDrawable(context.resources, drawableId, null)
        setOrientation(orientation)
    }

    fun setOrientation(orientation: Int) {
        // Only HORIZONTAL_LIST or VERTICAL_LIST pass; any other value throws
        // IllegalArgumentException and keeps the earlier orientation.
        require(!(orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)) { "invalid orientation" }
        mOrientation = orientation
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Every orientation other than vertical takes the horizontal branch, and setOrientation
        // limits that to HORIZONTAL_LIST.
        when (mOrientation) {
            VERTICAL_LIST ->
                drawVertical(c, parent, state)
            else ->
                drawHorizontal(c, parent)
        }
    }

    private fun drawVertical(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight

        mDivider?.apply {
            val childCount = parent.childCount
            // With five items all on screen, child 0 at position 0 is skipped, children 1 and 2
            // get a divider, and children 3 and 4 are skipped because each is both among the last
            // two laid-out children and among the last two adapter positions, so only items 1 and
            // 2 get a divider below them.
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                // No divider after the last two items or before the first one
                if( (i < childCount - 2 || parent.getChildLayoutPosition(child) < state.itemCount - 2) &&
                    (i != 0 || parent.getChildLayoutPosition(child) != 0)){
                    val params = child.layoutParams as RecyclerView.LayoutParams
                    // The divider starts just past the child's bottom margin, inside the gap that
                    // getItemOffsets reserved.
                    val top = child.bottom + params.bottomMargin
                    val bottom = top + this.intrinsicHeight
                    setBounds(left, top, right, bottom)
                    draw(c)
                }
            }
        }
    }

    private fun drawHorizontal(c: Canvas, parent: RecyclerView) {
        val top = parent.paddingTop
        val bottom = parent.height - parent.paddingBottom

        mDivider?.apply {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // Every child gets a divider at its right edge, spanning the padded height; unlike
                // the vertical case, no item is skipped.
                val left = child.right + params.rightMargin
                val right = left + this.intrinsicWidth
                setBounds(left, top, right, bottom)
                draw(c)
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        mDivider?.apply {
            if (mOrientation == VERTICAL_LIST) {
                // The offset is applied to every item, including those drawVertical leaves without
                // a divider, so those items still get an empty gap.
                outRect.set(0, 0, 0, this.intrinsicHeight)
            } else {
                outRect.set(0, 0, this.intrinsicWidth, 0)
            }
        }
    }

    companion object {
        const val HORIZONTAL_LIST = LinearLayout.HORIZONTAL
        const val VERTICAL_LIST = LinearLayout.VERTICAL

        private val ATTRS = intArrayOf(android.R.attr.listDivider)
    }
}

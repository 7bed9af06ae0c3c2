/*
 * Draws one divider below the list item at a single fixed adapter position, using the drawable
 * from the theme's android:listDivider attribute. getItemOffsets reserves the drawable's intrinsic
 * height under that item only. onDraw paints the drawable into that space, spanning the
 * RecyclerView's width minus its left and right padding.
 */
package nl.tortatia.android.adapters.decorators;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OneShotDividerDecorator extends RecyclerView.ItemDecoration {

	private static final int[] ATTRS = new int[]{
			android.R.attr.listDivider
	};

	private Drawable mDivider;
	private int mPosition;

	public OneShotDividerDecorator(Context context, int position) {
		final TypedArray a = context.obtainStyledAttributes(ATTRS);
		mDivider = a.getDrawable(0);
		// Recycling returns the TypedArray to the pool; the drawable already read from it stays in
		// mDivider.
		a.recycle();
		mPosition = position;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);

		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();

		// The divider is drawn under the attached view that shows the item at this position, the
		// one getItemOffsets reserved room for. If that item's view is not attached, nothing is
		// drawn.
		View child = parent.getLayoutManager().findViewByPosition(mPosition);
		if (child == null) {
			return;
		}
		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
		// Example: a child bottom of 300 with bottomMargin 8 and divider height 2 gives a band
		// from 308 to 310, inside the inset getItemOffsets added.
		int top = child.getBottom() + params.bottomMargin;
		int bottom = top + mDivider.getIntrinsicHeight();

		mDivider.setBounds(left, top, right, bottom);
		mDivider.draw(c);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		if (parent.getChildAdapterPosition(view) == mPosition) {
			// Only the bottom inset is set; every other item keeps the offsets from super.
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		}
	}
}

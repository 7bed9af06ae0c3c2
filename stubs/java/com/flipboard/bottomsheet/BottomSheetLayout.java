// Replacement of the Flipboard bottomsheet library (com.flipboard.bottomsheet) for this app: a
// FrameLayout around the screen's content that shows a sheet view at its bottom, over a dimmed
// content, and dismisses it again (also on a tap on the dimmed content).
package com.flipboard.bottomsheet;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class BottomSheetLayout extends FrameLayout {

    private View dim;
    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows {@code sheetView} at the bottom over the content, in place of a sheet already shown. */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        dim = new View(getContext());
        dim.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        dim.setOnClickListener(v -> dismissSheet());
        addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        if (sheetView.getLayoutParams() != null) lp.height = sheetView.getLayoutParams().height;
        if (sheetView.getBackground() == null) sheetView.setBackgroundColor(Color.WHITE);
        sheetView.setClickable(true); // a tap on the sheet itself does not reach the dimmed content
        this.sheetView = sheetView;
        addView(sheetView, lp);
    }

    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            removeView(dim);
            sheetView = null;
            dim = null;
        }
    }
}

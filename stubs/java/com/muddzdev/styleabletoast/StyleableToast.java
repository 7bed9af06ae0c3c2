// Replacement of the StyleableToast library (com.muddzdev.styleabletoast) for this app: a toast whose
// text colour and background colour come from a style (android:textColor, android:colorBackground).
package com.muddzdev.styleabletoast;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

public class StyleableToast {

    // obtainStyledAttributes wants the attributes in ascending order of their ids
    private static final int[] ATTRS = {android.R.attr.colorBackground, android.R.attr.textColor};

    private final Toast toast;

    private StyleableToast(Toast toast) {
        this.toast = toast;
    }

    public static StyleableToast makeText(Context context, String text, int styleResId) {
        // Only the style's background and text colours are read here, falling back to dark grey
        // and white; the library's other style settings, such as radius and font, have no effect.
        TypedArray a = context.obtainStyledAttributes(styleResId, ATTRS);
        int background = a.getColor(0, Color.DKGRAY);
        int textColor = a.getColor(1, Color.WHITE);
        a.recycle();

        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(background);
        shape.setCornerRadius(24 * density);

        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setBackground(shape);
        int padH = (int) (24 * density), padV = (int) (12 * density);
        view.setPadding(padH, padV, padH, padV);

        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setView(view);
        return new StyleableToast(toast);
    }

    public void show() {
        toast.show();
    }
}

/*
 * Binds the optional bottomSheet field of BaseToolbarActivity from the given root, which defaults
 * to the window's decor view, and clears it on unbind. Subclass bindings call this constructor
 * first and its unbind last.
 */
package nl.tortatia.android.activities;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.flipboard.bottomsheet.BottomSheetLayout;

import nl.tortatia.android.R;

public class BaseToolbarActivity_ViewBinding implements Unbinder {
    private BaseToolbarActivity target;

    @UiThread
    public BaseToolbarActivity_ViewBinding(BaseToolbarActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BaseToolbarActivity_ViewBinding(BaseToolbarActivity target, View source) {
        this.target = target;

        // An optional lookup returns null when the layout has no R.id.bottomSheet, so code using
        // bottomSheet must allow null.
        target.bottomSheet = Utils.findOptionalViewAsType(source, R.id.bottomSheet, "field 'bottomSheet'", BottomSheetLayout.class);
    }

    @Override
    public void unbind() {
        BaseToolbarActivity target = this.target;
        // This allows a single unbind, because a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.bottomSheet = null;
    }
}

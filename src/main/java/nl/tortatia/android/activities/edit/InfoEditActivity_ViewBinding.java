/*
 * Connects InfoEditActivity to its layout. The constructor finds the text field and send button
 * under the given root view and routes button clicks to the activity's onClick. unbind later
 * clears those references and the listener. The one-argument constructor uses the activity
 * window's decor view as the root.
 */
package nl.tortatia.android.activities.edit;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class InfoEditActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
    private InfoEditActivity target;

    private View fabSendView;

    public InfoEditActivity_ViewBinding(InfoEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public InfoEditActivity_ViewBinding(final InfoEditActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.mInfoEditText = Utils.findRequiredViewAsType(source, R.id.infoEditText, "field 'mInfoEditText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.fab_send, "method 'onClick'");
        fabSendView = view;
        // A debouncing listener is used, so rapid repeat taps do not trigger validation several
        // times over.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        InfoEditActivity target = this.target;
        // target doubles as the bound flag, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mInfoEditText = null;

        fabSendView.setOnClickListener(null);
        fabSendView = null;

        super.unbind();
    }
}

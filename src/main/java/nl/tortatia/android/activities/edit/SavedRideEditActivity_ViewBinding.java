/*
 * Binds SavedRideEditActivity's name, from, to, distance and drive-type views from a root view,
 * and routes debounced send-button clicks to onClick. The one-argument form uses the window's
 * decor view as the root. Each lookup throws if its id is missing or the view has the wrong type,
 * so the layout must contain all six views. unbind clears every field and the listener, and it
 * refuses a second call.
 */
package nl.tortatia.android.activities.edit;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;
import nl.tortatia.android.widget.AutocompleteClearableTextView;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class SavedRideEditActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
    private SavedRideEditActivity target;

    private View fabSendView;

    public SavedRideEditActivity_ViewBinding(SavedRideEditActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SavedRideEditActivity_ViewBinding(final SavedRideEditActivity target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // The description string names the field or method in the error raised when a lookup
        // fails.
        target.mName = Utils.findRequiredViewAsType(source, R.id.name_edit, "field 'mName'", EditText.class);
        target.mFrom = Utils.findRequiredViewAsType(source, R.id.from_edit, "field 'mFrom'", AutocompleteClearableTextView.class);
        target.mTo = Utils.findRequiredViewAsType(source, R.id.to_edit, "field 'mTo'", AutocompleteClearableTextView.class);
        target.mDistance = Utils.findRequiredViewAsType(source, R.id.distance_edit, "field 'mDistance'", EditText.class);
        target.scDriveTypes = Utils.findRequiredViewAsType(source, R.id.scDriveTypes, "field 'scDriveTypes'", SegmentedControl.class);
        view = Utils.findRequiredView(source, R.id.fab_send, "method 'onClick'");
        fabSendView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind() {
        SavedRideEditActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mFrom = null;
        target.mTo = null;
        target.mDistance = null;
        target.scDriveTypes = null;

        // Clearing the listener releases the anonymous class that captures the activity.
        fabSendView.setOnClickListener(null);
        fabSendView = null;

        super.unbind();
    }
}

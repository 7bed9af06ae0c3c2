/*
 * Sets SavedLocationsActivity's recycler view field from a root view as a required lookup and
 * nulls it in unbind; a second unbind throws because target is already cleared.
 */
package nl.tortatia.android.activities.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class SavedLocationsActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
	private SavedLocationsActivity target;

	public SavedLocationsActivity_ViewBinding(SavedLocationsActivity target) {
		// The decor view is used as the root, so the content view must already be set when this
		// runs.
		this(target, target.getWindow().getDecorView());
	}

	public SavedLocationsActivity_ViewBinding(SavedLocationsActivity target,
		View source) {
		super(target, source);

		this.target = target;

		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		SavedLocationsActivity target = this.target;
		// The null target shows the bindings are gone, so a repeated unbind fails here before
		// touching the activity.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerView = null;

		super.unbind();
	}
}

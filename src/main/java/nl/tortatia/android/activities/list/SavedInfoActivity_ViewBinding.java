/*
 * Attaches SavedInfoActivity's list, empty-state container, empty message and add button fields to
 * views under a root view, and nulls them in unbind. All four are required lookups, so the layout
 * the activity inflates must contain each id, or binding fails with an error naming the field. A
 * second unbind throws.
 */
package nl.tortatia.android.activities.list;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class SavedInfoActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
	private SavedInfoActivity target;

	public SavedInfoActivity_ViewBinding(SavedInfoActivity target) {
		// The decor view is used as the root, so the content view must already be set.
		this(target, target.getWindow().getDecorView());
	}

	public SavedInfoActivity_ViewBinding(SavedInfoActivity target, View source) {
		super(target, source);

		this.target = target;

		target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
		target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
		target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
		target.btnAddFirstRide = Utils.findRequiredViewAsType(source, R.id.btn_add_first_ride, "field 'btnAddFirstRide'", Button.class);

	}

	@Override
	public void unbind() {
		SavedInfoActivity target = this.target;
		// target marks whether binding is live; it is cleared before the fields so a repeated
		// unbind is caught here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mRecyclerView = null;
		target.llEmpty = null;
		target.tvEmpty = null;
		target.btnAddFirstRide = null;

		super.unbind();
	}
}

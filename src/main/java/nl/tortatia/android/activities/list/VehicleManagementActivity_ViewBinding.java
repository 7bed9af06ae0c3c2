/*
 * Connects VehicleManagementActivity's mRecyclerView to the R.id.recyclerView view on construction
 * and clears that field on unbind. The base toolbar binding handles its own views through the
 * super calls.
 */
package nl.tortatia.android.activities.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class VehicleManagementActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private VehicleManagementActivity target;

  public VehicleManagementActivity_ViewBinding(VehicleManagementActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public VehicleManagementActivity_ViewBinding(VehicleManagementActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VehicleManagementActivity target = this.target;
    // The first unbind nulls target, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}

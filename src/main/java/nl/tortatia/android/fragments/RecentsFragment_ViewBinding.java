/*
 * Connects the three empty-state fields of RecentsFragment to their views after the parent
 * LocationsFragment binding has run, and clears them again on unbind before unbinding the parent.
 */
package nl.tortatia.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class RecentsFragment_ViewBinding extends LocationsFragment_ViewBinding {
  private RecentsFragment target;

  public RecentsFragment_ViewBinding(RecentsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the view with that id is missing or is of another type.
    target.llEmpty = Utils.findRequiredViewAsType(source, R.id.llEmpty, "field 'llEmpty'", LinearLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    target.btnAddFirstRide = Utils.findRequiredViewAsType(source, R.id.btnAddFirstRide, "field 'btnAddFirstRide'", Button.class);
  }

  @Override
  public void unbind() {
    RecentsFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llEmpty = null;
    target.tvEmpty = null;
    target.btnAddFirstRide = null;

    super.unbind();
  }
}

/*
 * Binds and unbinds the text view of a LocationListAdapter row holder: the constructor finds the
 * required text1 view in the row and stores it on the holder, and unbind clears that field again.
 */
package nl.tortatia.android.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LocationListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LocationListAdapter.ViewHolder target;

  public LocationListAdapter$ViewHolder_ViewBinding(LocationListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
  }

  @Override
  public void unbind() {
    LocationListAdapter.ViewHolder target = this.target;
    // Unbind works only once per binding, because the first call nulls the target and a second
    // call then throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
  }
}

/*
 * Ties the route dialog's editable field and description view to the views with matching ids in
 * the inflated layout, and nulls them again on unbind. A missing view or a view of the wrong type
 * makes the lookup fail. After the first unbind the target is cleared, so a second unbind throws.
 */
package nl.tortatia.android.dialogfragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class RouteEditDialogFragment_ViewBinding implements Unbinder {
  private RouteEditDialogFragment target;

  @UiThread
  public RouteEditDialogFragment_ViewBinding(RouteEditDialogFragment target, View source) {
    this.target = target;

    target.mInput = Utils.findRequiredViewAsType(source, R.id.input, "field 'mInput'", EditText.class);
    target.mDesc = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDesc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RouteEditDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInput = null;
    target.mDesc = null;
  }
}

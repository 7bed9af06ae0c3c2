/*
 * Binds and unbinds the views of a PreferencesListAdapter row holder. Both text views are required
 * and are looked up when the binding is made. unbind nulls all three fields, and a second call
 * throws.
 */
package nl.tortatia.android.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PreferencesListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PreferencesListAdapter.ViewHolder target;

  public PreferencesListAdapter$ViewHolder_ViewBinding(PreferencesListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.text1 = Utils.findRequiredViewAsType(source, android.R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, android.R.id.text2, "field 'text2'", TextView.class);
    // The checkbox is optional, so a row layout without it leaves the field null instead of
    // throwing. The adapter checks for that null when binding.
    target.checkBox = Utils.findOptionalViewAsType(source, android.R.id.checkbox, "field 'checkBox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    PreferencesListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text1 = null;
    target.text2 = null;
    target.checkBox = null;
  }
}

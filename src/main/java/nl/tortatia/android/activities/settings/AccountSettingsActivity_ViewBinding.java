/*
 * Binds AccountSettingsActivity's mUsernameEditText to R.id.usernameEditText on construction and
 * sets the field back to null on unbind.
 */
package nl.tortatia.android.activities.settings;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class AccountSettingsActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private AccountSettingsActivity target;

  public AccountSettingsActivity_ViewBinding(AccountSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AccountSettingsActivity_ViewBinding(AccountSettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not an EditText, so the
    // layout must contain an EditText with this id.
    target.mUsernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'mUsernameEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    AccountSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the field before super.unbind so the activity stops holding the view.
    target.mUsernameEditText = null;

    super.unbind();
  }
}

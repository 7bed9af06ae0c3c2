/*
 * Binds LoginActivity's two text fields and wires the login button and forgot-password view to its
 * shared onClick(View). The clicked view is passed on, so the activity can switch on its id. The
 * constructor fails if any required view is missing. unbind clears the fields, detaches both
 * listeners once, then unbinds the base toolbar binding.
 */
package nl.tortatia.android.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class LoginActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private LoginActivity target;

  private View loginButtonView;

  private View forgotPassView;

  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mUsernameEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'mUsernameEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.passwordEditText, "field 'mPasswordEditText'", EditText.class);
    // The login button has no field in the activity. Its view is kept here only so unbind can
    // detach the listener.
    view = Utils.findRequiredView(source, R.id.loginButton, "method 'onClick'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgotPass, "method 'onClick'");
    forgotPassView = view;
    // Uses the same debouncing wrapper as the login button. p0 is the clicked view, which onClick
    // uses to tell the two apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUsernameEditText = null;
    target.mPasswordEditText = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    forgotPassView.setOnClickListener(null);
    forgotPassView = null;

    super.unbind();
  }
}

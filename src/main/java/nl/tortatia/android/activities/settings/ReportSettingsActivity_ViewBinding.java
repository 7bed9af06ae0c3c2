/*
 * Binds ReportSettingsActivity's period spinner and email field and routes clicks on R.id.fab to
 * its onClick, which starts validation. unbind clears both fields and detaches the click listener,
 * then lets the base class release the toolbar views. A second unbind throws because the first one
 * nulls target.
 */
package nl.tortatia.android.activities.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class ReportSettingsActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private ReportSettingsActivity target;

  /**
   * The FAB view, kept so that unbind can remove its listener.
   */
  private View clickView;

  public ReportSettingsActivity_ViewBinding(ReportSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReportSettingsActivity_ViewBinding(final ReportSettingsActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mPeriodSpinner = Utils.findRequiredViewAsType(source, R.id.period_spinner, "field 'mPeriodSpinner'", Spinner.class);
    // Uses R.id.usernameEditText, the same id AccountSettingsActivity binds, so this layout must
    // define it as an EditText.
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.usernameEditText, "field 'mEmailEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.fab, "method 'onClick'");
    clickView = view;
    // Debounced, so a second tap that arrives before the first is handled does not start
    // validation again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReportSettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPeriodSpinner = null;
    target.mEmailEditText = null;

    // Detaching the listener releases the reference it holds to the activity.
    clickView.setOnClickListener(null);
    clickView = null;

    super.unbind();
  }
}

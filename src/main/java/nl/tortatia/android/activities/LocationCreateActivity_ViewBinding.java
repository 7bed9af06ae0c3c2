/*
 * Connects LocationCreateActivity's annotated fields to the views of its layout and sends
 * save-button clicks to its onClick method. The constructor looks up each view by id under the
 * given root, failing if a required view is missing or has the wrong type. It keeps the button
 * view so that unbind can detach its listener later. unbind clears the fields and listener once,
 * then unbinds the base toolbar binding.
 */
package nl.tortatia.android.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class LocationCreateActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private LocationCreateActivity target;

  private View saveButtonView;

  public LocationCreateActivity_ViewBinding(LocationCreateActivity target) {
    // Without an explicit root, the window's decor view is searched, so the activity's layout must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LocationCreateActivity_ViewBinding(final LocationCreateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.locationnameEditText = Utils.findRequiredViewAsType(source, R.id.locationnameEditText, "field 'locationnameEditText'", EditText.class);
    target.addressEditText = Utils.findRequiredViewAsType(source, R.id.addressEditText, "field 'addressEditText'", EditText.class);
    target.housenumberEditText = Utils.findRequiredViewAsType(source, R.id.housenumberEditText, "field 'housenumberEditText'", EditText.class);
    target.postcodeEditText = Utils.findRequiredViewAsType(source, R.id.postcodeEditText, "field 'postcodeEditText'", EditText.class);
    target.cityEditText = Utils.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", EditText.class);
    target.countryEditText = Utils.findRequiredViewAsType(source, R.id.countryEditText, "field 'countryEditText'", EditText.class);
    // Looked up as a plain View first, so the same reference serves both the field cast and the
    // click listener.
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onClick'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    // The debouncing listener ignores repeat clicks that arrive before the first is handled, so a
    // fast double tap starts one validation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    LocationCreateActivity target = this.target;
    // A second unbind call throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locationnameEditText = null;
    target.addressEditText = null;
    target.housenumberEditText = null;
    target.postcodeEditText = null;
    target.cityEditText = null;
    target.countryEditText = null;
    target.saveButton = null;

    // Detaching the listener drops its reference to the activity.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;

    super.unbind();
  }
}

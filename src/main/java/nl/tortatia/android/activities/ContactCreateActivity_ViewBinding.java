/*
 * Binds ContactCreateActivity's three input fields and its two buttons to their views in the
 * layout, and undoes all of it in unbind. Both buttons go to the activity's single onClick method,
 * which tells them apart by view id.
 */
package nl.tortatia.android.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.widget.AutocompleteClearableTextView;

public class ContactCreateActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private ContactCreateActivity target;

  private View locButtonView;

  private View validateButtonView;

  public ContactCreateActivity_ViewBinding(ContactCreateActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  public ContactCreateActivity_ViewBinding(final ContactCreateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // These required-view lookups fail when an id is missing or has the wrong type, so the
    // activity never gets a null field.
    target.etContactName = Utils.findRequiredViewAsType(source, R.id.et_location_name, "field 'etContactName'", EditText.class);
    target.etExtraInfo = Utils.findRequiredViewAsType(source, R.id.et_extra_info, "field 'etExtraInfo'", EditText.class);
    target.etAddress = Utils.findRequiredViewAsType(source, R.id.et_address, "field 'etAddress'", AutocompleteClearableTextView.class);
    view = Utils.findRequiredView(source, R.id.loc_button, "method 'onClick'");
    locButtonView = view;
    // Debouncing listeners forward each tap to onClick and hold back rapid repeated taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.validate_button, "method 'onClick'");
    validateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ContactCreateActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etContactName = null;
    target.etExtraInfo = null;
    target.etAddress = null;

    // The listeners are removed so the views no longer refer back to the activity; then the parent
    // bindings are released.
    locButtonView.setOnClickListener(null);
    locButtonView = null;
    validateButtonView.setOnClickListener(null);
    validateButtonView = null;

    super.unbind();
  }
}

package nl.tortatia.android.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

/**
 * Wires the info screen's website button to InfoActivity.onClick through a debouncing click
 * listener, and removes that listener in unbind. Only this one view is bound, and the lookup fails
 * if the layout has no view with that id.
 */
public class InfoActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private InfoActivity target;

  private View websiteButtonView;

  public InfoActivity_ViewBinding(InfoActivity target) {
    // The decor view is the root for the lookup, so the whole window layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.website_button, "method 'onClick'");
    websiteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    // Unbinding twice throws IllegalStateException, because the target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener releases the view's reference to the activity before the parent
    // bindings are cleared.
    websiteButtonView.setOnClickListener(null);
    websiteButtonView = null;

    super.unbind();
  }
}

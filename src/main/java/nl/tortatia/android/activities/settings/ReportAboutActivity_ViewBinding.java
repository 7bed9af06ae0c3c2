/*
 * Hooks R.id.website_button to ReportAboutActivity.onClick through a debouncing listener and keeps
 * the button view so that unbind can remove the listener again.
 */
package nl.tortatia.android.activities.settings;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class ReportAboutActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
  private ReportAboutActivity target;

  /**
   * Held only so that unbind can detach the click listener.
   */
  private View websiteButtonView;

  public ReportAboutActivity_ViewBinding(ReportAboutActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReportAboutActivity_ViewBinding(final ReportAboutActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.website_button, "method 'onClick'");
    websiteButtonView = view;
    // DebouncingOnClickListener drops a repeated click that arrives before the first one is
    // handled, so a quick double tap opens the page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    ReportAboutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listener drops its reference to the activity.
    websiteButtonView.setOnClickListener(null);
    websiteButtonView = null;

    super.unbind();
  }
}

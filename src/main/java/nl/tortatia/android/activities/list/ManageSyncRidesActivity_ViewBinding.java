/*
 * Connects ManageSyncRidesActivity's annotated view fields to views found under a root view, and
 * nulls them again in unbind. tv_title is looked up as required, while the tab layout, pager and
 * renewal button are optional and stay null when absent. That lets one binding serve both the tab
 * layout and the expired-license layout. Only the first unbind succeeds; a second call throws.
 */
package nl.tortatia.android.activities.list;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity_ViewBinding;

public class ManageSyncRidesActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
	private ManageSyncRidesActivity target;

	public ManageSyncRidesActivity_ViewBinding(ManageSyncRidesActivity target) {
		// Uses the window's decor view as the root, so the content view must already be set when
		// this runs.
		this(target, target.getWindow().getDecorView());
	}

	public ManageSyncRidesActivity_ViewBinding(ManageSyncRidesActivity target,
		View source) {
		super(target, source);

		this.target = target;

		target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
		target.tabLayout = Utils.findOptionalViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
		target.viewPager = Utils.findOptionalViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);

		target.btnRenewal = Utils.findOptionalViewAsType(source, R.id.btn_renewal, "field 'btnRenewal'", Button.class);
	}

	@Override
	public void unbind() {
		ManageSyncRidesActivity target = this.target;
		// target doubles as the bound marker; clearing it first makes a repeated unbind throw
		// instead of passing silently.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvTitle = null;
		target.tabLayout = null;
		target.viewPager = null;

		target.btnRenewal = null;

		super.unbind();
	}
}

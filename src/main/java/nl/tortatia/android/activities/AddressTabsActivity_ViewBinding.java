/*
 * Wires the AddressTabsActivity view fields for ButterKnife. The base binding runs first and binds
 * the bottom sheet. Then the tab layout and view pager are looked up under the given root and
 * stored on the activity. The one-argument constructor uses the window's decor view as that root.
 * unbind clears these fields and then delegates to the base, and it can run only once.
 */
package nl.tortatia.android.activities;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import nl.tortatia.android.R;

public class AddressTabsActivity_ViewBinding extends BaseToolbarActivity_ViewBinding {
    private AddressTabsActivity target;

    @UiThread
    public AddressTabsActivity_ViewBinding(AddressTabsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddressTabsActivity_ViewBinding(AddressTabsActivity target, View source) {
        super(target, source);

        this.target = target;

        // A required lookup throws if the id is absent or the view is of another type, and the
        // message names the field.
        target.addressTabLayout = Utils.findRequiredViewAsType(source, R.id.address_tab_layout, "field 'addressTabLayout'", TabLayout.class);
        target.addressViewPager = Utils.findRequiredViewAsType(source, R.id.address_view_pager, "field 'addressViewPager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        AddressTabsActivity target = this.target;
        // A second unbind throws, because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.addressTabLayout = null;
        target.addressViewPager = null;
        // The base unbind then clears bottomSheet and its own target.
        super.unbind();
    }
}

/*
 * Fills PhoneContactsFragment's recycler view field from the inflated view by id;
 * findRequiredViewAsType throws if the view is missing or of the wrong type. unbind clears the
 * field and can run only once, since a second call finds target null and throws
 * IllegalStateException.
 */
package nl.tortatia.android.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class PhoneContactsFragment_ViewBinding implements Unbinder {
    private PhoneContactsFragment target;

    public PhoneContactsFragment_ViewBinding(PhoneContactsFragment target, View source) {
        this.target = target;

        target.phoneContactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.phone_contacts_recycler_view, "field 'phoneContactsRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PhoneContactsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneContactsRecyclerView = null;
    }
}

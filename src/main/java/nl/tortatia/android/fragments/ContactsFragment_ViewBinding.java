/*
 * Fills ContactsFragment's four view fields from the inflated view by resource id, and clears them
 * again in unbind. findRequiredViewAsType throws if an id is missing from the layout or the view
 * has the wrong type. unbind works once; a second call throws IllegalStateException because target
 * is already null.
 */
package nl.tortatia.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class ContactsFragment_ViewBinding implements Unbinder {
    private ContactsFragment target;

    public ContactsFragment_ViewBinding(ContactsFragment target, View source) {
        this.target = target;

        target.contactsRecyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_recycler_view, "field 'contactsRecyclerView'", RecyclerView.class);
        target.llEmpty = Utils.findRequiredViewAsType(source, R.id.ll_empty, "field 'llEmpty'", LinearLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
        target.btnAddFirstRide = Utils.findRequiredViewAsType(source, R.id.btn_add_first_ride, "field 'btnAddFirstRide'", Button.class);
    }

    @Override
    public void unbind() {
        ContactsFragment target = this.target;
        // target is set to null before the fields are cleared, so any later call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactsRecyclerView = null;
        target.llEmpty = null;
        target.tvEmpty = null;
        target.btnAddFirstRide = null;
    }
}

/*
 * Fills LocationsFragment's recycler view field from the inflated view by id;
 * findRequiredViewAsType throws if the view is missing or of the wrong type. unbind clears the
 * field and throws IllegalStateException if it is called a second time.
 */
package nl.tortatia.android.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.tortatia.android.R;

public class LocationsFragment_ViewBinding implements Unbinder {
    private LocationsFragment target;

    public LocationsFragment_ViewBinding(LocationsFragment target, View source) {
        this.target = target;

        target.locationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.locations_recycler_view, "field 'locationsRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        LocationsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.locationsRecyclerView = null;
    }
}

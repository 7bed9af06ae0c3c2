/*
 * Shows locations by name in swipeable rows, each with a data area, a delete button and an edit
 * button. Each holder wires its three click handlers once, in its constructor. A tap on the data
 * area goes to the click listener, while delete and edit go to the change listener. Each handler
 * passes the item fetched through getItem at the holder's current position. Both listeners are
 * optional and can be set or replaced at any time, because the handlers read the fields only when
 * clicked.
 */
package nl.tortatia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.interfaces.OnItemChangeListener;
import nl.tortatia.android.adapters.interfaces.OnItemClickListener;
import nl.tortatia.android.content.models.Location;

public class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.ViewHolder> {

    protected Context context;
    /**
     * The list is kept by reference and this adapter never changes it. A caller that edits the
     * list must also notify the adapter, or rows and positions fall out of step.
     */
    protected List<Location> items;
    protected OnItemClickListener itemClickListener;
    protected OnItemChangeListener itemChangeListener;

    public LocationsAdapter(Context context, List<Location> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemChangeListener(OnItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list. The click handlers rule
     * out NO_POSITION before calling it.
     */
    public Location getItem(int position) {
        return items.get(position);
    }

    @Override
    public LocationsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it, because RecyclerView adds it to the parent
        // itself. The parent is still passed so the row's layout params are applied.
        View view = LayoutInflater.from(context).inflate(R.layout.row_location, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationsAdapter.ViewHolder holder, int position) {

        final Location location = items.get(position);
        // Only the name is bound per position. The buttons need no rebinding, because their
        // handlers look up the item at click time.
        holder.locationName.setText(location.name);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected RelativeLayout dataArea;
        protected TextView locationName;
        protected Button deleteButton;
        public ImageButton editButton;
        public SwipeLayout swipeView;

        /**
         * Handlers are set once per holder. They look up the item by its current adapter position
         * when clicked, so they stay correct after the holder is rebound to another row. Clicks
         * while the row is being removed or the list refreshed (NO_POSITION) are dropped.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            swipeView = itemView.findViewById(R.id.swipe_view);


            dataArea = itemView.findViewById(R.id.data_area);
            dataArea.setOnClickListener(view -> {
                if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(view, getItem(getAdapterPosition()));
                }
            });

            locationName = itemView.findViewById(R.id.location_name);
            deleteButton = itemView.findViewById(R.id.delete_button);
            editButton = itemView.findViewById(R.id.edit_button);

            // Delete and edit both report to itemChangeListener, split only by which callback is
            // called, so one listener handles both actions.
            deleteButton.setOnClickListener(view -> {
                if (itemChangeListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemChangeListener.onDeleteItemClicked(view, getItem(getAdapterPosition()));
                }
            });

            editButton.setOnClickListener(view -> {
                if (itemChangeListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemChangeListener.onChangeItemClicked(view, getItem(getAdapterPosition()));
                }
            });
        }
    }
}

/*
 * Lists contacts in swipe-layout rows with swiping turned off. One line shows the first name and
 * company, the other shows the last name, and a star reflects the favourite flag. A tap on the
 * data area goes to the click listener, and a tap on the star goes to the change listener's
 * onChangeItemClicked, each with the contact at the holder's current position. The handlers are
 * wired once per holder and read both listener fields at click time, so either listener can be set
 * or left null.
 */
package nl.tortatia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.interfaces.OnItemChangeListener;
import nl.tortatia.android.adapters.interfaces.OnItemClickListener;
import nl.tortatia.android.content.models.Contact;

public class RecentContactsAdapter extends RecyclerView.Adapter<RecentContactsAdapter.ViewHolder> {

    protected Context context;
    protected List<Contact> items;
    private OnItemClickListener itemClickListener;
    private OnItemChangeListener itemChangeListener;

    public RecentContactsAdapter(Context context, List<Contact> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemChangeListener(OnItemChangeListener itemChangeListener) {
        this.itemChangeListener = itemChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Contact getItem(int position) {
        return items.get(position);
    }

    @Override
    public RecentContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_location, parent, false);
        return new RecentContactsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecentContactsAdapter.ViewHolder holder, int position) {
        // Swiping is disabled on every bind, so no holder drawn by this adapter can be swiped.
        holder.swipeView.setSwipeEnabled(false);

        final Contact recentContact = items.get(position);

        // For example, first name "Sam" with company "North" gives "Sam (North)", while a null or
        // empty company gives just "Sam".
        if(recentContact.firstName != null && !recentContact.firstName.isEmpty()) {
            holder.locationName.setVisibility(View.VISIBLE);
            String str = "";
            str += recentContact.firstName;
            if(recentContact.company != null && !recentContact.company.isEmpty()) {
                str += " ("+recentContact.company+")";
            }
            holder.locationName.setText(str);
        }else{
            // Clears text left over from an earlier row, since holders are reused.
            holder.locationName.setText("");
        }

        // Only the value 1 selects the star. A value of 0, any other number or null leaves it
        // unselected.
        if(recentContact.isFavorite != null) {
            holder.starButton.setSelected(recentContact.isFavorite == 1);
        }else{
            holder.starButton.setSelected(false);
        }

        // The last name goes on the second line. When it is missing, that line is cleared so a
        // reused holder shows no stale text.
        if (recentContact.lastName != null && !recentContact.lastName.isEmpty()) {
            holder.tvLocation.setText(recentContact.lastName);
        }else{
            holder.tvLocation.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout dataArea;
        TextView locationName, tvLocation;
        ImageView starButton;
        SwipeLayout swipeView;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeView = itemView.findViewById(R.id.swipe_view);

            dataArea = itemView.findViewById(R.id.data_area);
            dataArea.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    int position = getAdapterPosition();
                    // The position is checked against the current list size. NO_POSITION is -1, so
                    // it fails the first test and the tap is dropped.
                    if(position >= 0 && position < getItemCount()) {
                        itemClickListener.onItemClicked(view, getItem(getAdapterPosition()));
                    }
                }
            });

            locationName = itemView.findViewById(R.id.location_name);
            tvLocation = itemView.findViewById(R.id.tv_location);
            starButton = itemView.findViewById(R.id.star_button);

            // The star only reports the tap and does not toggle its own selected state. Its state
            // changes only when the row is bound again.
            starButton.setOnClickListener(view -> {
                if (itemChangeListener != null) {
                    int position = getAdapterPosition();
                    if(position >= 0 && position < getItemCount()) {
                        itemChangeListener.onChangeItemClicked(view, getItem(getAdapterPosition()));
                    }
                }
            });
        }
    }
}

/*
 * Binds Contact models to row_location rows in a RecyclerView. Each of the holder's three click
 * targets checks two things: that its listener is set and that isBound() holds. It then fetches
 * the Contact at the current adapter position through getItem, so a tap reports the contact shown
 * at that moment. context and items are protected, so subclasses can reach them. items must not be
 * null, since getItemCount and getItem call it directly.
 */
package nl.tortatia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.interfaces.OnItemChangeListener;
import nl.tortatia.android.adapters.interfaces.OnItemClickListener;
import nl.tortatia.android.content.models.Contact;

/**
 * The favourite addresses on row_location: the name (with the company in brackets) above the
 * address. Row taps go to the click listener; the edit and delete buttons behind the swipe go to
 * the change listener.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    protected Context context;
    protected List<Contact> items;
    private OnItemClickListener itemClickListener;
    private OnItemChangeListener itemChangeListener;

    public ContactsAdapter(Context context, List<Contact> items) {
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
    public ContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with the adapter's own context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.row_location, parent, false);
        return new ContactsAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactsAdapter.ViewHolder holder, int position) {
        final Contact contact = items.get(position);

        // A null firstName becomes an empty string, so the company suffix can still be added. For
        // example, firstName "Office" with company "Sales" gives "Office (Sales)"; with a null or
        // empty company it stays "Office".
        String name = contact.firstName != null ? contact.firstName : "";
        if (contact.company != null && !contact.company.isEmpty()) {
            name += " (" + contact.company + ")";
        }
        holder.locationName.setText(name);
        // lastName fills the second text line under the name.
        holder.tvLocation.setText(contact.lastName);
        // Every row is drawn with the star selected, whatever the contact holds.
        holder.starButton.setSelected(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView locationName, tvLocation;
        ImageView starButton;

        public ViewHolder(View itemView) {
            super(itemView);
            locationName = itemView.findViewById(R.id.location_name);
            tvLocation = itemView.findViewById(R.id.tv_location);
            starButton = itemView.findViewById(R.id.star_button);

            // Taps count only on data_area; delete_button and edit_button go to the change
            // listener instead.
            itemView.findViewById(R.id.data_area).setOnClickListener(view -> {
                if (itemClickListener != null && isBound()) {
                    itemClickListener.onItemClicked(view, getItem(getAdapterPosition()));
                }
            });
            itemView.findViewById(R.id.delete_button).setOnClickListener(view -> {
                if (itemChangeListener != null && isBound()) {
                    itemChangeListener.onDeleteItemClicked(view, getItem(getAdapterPosition()));
                }
            });
            itemView.findViewById(R.id.edit_button).setOnClickListener(view -> {
                if (itemChangeListener != null && isBound()) {
                    itemChangeListener.onChangeItemClicked(view, getItem(getAdapterPosition()));
                }
            });
        }

        /**
         * False while the row is being moved or removed, when its position is NO_POSITION.
         */
        private boolean isBound() {
            return getAdapterPosition() != RecyclerView.NO_POSITION;
        }
    }
}

/*
 * Lists phone contacts in two-line rows, with the name on the first line and the address on the
 * second. A tap on a row is reported to an optional click listener together with the contact at
 * that row. The holder registers its click handler once, in its constructor, and looks up the
 * contact through getItem only when tapped. Because of this, reusing a holder for another row
 * needs no change to its handler.
 */
package nl.tortatia.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.adapters.interfaces.OnItemClickListener;
import nl.tortatia.android.fragments.PhoneContact;

public class PhoneContactsAdapter extends RecyclerView.Adapter<PhoneContactsAdapter.ViewHolder> {

    protected Context context;
    protected List<PhoneContact> items;
    private OnItemClickListener itemClickListener;

    /**
     * The parameter is typed as ArrayList, but it is stored by reference as a plain List. Later
     * edits to it show only after the adapter is notified.
     */
    public PhoneContactsAdapter(Context context, ArrayList<PhoneContact> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public PhoneContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_twoline_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhoneContactsAdapter.ViewHolder holder, int position) {

        final PhoneContact contact = items.get(position);
        // Despite its name, locationName shows the contact's name, and tvLocation shows its
        // address.
        holder.locationName.setText(contact.name);
        holder.tvLocation.setText(contact.address);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public PhoneContact getItem(int position) {
        return items.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        protected TextView locationName, tvLocation;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, and the item is fetched from the current adapter
            // position when the click happens; a click while it is NO_POSITION is dropped.
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClicked(view, getItem(getAdapterPosition()));
                }
            });

            // The two-line layout must provide the platform text1 and text2 ids. Otherwise these
            // lookups give null and setText fails when the row is bound.
            locationName = itemView.findViewById(android.R.id.text1);
            tvLocation = itemView.findViewById(android.R.id.text2);
        }
    }
}

/*
 * Shows a list of saved locations with one text row per item, and passes taps and long taps on a
 * row to optional listeners. Each holder gets its text view bound when it is created.
 * onBindViewHolder writes the item's location into that view. The click handlers look the item up
 * again in the shared item list, using the holder's current position. setItems swaps in a new list
 * and redraws every row.
 */
package nl.tortatia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.content.models.SavedLocation;

public class LocationListAdapter extends RecyclerView.Adapter {

	/**
	 * This list is read both by binding and by the click handlers. setItems replaces the reference
	 * and does not copy the list.
	 */
	private List<SavedLocation> mItems;

	private OnItemClickListener mItemClickListener;
	/**
	 * Long taps reuse the same listener interface as plain taps, but they are routed through a
	 * separate field.
	 */
	private OnItemClickListener mItemLongClickListener;

	public LocationListAdapter(List<SavedLocation> items) {
		mItems = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final SavedLocation item = mItems.get(position);
		viewHolder.text1.setText(item.location);
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public void setItems(List<SavedLocation> items) {
		mItems = items;
		// Every visible row is rebound from the new list, and the click handlers read it from then
		// on.
		notifyDataSetChanged();
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		@BindView(android.R.id.text1) TextView text1;

		View itemView;

		public ViewHolder(View itemView) {
			super(itemView);
			// text1 is filled through the binding class here, before onBindViewHolder can read it.
			ButterKnife.bind(this, itemView);

			this.itemView = itemView;
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The position is read at click time, so a recycled holder reports the row it
			// currently shows. A click while the list is replaced (NO_POSITION) is dropped.
			int position = getAdapterPosition();
			if (position == RecyclerView.NO_POSITION) return;
			final SavedLocation item = mItems.get(position);
			if (mItemClickListener != null) {
				mItemClickListener.onItemClick(itemView, item, position);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			int position = getAdapterPosition();
			// Returning true marks the long press as consumed even when it is dropped or no
			// listener is set, so releasing it does not also fire a normal click.
			if (position == RecyclerView.NO_POSITION) return true;
			final SavedLocation item = mItems.get(position);
			if (mItemLongClickListener != null) {
				mItemLongClickListener.onItemClick(itemView, item, position);
			}
			return true;
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemClickListener listener) {
		mItemLongClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, SavedLocation item, int position);
	}
}

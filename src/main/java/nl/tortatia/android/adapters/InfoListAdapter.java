/*
 * Binds SavedInfo texts to row_info rows. The row, its edit button and its delete button all send
 * clicks through dispatch. dispatch reads the holder's adapter position at click time and gives
 * the matching item and its position to the chosen listener, if one is set. setItems swaps the
 * list and redraws every row. mItems must not be null, since getItemCount calls size on it.
 */
package nl.tortatia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.content.models.SavedInfo;

/**
 * Rows of saved extra info texts, each with edit and delete buttons.
 */
public class InfoListAdapter extends RecyclerView.Adapter<InfoListAdapter.ViewHolder> {

	private List<SavedInfo> mItems;

	private OnItemClickListener mItemClickListener;
	private OnItemClickListener mDeleteClickListener;
	private OnItemClickListener mEditClickListener;

	public InfoListAdapter(List<SavedInfo> items) {
		mItems = items;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_info, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Only the text is bound; the buttons need no per-row state because dispatch looks the
		// item up on every click.
		holder.tvInfo.setText(mItems.get(position).info);
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	public void setItems(List<SavedInfo> items) {
		mItems = items;
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDeleteClickListener(OnItemClickListener listener) {
		mDeleteClickListener = listener;
	}

	public void setOnEditClickListener(OnItemClickListener listener) {
		mEditClickListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvInfo;

		public ViewHolder(View itemView) {
			super(itemView);
			tvInfo = itemView.findViewById(R.id.tvInfo);

			itemView.setOnClickListener(view -> dispatch(mItemClickListener));
			itemView.findViewById(R.id.btnEdit).setOnClickListener(view -> dispatch(mEditClickListener));
			itemView.findViewById(R.id.btnDelete).setOnClickListener(view -> dispatch(mDeleteClickListener));
		}

		/**
		 * Clicks while the row is being moved or removed (NO_POSITION) are dropped.
		 */
		private void dispatch(OnItemClickListener listener) {
			int position = getAdapterPosition();
			if (listener != null && position != RecyclerView.NO_POSITION) {
				// The item comes from the click-time position, so a list replaced through setItems
				// is used at once.
				listener.onItemClick(itemView, mItems.get(position), position);
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, SavedInfo item, int position);
	}
}

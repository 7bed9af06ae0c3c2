/*
 * Shows a list of preference items, each as a row with a title, an optional subtitle and, for some
 * items, a checkbox. getItemViewType chooses the multichoice or checkbox layout from each item,
 * and onCreateViewHolder inflates that layout. onBindViewHolder then fills the row from the item's
 * title, subtitle, clickable flag and value. A tap on a row is passed to the item's own onClick,
 * so the item, not the adapter, decides what happens.
 */
package nl.tortatia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.content.PrefItem;
import nl.tortatia.android.utils.StringUtils;

public class PreferencesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * These are the view type codes returned by getItemViewType and tested in onCreateViewHolder.
	 * Any value other than MULTI_CHOICE gets the checkbox layout.
	 */
	private final int CHECK_BOX = 0;
	private final int MULTI_CHOICE = 1;

	private List<PrefItem> mItems;

	public PreferencesListAdapter(List<PrefItem> items) {
		mItems = items;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType==MULTI_CHOICE) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preferences_multichoice_item, parent, false);
			return new ViewHolder(view);
		} else {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.preferences_checkbox_item, parent, false);
			return new ViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder viewHolder = (ViewHolder) holder;
		final PrefItem item = mItems.get(position);
		// The clickable flag is set on every bind, so a reused holder takes the flag of its new
		// item.
		viewHolder.itemView.setClickable(item.isClickable());
		viewHolder.text1.setText(item.getTitle());
		if (item.isSubTitleAvailable()) {
			// Multichoice items take their subtitle from getSubTitleMultiChoice, and all others
			// from getSubTitle. The text is parsed as HTML before it is shown.
			String subTitle = item.isMultiChoice()? item.getSubTitleMultiChoice() : item.getSubTitle();
			viewHolder.text2.setVisibility(View.VISIBLE);
			viewHolder.text2.setText(StringUtils.INSTANCE.fromHtml(subTitle));
		} else {
			// GONE collapses the subtitle line and also resets a reused holder that showed a
			// subtitle before.
			viewHolder.text2.setVisibility(View.GONE);
		}
		// The field is null when the inflated layout has no checkbox, since that binding is
		// optional.
		if (viewHolder.checkBox!=null) {
			// A Boolean default marks an on/off preference. The current value is then cast to
			// Boolean and unboxed, so it must be a non-null Boolean or this line throws.
			if (item.getDefaultValue() instanceof Boolean) {
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked((Boolean) item.getValue());
			} else {
				viewHolder.checkBox.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		if(mItems.get(position).isMultiChoice()) {
			return MULTI_CHOICE;
		}
		return CHECK_BOX;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		@BindView(android.R.id.text1) TextView text1;
		@BindView(android.R.id.text2) TextView text2;
		@Nullable @BindView(android.R.id.checkbox) CheckBox checkBox;

		View itemView;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);

			this.itemView = itemView;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			int position = getAdapterPosition();
			// A click while the list is redrawn or the holder detached (NO_POSITION) is dropped.
			if (position == RecyclerView.NO_POSITION) return;
			final PrefItem item = mItems.get(position);
			item.onClick();
		}
	}

}

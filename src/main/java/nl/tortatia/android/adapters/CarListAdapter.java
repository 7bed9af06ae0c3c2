/*
 * Binds Car models to row_car rows. Each ViewHolder wires its row, edit and delete views once, at
 * creation, to dispatch. dispatch looks up the car at the holder's current adapter position when
 * the click happens. Because of this, listeners set later and lists replaced through setItems take
 * effect without rebinding. mManage is fixed at construction and decides on each bind whether the
 * edit and delete buttons show.
 */
package nl.tortatia.android.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.content.models.Car;

/**
 * Rows of the user's cars, the current one marked. In manage mode each row also has edit and
 * delete buttons.
 */
public class CarListAdapter extends RecyclerView.Adapter<CarListAdapter.ViewHolder> {

	private List<Car> mItems;
	private final boolean mManage;

	private OnItemClickListener mItemClickListener;
	private OnItemClickListener mDeleteClickListener;
	private OnItemClickListener mEditClickListener;

	/**
	 * A null list shows no rows.
	 */
	public CarListAdapter(List<Car> items, boolean manage) {
		mItems = items;
		mManage = manage;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_car, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Car car = mItems.get(position);
		holder.tvPlate.setText(car.plate);
		holder.tvType.setText(car.type);
		// Each Car decides through the row's context whether it is the selected one. INVISIBLE
		// keeps the mark's space, so the rows line up.
		holder.ivSelected.setVisibility(car.isSelected(holder.itemView.getContext()) ? View.VISIBLE : View.INVISIBLE);
		// GONE removes the buttons outside manage mode, so they take no space and cannot be
		// tapped.
		holder.btnEdit.setVisibility(mManage ? View.VISIBLE : View.GONE);
		holder.btnDelete.setVisibility(mManage ? View.VISIBLE : View.GONE);
	}

	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	public void setItems(List<Car> items) {
		mItems = items;
		// Every row is redrawn, since no per-item change is worked out.
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setDeleteClickListener(OnItemClickListener listener) {
		mDeleteClickListener = listener;
	}

	public void setEditClickListener(OnItemClickListener listener) {
		mEditClickListener = listener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvPlate, tvType;
		ImageView ivSelected, btnEdit, btnDelete;

		public ViewHolder(View itemView) {
			super(itemView);
			tvPlate = itemView.findViewById(R.id.tvPlate);
			tvType = itemView.findViewById(R.id.tvType);
			ivSelected = itemView.findViewById(R.id.ivSelected);
			btnEdit = itemView.findViewById(R.id.btnEdit);
			btnDelete = itemView.findViewById(R.id.btnDelete);

			itemView.setOnClickListener(view -> dispatch(mItemClickListener));
			btnEdit.setOnClickListener(view -> dispatch(mEditClickListener));
			btnDelete.setOnClickListener(view -> dispatch(mDeleteClickListener));
		}

		/**
		 * Clicks while the row is being moved or removed (NO_POSITION) are dropped.
		 */
		private void dispatch(OnItemClickListener listener) {
			int position = getAdapterPosition();
			if (listener != null && position != RecyclerView.NO_POSITION) {
				// The car is read from mItems at click time, so it always comes from the list
				// given to the latest setItems.
				listener.onItemClick(itemView, mItems.get(position), position);
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View itemView, Car car, int pos);
	}
}

/*
 * Lists the current user's saved locations sorted by location, reloading them asynchronously on
 * each resume. A tap normally returns the location's id and text to the caller and finishes. After
 * a long press, a toolbar action mode is open and taps only move the selection. The callback and
 * both listeners share mActionMode, mSelectedView and mSelectedItem: a long press sets all three,
 * a tap replaces the selected pair, and closing the mode clears them. Delete and edit act on the
 * selected item.
 */
package nl.tortatia.android.activities.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.activities.edit.LocationEditActivity;
import nl.tortatia.android.adapters.LocationListAdapter;
import nl.tortatia.android.adapters.decorators.DividerItemDecoration;
import nl.tortatia.android.content.models.SavedLocation;
import nl.tortatia.android.utils.PrefUtils;

public class SavedLocationsActivity extends BaseToolbarActivity {

	/**
	 * Request code used by the one-argument startForResult; callers match it when the result comes
	 * back.
	 */
	public static final int SELECT = 2032;
	public static final String ID = "id";
	public static final String VALUE = "value";

	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;

	private List<SavedLocation> mItems;
	private LocationListAdapter mAdapter;

	/**
	 * Non-null exactly while the selection mode is showing; both click listeners branch on it.
	 */
	private ActionMode mActionMode;
	private View mSelectedView;
	private SavedLocation mSelectedItem;

	private LocationListAdapter.OnItemClickListener mItemClickListener = new LocationListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, SavedLocation item, int position) {
			// In selection mode a tap moves the highlight from the previous row to this one
			// instead of returning a result.
			if (mActionMode != null) {
				mSelectedView.setSelected(false);
				view.setSelected(true);
				mSelectedView = view;
				mSelectedItem = item;
				return;
			}
			final Intent result = new Intent();
			result.putExtra(ID, item.id);
			result.putExtra(VALUE, item.location);
			setResult(RESULT_OK, result);
			finish();
		}
	};

	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_list_edit, menu);
			actionMode.setTitle(R.string.location_selected);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			// Returning false tells the framework that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
			switch (menuItem.getItemId()) {
				case R.id.action_delete:
					// The entry is deleted from the local database with no sync step and leaves
					// the in-memory list at once. Finishing the mode then runs
					// onDestroyActionMode, which resets the selection.
					mSelectedItem.async().delete();
					mItems.remove(mSelectedItem);
					mAdapter.setItems(mItems);
					mActionMode.finish();
					break;
				case R.id.action_edit:
					// Edit leaves the mode open; the list refreshes through onResume when the
					// editor returns.
					LocationEditActivity.start(SavedLocationsActivity.this, mSelectedItem);
					break;
				default:
					// Unhandled menu items report false.
					return false;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			// The highlight is cleared before the references are dropped; all three fields reset
			// together so the next long press starts fresh.
			mSelectedView.setSelected(false);
			mActionMode = null;
			mSelectedView = null;
			mSelectedItem = null;
		}
	};

	private LocationListAdapter.OnItemClickListener mItemLongClickListener = new LocationListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, SavedLocation item, int position) {
			// A long press while the mode is already open is ignored; a normal tap changes the
			// selection instead.
			if (mActionMode != null) {
				return;
			}
			// The mode runs on the base class's toolbar, and its callback receives the delete and
			// edit clicks.
			mActionMode = getMToolbar().startActionMode(mActionModeCallback);
			view.setSelected(true);
			mSelectedView = view;
			mSelectedItem = item;
		}
	};

	public static void startForResult(Activity context) {
		final Intent intent = new Intent(context, SavedLocationsActivity.class);
		context.startActivityForResult(intent, SELECT);
	}

	public static void startForResult(Activity context, int requestCode) {
		final Intent intent = new Intent(context, SavedLocationsActivity.class);
		context.startActivityForResult(intent, requestCode);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_list);
		setHomeAsUpEnabled(true);
		setTitle(R.string.saved_locations);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter = new LocationListAdapter(new ArrayList<>());
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.shape_list_divider));

		mAdapter.setOnItemClickListener(mItemClickListener);
		mAdapter.setOnItemLongClickListener(mItemLongClickListener);
	}

	@Override protected void onResume() {
		super.onResume();
		// Unlike the saved info list, there is no synced filter here: every row for the userid (0
		// when unset) is shown, sorted ascending by location.
		new Select().from(SavedLocation.class)
			.orderBy(OrderBy.columns("location").ascending())
			.and(Condition.column("userId").eq(PrefUtils.get(this, "userid", 0)))
			.async()
			.queryList(new TransactionListenerAdapter<List<SavedLocation>>() {
				@Override public void onResultReceived(List<SavedLocation> results) {
					super.onResultReceived(results);
					mItems = results;
					mAdapter.setItems(results);
				}
			});
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// There is no break, so every item, action_add included, is also passed on to the
		// superclass.
		switch (item.getItemId()) {
			case R.id.action_add:
				LocationEditActivity.start(this);
		}
		return super.onOptionsItemSelected(item);
	}

}

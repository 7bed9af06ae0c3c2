/*
 * Lists the current user's saved info entries so one can be picked, edited or deleted. onResume
 * reloads the list asynchronously each time the screen comes to the front, sorted by info with
 * DELETED entries left out, and switches the empty view on or off. Tapping a row returns its id
 * and text to the caller and finishes. Deleting either removes the entry locally or marks it
 * DELETED and hands it to SyncManager. Add and edit open InfoEditActivity, and the next onResume
 * shows their changes.
 */
package nl.tortatia.android.activities.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import nl.tortatia.android.activities.edit.InfoEditActivity;
import nl.tortatia.android.adapters.InfoListAdapter;
import nl.tortatia.android.adapters.decorators.DividerItemDecoration;
import nl.tortatia.android.api.TortatiaAPI;
import nl.tortatia.android.api.SyncManager;
import nl.tortatia.android.content.models.SavedInfo;
import nl.tortatia.android.utils.PrefUtils;

public class SavedInfoActivity extends BaseToolbarActivity {

	/**
	 * Request code used by the one-argument startForResult; callers match it when the result comes
	 * back.
	 */
	public static final int SELECT = 2033;
	public static final String ID = "id";
	public static final String VALUE = "value";

	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	@BindView(R.id.ll_empty) LinearLayout llEmpty;
	@BindView(R.id.tv_empty) TextView tvEmpty;
	@BindView(R.id.btn_add_first_ride) Button btnAddFirstRide;
	private LinearLayoutManager mLayoutManager;

	/**
	 * Filled by the onResume query and shared with the delete listener, which removes entries from
	 * it and passes it back to the adapter.
	 */
	private List<SavedInfo> mItems;
	private InfoListAdapter mAdapter;

	private InfoListAdapter.OnItemClickListener mItemClickListener = new InfoListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, SavedInfo item, int position) {
			final Intent result = new Intent();
			result.putExtra(ID, item.id);
			result.putExtra(VALUE, item.info);
			setResult(RESULT_OK, result);
			finish();
		}
	};

	private InfoListAdapter.OnItemClickListener mDeleteClickListener = new InfoListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, SavedInfo item, int position) {
			// An entry whose synced state is NEW is deleted from the local database outright. Any
			// other entry is flagged DELETED and passed to SyncManager, and because the onResume
			// query skips DELETED rows, it stays hidden.
			if (item.synced == TortatiaAPI.Synced.NEW.ordinal()) {
				item.async().delete();
			} else {
				item.synced = TortatiaAPI.Synced.DELETED.ordinal();
				SyncManager.syncSavedInfo(SavedInfoActivity.this, item);
			}
			// The row leaves the in-memory list at once instead of waiting for a reload; when the
			// last one goes, the empty view appears.
			mItems.remove(item);
			mAdapter.setItems(mItems);
			if (mItems.isEmpty()) {
				showEmptyView();
			}
		}
	};

	private InfoListAdapter.OnItemClickListener mEditClickListener = new InfoListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, SavedInfo item, int position) {
			InfoEditActivity.start(SavedInfoActivity.this, item);
		}
	};

	public static void startForResult(Activity context) {
		final Intent intent = new Intent(context, SavedInfoActivity.class);
		context.startActivityForResult(intent, SELECT);
	}

	public static void startForResult(Activity context, int requestCode) {
		final Intent intent = new Intent(context, SavedInfoActivity.class);
		context.startActivityForResult(intent, requestCode);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_list);
		setHomeAsUpEnabled(true);
		setTitle(R.string.saved_info);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The adapter starts empty, and rows arrive only when the onResume query returns.
		mAdapter = new InfoListAdapter(new ArrayList<>());
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.shape_list_divider));

		mAdapter.setOnItemClickListener(mItemClickListener);
		mAdapter.setOnDeleteClickListener(mDeleteClickListener);
		mAdapter.setOnEditClickListener(mEditClickListener);
	}

	@Override protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on creation, so entries added or edited in
		// InfoEditActivity show up on return; userid defaults to 0 when unset.
		new Select().from(SavedInfo.class)
			.orderBy(OrderBy.columns("info").ascending())
			.and(Condition.column("userId").eq(PrefUtils.get(this, "userid", 0)))
			.and(Condition.column("synced").isNot(TortatiaAPI.Synced.DELETED.ordinal()))
			.async()
			.queryList(new TransactionListenerAdapter<List<SavedInfo>>() {
				@Override public void onResultReceived(List<SavedInfo> results) {
					super.onResultReceived(results);
					mItems = results;
					mAdapter.setItems(results);
					// Both branches are needed because the empty view may still be visible from an
					// earlier empty result.
					if (results.isEmpty()) {
						showEmptyView();
					} else {
						hideEmptyView();
					}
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
		// There is no break or default, so every item, action_add included, is also passed on to
		// the superclass.
		switch (item.getItemId()) {
			case R.id.action_add:
				InfoEditActivity.start(this);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Also sets the message text, so the shared list layout shows wording meant for saved info.
	 */
	public void showEmptyView() {
		llEmpty.setVisibility(View.VISIBLE);
		tvEmpty.setText(R.string.empty_extra_info);
	}

	public void hideEmptyView() {
		llEmpty.setVisibility(View.GONE);
	}

}

/*
 * Lists the current user's cars from the local database and lets the user pick one as the current
 * vehicle, delete it, edit it or add a new one. On creation the list gets an empty adapter and a
 * server fetch starts. When the server answers, SyncHelper merges its cars with the locally stored
 * ones and the list is reloaded from the database. Each resume also reloads from the database, so
 * changes made in VehicleEditActivity show up on return. The user id saved under "userid" in
 * PrefUtils scopes both the local queries and the API calls.
 */
package nl.tortatia.android.activities.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.muddzdev.styleabletoast.StyleableToast;
import com.raizlabs.android.dbflow.runtime.transaction.TransactionListenerAdapter;
import com.raizlabs.android.dbflow.sql.builder.Condition;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.List;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.activities.edit.VehicleEditActivity;
import nl.tortatia.android.adapters.CarListAdapter;
import nl.tortatia.android.adapters.decorators.DividerItemDecoration;
import nl.tortatia.android.api.SyncHelper;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.api.responses.CarResponse;
import nl.tortatia.android.content.models.Car;
import nl.tortatia.android.dialogfragments.LoadingDialogFragment;
import nl.tortatia.android.utils.NetworkUtils;
import nl.tortatia.android.utils.PrefUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleManagementActivity extends BaseToolbarActivity {

    @BindView(R.id.recyclerView)
	RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;
	private CarListAdapter mAdapter;
	/**
	 * Last list loaded from the database; it is null until the first local query returns, and the
	 * delete listener edits it in place before passing it back to the adapter.
	 */
	private List<Car> mCars;

	/**
	 * Launches this screen with no extras.
	 */
	public static void start(Context context) {
		context.startActivity(new Intent(context, VehicleManagementActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_list);

		setHomeAsUpEnabled(true);
		setTitle(R.string.default_vehicle);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		// The adapter starts empty; rows appear once fetchLocalVehicles delivers a result.
		mAdapter = new CarListAdapter(new ArrayList<>(), true);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addItemDecoration(
				new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
						R.drawable.shape_list_divider));

		mAdapter.setOnItemClickListener(mItemClickListener);
		mAdapter.setDeleteClickListener(deleteClickListener);
		mAdapter.setEditClickListener(editClickListener);

		// Only the network fetch starts here; the local load runs in onResume, which Android calls
		// after onCreate, so the list fills from the database even when offline.
		fetchVehiclesFromApi();
	}

	/**
	 * Queries the Car rows whose userId column equals userId through DBFlow's async query; the
	 * result replaces both mCars and the adapter's items, so a later call overwrites what an
	 * earlier one set.
	 */
	private void fetchLocalVehicles(long userId) {
        new Select()
                .from(Car.class)
                .where(Condition.column("userId").eq(userId))
                .async()
                .queryList(new TransactionListenerAdapter<List<Car>>() {
                    @Override
                    public void onResultReceived(List<Car> result) {
                        super.onResultReceived(result);

                        mCars = result;
                        mAdapter.setItems(result);
                    }
                });
    }

	@Override
	protected void onResume() {
		super.onResume();

		// Defaults to 0 when no user id was saved, so the query then matches only cars stored with
		// userId 0.
		long userid = PrefUtils.get(this, "userid", 0);
		fetchLocalVehicles(userid);
	}

	/**
	 * Does nothing without a connection; otherwise it shows the loading dialog and asks the server
	 * for the user's cars. After a response it loads the local cars for the same user so
	 * SyncHelper can compare both lists. Both the response path and the failure path dismiss the
	 * dialog.
	 */
	private void fetchVehiclesFromApi() {
		final long userid = PrefUtils.get(this, "userid", 0);

		if (NetworkUtils.isNetworkConnected(this)) {

			LoadingDialogFragment.show(getSupportFragmentManager());

			getApi().getService().getCarsForUser(userid)
					.enqueue(new Callback<ArrayList<CarResponse>>() {

						@Override
						public void onResponse(Call<ArrayList<CarResponse>> call,
											   Response<ArrayList<CarResponse>> response) {

							// Reading the database here gives the merge the stored state at
							// response time, whether or not fetchLocalVehicles has filled mCars
							// yet.
							new Select().from(Car.class).where(Condition.column("userId").eq(userid))
									.async().queryList(new TransactionListenerAdapter<List<Car>>() {
								@Override
								public void onResultReceived(List<Car> localCars) {
									super.onResultReceived(localCars);

									// A null body, as Retrofit gives for non-2xx responses, leaves
									// local data untouched and shows a warning toast instead.
									if (response.body() != null) {
										// merge the server's cars with the locally stored ones
										SyncHelper.INSTANCE.handleCarsSync(
												response.body(), localCars, userid);

										// Reloads from the database after the merge so the list
										// shows the synced rows.
										fetchLocalVehicles(userid);
									} else {
										StyleableToast.makeText(VehicleManagementActivity.this,
												getString(R.string.unknown_error), R.style.WarningToast).show();
									}
									LoadingDialogFragment.dismiss(getSupportFragmentManager());
								}
							});
						}

						@Override
						public void onFailure(Call<ArrayList<CarResponse>> call, Throwable t) {

							LoadingDialogFragment.dismiss(getSupportFragmentManager());
							StyleableToast.makeText(VehicleManagementActivity.this,
									getString(R.string.unknown_error), R.style.WarningToast).show();
						}
					});
		}
	}

	/**
	 * Tapping a row stores that car's id under the vehicle key from PrefUtils, making it the
	 * current vehicle, and then closes the screen.
	 */
	private CarListAdapter.OnItemClickListener mItemClickListener =
			(view, car, pos) ->  {
                PrefUtils.save(VehicleManagementActivity.this, PrefUtils.getVehicleKey(this),
                        car.id);
                finish();
            };

	/**
	 * Stops when there is no connection; otherwise it deletes the car from the database and from
	 * the server. Neither server callback acts on the result, so a failed server delete leaves the
	 * car removed locally only.
	 */
	private CarListAdapter.OnItemClickListener deleteClickListener =
			(view, car, pos) ->  {

                if (!NetworkUtils.isNetworkConnected(this, true)) {
                    return;
                }

				car.async().delete();
				getApi().getService().deleteCar(car.id).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> resp) {
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        // api call failed, vehicle has already been deleted locally
                    }
                });
				// Removes the car from the in-memory list so the adapter updates without waiting
				// for the async database delete.
				mCars.remove(car);

				// when the current car was deleted, the first remaining car becomes the current car
				if (car.isSelected(this) && mCars.size() > 0) {
					// Example: with cars A, B and C where B is current, deleting B leaves A and C,
					// and A's id is stored.
					PrefUtils.save(VehicleManagementActivity.this, PrefUtils.getVehicleKey(this),
							mCars.get(0).id);
				}

				mAdapter.setItems(mCars);
			};

	/**
	 * Editing also needs a connection; the tapped car is passed to VehicleEditActivity.
	 */
	private CarListAdapter.OnItemClickListener editClickListener =
			(view, car, pos) ->  {

                if (!NetworkUtils.isNetworkConnected(this, true)) {
                    return;
                }

                VehicleEditActivity.Companion.start(this, car);
            };

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Without a connection this returns true and skips super, which consumes the click. With a
		// connection, VehicleEditActivity opens with no car and the item still goes to super.
		if (item.getItemId() == R.id.action_add) {

            if (!NetworkUtils.isNetworkConnected(this, true)) {
                return true;
            }

			startActivity(new Intent(this, VehicleEditActivity.class));
		}

		return super.onOptionsItemSelected(item);
	}

}

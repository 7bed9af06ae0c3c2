/*
 * Hosts a RideEditFragment to edit a ride passed as a parcelable extra, together with an optional
 * next ride. onCreate finds the fragment in the layout. After a 100 ms delay it hands the fragment
 * both rides, hides its navigation and return controls, and sets the title. Activity results are
 * forwarded to the fragment.
 */
package nl.tortatia.android.activities.edit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.content.models.Ride;
import nl.tortatia.android.fragments.RideEditFragment;

public class RideEditActivity extends BaseToolbarActivity {
    public static final String KEY_EXTRA_NEXT_RIDE = "next_ride_id";
    public static final String KEY_EXTRA_RIDE = "ride_id";
    public static final String KEY_EXTRA_UPDATED_RIDES = "key_extra_updated_rides";

    RideEditFragment mFragment;

    public static void start(Context context, Ride ride, Ride next) {
        Intent starter = new Intent(context, RideEditActivity.class);
        // The whole Ride is parcelled into the intent, not only its id. The next ride is added
        // only when it is non-null, so the fragment otherwise receives null for it.
        starter.putExtra(KEY_EXTRA_RIDE, ride);
        if (next != null)
            starter.putExtra(KEY_EXTRA_NEXT_RIDE, next);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_rideedit);
        setHomeAsUpEnabled(true);

        mFragment = (RideEditFragment) getSupportFragmentManager().findFragmentById(R.id.edit_fragment);

        // Posted to the handler of the thread running onCreate and run 100 ms later, so the
        // fragment is configured after onCreate has returned.
        new Handler().postDelayed(() -> {
            if (getIntent().getExtras() != null) {
                mFragment.setRideManually(
                        getIntent().getExtras().getParcelable(KEY_EXTRA_RIDE),
                        getIntent().getExtras().getParcelable(KEY_EXTRA_NEXT_RIDE),
                        false
                );
            }
            mFragment.setNavVisibility(View.GONE);
            mFragment.setReturnVisibility(View.GONE);

            setTitle(R.string.edit_ride);
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to the fragment after the base handling, whatever its request
        // code.
        mFragment.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Hosts the ride-management screen, choosing its layout from the stored license state. If the
 * license has expired, it shows a renewal layout whose buttons open the web renewal page or the
 * license screen. Otherwise it shows tabs backed by a ViewPager adapter that receives two change
 * listeners. The listeners only set flags: when the user later switches to a page, onPageSelected
 * clears the matching flag and re-runs that fragment's onResume so it reloads. Callers that start
 * it with ACTION_RIDE get the chosen ride back through activityResult.
 */
package nl.tortatia.android.activities.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import java.util.Date;

import nl.tortatia.android.Constants;
import nl.tortatia.android.R;
import nl.tortatia.android.activities.BaseToolbarActivity;
import nl.tortatia.android.activities.UserLicenseActivity;
import nl.tortatia.android.activities.WebActivity;
import nl.tortatia.android.adapters.ManageSyncRidesViewPagerAdapter;
import nl.tortatia.android.content.UserLicenseState;
import nl.tortatia.android.content.models.SavedRide;
import nl.tortatia.android.fragments.FavoriteRidesFragment;
import nl.tortatia.android.fragments.SavedRidesFragments;
import nl.tortatia.android.utils.Notifiable;
import nl.tortatia.android.utils.PrefUtils;

public class ManageSyncRidesActivity extends BaseToolbarActivity {


	@BindView(R.id.tab_layout) protected TabLayout tabLayout;
	@BindView(R.id.pager) protected ViewPager viewPager;
	@BindView (R.id.tv_title) protected TextView tvTitle;

	@BindView(R.id.btn_renewal) protected Button btnRenewal;

	/**
	 * Keys for the result extras written by activityResult; a caller reads the returned Intent
	 * with these same constants.
	 */
	public static final String DISTANCE = "distance";
	public static final String ID = "id";
	public static final String FROM = "from";
	public static final String TO = "to";
	public static final String TYPE = "type";


	/**
	 * Set by both startForResult variants and read into action in onCreate.
	 */
	public static final String ACTION_RIDE = "SELECT_RIDE";
	private String action;


	private ManageSyncRidesViewPagerAdapter adapter;

	/**
	 * Set by the listeners when a page's data changed, and consumed in onPageSelected, so only the
	 * next selection of that page triggers a refresh.
	 */
	private boolean notifyMyRides = false;
	private boolean notifyFavoriteRides = false;
	private boolean isLicenseExpired = false;

	public static void start(Context context) {
		Intent intent = new Intent(context, ManageSyncRidesActivity.class);
		context.startActivity(intent);
	}

	public static void startForResult(Activity context, int requestCode) {
		Intent intent = new Intent(context, ManageSyncRidesActivity.class);
		intent.setAction(ManageSyncRidesActivity.ACTION_RIDE);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * tab is a page index stored under the "tab" extra; onCreate selects it only when it is 0 or
	 * more, so 1 opens the second page while the default -1 keeps the first.
	 */
	public static void startForResult(Activity context, int requestCode, int tab) {
		Intent intent = new Intent(context, ManageSyncRidesActivity.class);
		intent.setAction(ManageSyncRidesActivity.ACTION_RIDE);
		intent.putExtra("tab", tab);
		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Passed to the adapter in onCreate; calling it only marks the favorites page as stale rather
	 * than refreshing it right away.
	 */
	private Notifiable favoriteRidesListener
		= () -> notifyFavoriteRides = true;

	private Notifiable myRidesListener
		= () -> notifyMyRides = true;

	@Override protected void onCreate(Bundle savedInstanceState) {
		// The check runs before super.onCreate because it decides which layout is inflated and so
		// which views get bound; tabLayout and viewPager are bound optionally and stay null in the
		// expired layout.
		isLicenseExpired = isUserLicenseExpired();
		if(isLicenseExpired) {
			super.onCreate(savedInstanceState, R.layout.layout_license_expired);
			btnRenewal.setOnClickListener(v -> {
				WebActivity.start(ManageSyncRidesActivity.this, Constants.INSTANCE.getLicenseRenewUrl(PrefUtils.get(this, "token", "")));
			});
			findViewById(R.id.btnRenewal).setOnClickListener(v -> startActivity(new Intent(this, UserLicenseActivity.class)));
		} else {
			super.onCreate(savedInstanceState, R.layout.activity_tabs);
			adapter = new ManageSyncRidesViewPagerAdapter(getSupportFragmentManager(), this, favoriteRidesListener, myRidesListener);
			viewPager.setAdapter(adapter);
			tabLayout.setupWithViewPager(viewPager);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					// The fragment type check means a flag is cleared only when its own page is
					// selected; with notifyMyRides true and the favorites page selected, nothing
					// happens.
					if (notifyMyRides && adapter.getItem(position) instanceof SavedRidesFragments) {
						notifyMyRides = false;
						adapter.getItem(position).onResume();
					}
					if (notifyFavoriteRides && adapter.getItem(position) instanceof FavoriteRidesFragment) {
						notifyFavoriteRides = false;
						adapter.getItem(position).onResume();
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});

			// action and the tab extra are read only in this branch, so action stays null when the
			// license has expired.
			action = getIntent().getAction();
			final int tab = getIntent().getIntExtra("tab", -1);
			if (tab > -1) {
				viewPager.setCurrentItem(tab);
			}
		}

		// Runs for both layouts, so each of them must contain tv_title, which the binding treats
		// as required.
		setHomeAsUpEnabled(true);
		tvTitle.setText(R.string.rides_management);
	}

	private boolean isUserLicenseExpired() {
		// With no stored expiration date the license counts as not expired and the tab screen is
		// shown; is_business_license defaults to false.
		Date expirationDate = PrefUtils.getDate(this, "expiration_date", null);
		boolean isBusiness = PrefUtils.get(this, "is_business_license", false);
		boolean licenseExpired = false;
		if(expirationDate != null) {
			// license state 3 means expired
			licenseExpired = UserLicenseState.INSTANCE.getLicenseState(expirationDate, isBusiness) == 3;
		}
		return licenseExpired;
	}

	/**
	 * Sends the picked ride back with RESULT_OK and closes the screen, carrying its five fields
	 * under ID, DISTANCE, FROM, TO and TYPE.
	 */
	public void activityResult(SavedRide ride) {
		Intent result = new Intent();

		result.putExtra(ID, ride.id);
		result.putExtra(DISTANCE, ride.distance);
		result.putExtra(FROM, ride.depLoc);
		result.putExtra(TO, ride.destLoc);
		result.putExtra(TYPE, ride.type);

		setResult(RESULT_OK, result);
		finish();
	}

}

/*
 * Connects the views of the ride edit form to fields of RideEditFragment. The constructor looks up
 * each view by id in the given root and stores it, and unbind sets the same fields back to null.
 * The form covers departure and destination inputs with their list, location, rides, info, deroute
 * and route buttons. It also covers date, drive type, distance and mileage with minus, plus and
 * add controls, and navigate and return switches with a return time. The constructor must run on
 * the inflated layout, and unbind must follow it exactly once.
 */
package nl.tortatia.android.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.tortatia.android.R;
import nl.tortatia.android.widget.AutocompleteClearableTextView;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

/**
 * Implements Unbinder directly, so unlike RecentsFragment_ViewBinding there is no parent binding
 * to construct or unbind.
 */
public final class RideEditFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the bindings as cleared.
   */
  private RideEditFragment target;

  /**
   * Each lookup throws if the id is missing from source or the view is not of the named class, so
   * the layout must contain every one of these views. The quoted string names the field in that
   * error message.
   */
  public RideEditFragment_ViewBinding(RideEditFragment target, View source) {
    this.target = target;

    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.save_button, "field 'mSaveButton'", Button.class);
    target.mDecListButton = Utils.findRequiredViewAsType(source, R.id.dec_list_button, "field 'mDecListButton'", ImageButton.class);
    target.mDestListButton = Utils.findRequiredViewAsType(source, R.id.dest_list_button, "field 'mDestListButton'", ImageButton.class);
    target.mDepLocButton = Utils.findRequiredViewAsType(source, R.id.dep_loc_button, "field 'mDepLocButton'", ImageButton.class);
    target.mDestLocButton = Utils.findRequiredViewAsType(source, R.id.dest_loc_button, "field 'mDestLocButton'", ImageButton.class);
    target.mRidesButton = Utils.findRequiredViewAsType(source, R.id.rides_button, "field 'mRidesButton'", ImageButton.class);
    target.mInfoButton = Utils.findRequiredViewAsType(source, R.id.info_button, "field 'mInfoButton'", ImageButton.class);
    target.mDerouteButton = Utils.findRequiredViewAsType(source, R.id.deroute_button, "field 'mDerouteButton'", ImageButton.class);
    target.ivDerouteValueSet = Utils.findRequiredViewAsType(source, R.id.ivDerouteValueSet, "field 'ivDerouteValueSet'", ImageView.class);
    target.mRouteButton = Utils.findRequiredViewAsType(source, R.id.route_button, "field 'mRouteButton'", ImageButton.class);
    target.ivRouteInfoExists = Utils.findRequiredViewAsType(source, R.id.ivRouteInfoExists, "field 'ivRouteInfoExists'", ImageView.class);
    // Both location inputs are the app's AutocompleteClearableTextView, so the layout must declare
    // that class under both ids.
    target.mDepLocation = Utils.findRequiredViewAsType(source, R.id.departure_loc, "field 'mDepLocation'", AutocompleteClearableTextView.class);
    target.mDestLocation = Utils.findRequiredViewAsType(source, R.id.destination_loc, "field 'mDestLocation'", AutocompleteClearableTextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.extra_info, "field 'mInfo'", EditText.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    // scDriveTypes comes from the segmented-control library rather than the platform widgets.
    target.scDriveTypes = Utils.findRequiredViewAsType(source, R.id.scDriveTypes, "field 'scDriveTypes'", SegmentedControl.class);
    target.mDistance = Utils.findRequiredViewAsType(source, R.id.distance, "field 'mDistance'", TextView.class);
    target.mTotaal = Utils.findRequiredViewAsType(source, R.id.totaal, "field 'mTotaal'", TextView.class);
    target.mMileage = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mMileage'", TextView.class);
    target.minMileage = Utils.findRequiredViewAsType(source, R.id.mileage_minus, "field 'minMileage'", TextView.class);
    target.plusMileage = Utils.findRequiredViewAsType(source, R.id.mileage_plus, "field 'plusMileage'", TextView.class);
    target.addMileage = Utils.findRequiredViewAsType(source, R.id.mileage_add, "field 'addMileage'", TextView.class);
    target.minDistance = Utils.findRequiredViewAsType(source, R.id.distance_minus, "field 'minDistance'", TextView.class);
    target.plusDistance = Utils.findRequiredViewAsType(source, R.id.distance_plus, "field 'plusDistance'", TextView.class);
    target.addDistance = Utils.findRequiredViewAsType(source, R.id.distance_add, "field 'addDistance'", TextView.class);
    target.tvNavTitle = Utils.findRequiredViewAsType(source, R.id.tvNavTitle, "field 'tvNavTitle'", TextView.class);
    // Both switches are AppCompat's SwitchCompat; a platform Switch under these ids would fail the
    // type check.
    target.swNavigate = Utils.findRequiredViewAsType(source, R.id.swNavigate, "field 'swNavigate'", SwitchCompat.class);
    target.tvReturnTitle = Utils.findRequiredViewAsType(source, R.id.tvReturnTitle, "field 'tvReturnTitle'", TextView.class);
    target.swReturn = Utils.findRequiredViewAsType(source, R.id.swReturn, "field 'swReturn'", SwitchCompat.class);
    target.etReturnTime = Utils.findRequiredViewAsType(source, R.id.etReturnTime, "field 'etReturnTime'", EditText.class);
  }

  /**
   * Nulls every bound field so the fragment no longer references these views.
   */
  @Override
  public void unbind() {
    RideEditFragment target = this.target;
    // Checking and clearing target first makes a repeated unbind fail at once instead of nulling
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollview = null;
    target.mSaveButton = null;
    target.mDecListButton = null;
    target.mDestListButton = null;
    target.mDepLocButton = null;
    target.mDestLocButton = null;
    target.mRidesButton = null;
    target.mInfoButton = null;
    target.mDerouteButton = null;
    target.ivDerouteValueSet = null;
    target.mRouteButton = null;
    target.ivRouteInfoExists = null;
    target.mDepLocation = null;
    target.mDestLocation = null;
    target.mInfo = null;
    target.mDate = null;
    target.scDriveTypes = null;
    target.mDistance = null;
    target.mTotaal = null;
    target.mMileage = null;
    target.minMileage = null;
    target.plusMileage = null;
    target.addMileage = null;
    target.minDistance = null;
    target.plusDistance = null;
    target.addDistance = null;
    target.tvNavTitle = null;
    target.swNavigate = null;
    target.tvReturnTitle = null;
    target.swReturn = null;
    target.etReturnTime = null;
  }
}

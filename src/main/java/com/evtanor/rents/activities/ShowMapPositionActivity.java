/*
 * Shows a single store, taken from the "Node" extra of the launching Intent, as a titled marker on
 * a map, and offers to open its location in the Google Maps app. onCreate sets up the map and
 * buttons before checking Play Services. onResume retries setUpMapIfNeeded, so the marker and
 * camera are set the first time the map object is available.
 */
package com.evtanor.rents.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evtanor.rents.R;
import com.evtanor.rents.models.StoreNode;

import java.util.Locale;

import org.tordemex.library.utils.UIUtils;

public class ShowMapPositionActivity extends FragmentActivity {
	private StoreNode mNode;
	private GoogleMap mMap;	

	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_map_position);
		// Throws if the Intent has no extras, so the store must be passed under "Node".
		mNode = (StoreNode) getIntent().getExtras().get("Node");
		setUpMapIfNeeded();
		setClickListeners();
		
		//Check Google Play Services availability		
		int status=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The check comes after setup, so the layout is already shown when the error dialog
		// appears.
		if (status!=ConnectionResult.SUCCESS){
		    int requestCode = 1122;
		    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status,
		          this, requestCode);
		    dialog.show();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// getMap can return null before the map is ready; retrying here adds the marker once it
		// is, and the mMap null check keeps it from being added twice.
		setUpMapIfNeeded();
	}
	
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
		    // Try to obtain the map from the SupportMapFragment.
			SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
		                        .findFragmentById(R.id.map));
		    mMap = mapFragment.getMap();
		    // Check if we were successful in obtaining the map.
		    if (mMap != null) {
		    	LatLng dest = new LatLng(mNode.getLatitude(), mNode.getLongitude());
		    	String destTitle = mNode.getDisplayedName(); 
		    	MarkerOptions destMarkerOption = new MarkerOptions().position(dest);
		    	destMarkerOption.title(destTitle);
		    	mMap.addMarker(destMarkerOption).showInfoWindow();
		    	// The first move centres the store at the current zoom, then a 2000 ms animation
		    	// zooms to level 12, so the view glides in on the store.
		    	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dest, mMap.getCameraPosition().zoom));	
		    	mMap.animateCamera( CameraUpdateFactory.newLatLngZoom(dest,12), 2000, null);		    	
		    }
		}
	}

	private void setClickListeners() {
		Button button = (Button) findViewById(R.id.ButtonLeft);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowMapPositionActivity.this.finish();
			}
		});
		
		button = (Button) findViewById(R.id.ButtonRight);
		final ShowMapPositionActivity activity = this;
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(activity);
	            builder.setTitle("Do you want to leave App to open Google Map?");
	            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Locale.ENGLISH keeps a dot as the decimal separator, so 52.5 formats as
						// 52.500000 in any device locale; each text field is URI-encoded so spaces
						// and commas in names cannot split the query.
						String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?f=q&source=s_q&hl=en&geocode=%f,%f&q=%s&ie=UTF8&hq=&hnear=%s,%s,%s,%s,%s&z=18",
								mNode.getLatitude(), mNode.getLongitude(), Uri.encode(mNode.getDisplayedName()),
								Uri.encode(mNode.getStreet()), Uri.encode(mNode.getCity()), Uri.encode(mNode.getProvince()),
								Uri.encode(mNode.getCountry()), Uri.encode(mNode.getPostalCode()));
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						// Targets the Maps app by class name; resolveActivity below keeps
						// startActivityForResult from running when that app is absent.
						intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
						if (getPackageManager().resolveActivity(intent, 0) != null) {
							startActivityForResult(intent, 0);
						}
						else {
							UIUtils.showAlertWithOkButton(activity, "Cannot open Google Map", null, null);
						}
					}
				});
	            builder.setNegativeButton("Cancel", null);
	            builder.show();					
			}
		});
		
	}
}

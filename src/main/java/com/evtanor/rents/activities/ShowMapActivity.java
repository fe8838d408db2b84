/*
 * Shows a route from the device's current position to a store, which arrives in the launching
 * Intent under the "Node" extra. The route appears as map markers with a red polyline and, on a
 * second tab, as a numbered list of turn instructions. onCreate checks Google Play Services, then
 * loadCurrentLocation shows a progress dialog and waits for the first location fix. That fix runs
 * setUpMapIfNeeded, setMapButton and loadDirections in that order on the UI thread. loadDirections
 * fetches and parses the directions JSON on a worker thread and posts the list adapter and
 * polyline back through mHandler, so mMap and mMapFragment must already be set when the results
 * arrive.
 */
package com.evtanor.rents.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.LocationDetector;
import com.evtanor.rents.models.LocationDetector.LocationResult;
import com.evtanor.rents.models.StoreNode;

import java.util.ArrayList;
import java.util.HashMap;

import org.tordemex.library.utils.GeneralUtils;
import org.tordemex.library.utils.HttpUtils;
import org.tordemex.library.utils.UIUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMapActivity extends FragmentActivity {
	/**
	 * Store to route to, read from the "Node" extra; it is only set when Play Services are
	 * available.
	 */
	private StoreNode mNode;
	/**
	 * Set to true by whichever location path runs first, so the map and directions are set up once
	 * even if the detector reports several fixes.
	 */
	private Boolean mGotLocation;
	/**
	 * Shown while the location and directions load; it is dismissed by the no-location path, by
	 * the directions UI update or by either catch block in loadDirections.
	 */
	private ProgressDialog mLoadingDlg;
	/**
	 * Kept so onResume can tell whether an error dialog is already on screen.
	 */
	private Dialog mErrorDialog;
	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;
	
	/**
	 * Latest fix from the detector, or null when no location could be requested; the right button
	 * and loadDirections read it.
	 */
	private Location mCurrentLocation;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the directions
	 * thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(); 

	
	@Override
	public void finish() {
		super.finish();
		// Applied after super.finish() so every exit, including the left button, slides the screen
		// out to the right.
		overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Check Google Play Services availability
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int status=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Without Play Services the layout is never set and no location is requested; only the
		// error dialog is shown.
		if (status!=ConnectionResult.SUCCESS){
		    int requestCode = 1122;
		    mErrorDialog = GooglePlayServicesUtil.getErrorDialog(status,
		          this, requestCode);
		    mErrorDialog.show();
		}
		else {
			setContentView(R.layout.activity_map);
			// Throws if the Intent carries no extras, so callers must put the store under "Node".
			mNode = (StoreNode) getIntent().getExtras().get("Node");
			mGotLocation = false;
			setClickListeners();

			// Must follow setContentView, because the location callback calls setMapButton and
			// setUpMapIfNeeded, which look up views and fragments by id.
			loadCurrentLocation();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		//Check Google Play Services availability
		int status=GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// The dialog onCreate shows is not shown a second time over itself.
		if (status!=ConnectionResult.SUCCESS && (mErrorDialog == null || !mErrorDialog.isShowing())){
		    int requestCode = 1122;
		    mErrorDialog = GooglePlayServicesUtil.getErrorDialog(status,
		          this, requestCode);
		    mErrorDialog.show();
		}
	}
	
	/**
	 * Starts location detection behind a progress dialog; the first fix, or the failure to start
	 * detection, decides how the map is set up.
	 */
	private void loadCurrentLocation() {
		mLoadingDlg = new ProgressDialog(this);
		mLoadingDlg.setMessage("Loading...");
		mLoadingDlg.show();

		LocationDetector.LocationResult locationResult = new LocationResult() {
			
			@Override
			public void gotLocation(Location location) {
				// Stored on every callback, so later fixes still update the start point used by
				// the right button, even though the map is only set up once.
				mCurrentLocation = location;
				
				if (!mGotLocation) {
					mGotLocation = true;

					// runOnUiThread runs the work directly when already on the UI thread and posts
					// it otherwise, so map and view calls always happen there.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {						
							//Got Location
							setUpMapIfNeeded();
							setMapButton();
							// Only this path loads directions, so the progress dialog stays up
							// until loadDirections dismisses it.
							loadDirections();
						}
					});	
				}
			}
		};
		
		LocationDetector detector = new LocationDetector();
		// When getLocation returns false no fix will be delivered, so the map is shown with the
		// destination only and no directions are loaded.
		if (!detector.getLocation(this, locationResult)) {
			if (!mGotLocation) {
				mGotLocation = true;
				
				// Posted rather than run inline, so the setup happens after onCreate has returned.
				new Handler().post(new Runnable() {
					@Override
					public void run() {						
						// Cleared so setUpMap leaves out the source marker and the right button
						// shows its failure alert.
						mCurrentLocation = null;
						
						setUpMapIfNeeded();
						setMapButton();
						
						if (mLoadingDlg != null && mLoadingDlg.isShowing())
							mLoadingDlg.dismiss();
					}
				});	
			}
		}
	}

	/**
	 * Looks up the map fragment once; if getMap returns null, mMap stays null and a later call
	 * tries again, while mMapFragment is assigned either way for the tab switching.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
		    // Try to obtain the map from the SupportMapFragment.
			mMapFragment = ((SupportMapFragment) getSupportFragmentManager()
		                        .findFragmentById(R.id.map));
		    mMap = mMapFragment.getMap();
		    // Check if we were successful in obtaining the map.
		    if (mMap != null) {
		    	setUpMap();
		    }
		}
	}
	
	/**
	 * Places a titled destination marker with its info window open, adds a source marker when a
	 * location is known, and fits the camera to both with 150 pixels of padding.
	 */
	private void setUpMap() {
		if (mMap != null) {
			LatLng dest = new LatLng(mNode.getLatitude(), mNode.getLongitude());
			String destTitle = mNode.getDisplayedName(); 
			MarkerOptions destMarkerOption = new MarkerOptions().position(dest);
			destMarkerOption.title(destTitle);
			mMap.addMarker(destMarkerOption).showInfoWindow();
			
			//Get MapFragment view
			@SuppressLint("NewApi") final View mapView = ((SupportMapFragment)
					getSupportFragmentManager().findFragmentById(R.id.map)).getView();
			// The bounds always hold the destination, so build() succeeds even without a current
			// location; with the destination alone the camera centres on the store.
			LatLngBounds.Builder builder = new LatLngBounds.Builder().include(dest);
			
			if (mCurrentLocation != null) {
				MarkerOptions sourceMarkerOption = new MarkerOptions().position(
						new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));					
				mMap.addMarker(sourceMarkerOption); 
				
				builder = builder.include(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())); 
			}
			

			final LatLngBounds bounds = builder.build();
			
			// The two-argument newLatLngBounds needs a laid-out map, so this camera move waits for
			// the next layout pass; the listener removes itself so it fires once.
			if(mapView.getViewTreeObserver().isAlive()) {
	            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	                @SuppressLint("NewApi") // We check which build version we are using.
	                @Override
	                public void onGlobalLayout() {
	                	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	                		mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                	} else {
	                		mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	                	}
	                	
	                	mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
	                }
	            });
			}
			
			// When the view is already measured, the camera moves at once with the explicit size,
			// which covers the case where no further layout pass happens.
			int mapWidth = mMapFragment.getView().getMeasuredWidth();
			if (mapWidth > 0) {
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth,
						mMapFragment.getView().getMeasuredHeight(), 150);
				mMap.moveCamera(cu);
			}
		}
	}

	/**
	 * Wires the back button, the open-in-Maps button and the Map/Direction tab pair.
	 */
	private void setClickListeners() {
		Button button = (Button) findViewById(R.id.ButtonLeft);
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		button = (Button) findViewById(R.id.ButtonRight);
		final ShowMapActivity activity = this;
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				
				// No fix means no start point for the external route, so only an alert is shown.
				if (mCurrentLocation == null) {
		            Builder builder = new AlertDialog.Builder(activity);
		            builder.setTitle("Failed to get current location");
		            builder.setNegativeButton("OK", null);
		            builder.show();
		            
		            
				}
				else {
		            Builder builder = new AlertDialog.Builder(activity);
		            builder.setTitle("Do you want to leave App to open Google Map?");
		            builder.setPositiveButton("Leave", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Example: a current location of 40.1,-3.2 and a store at 40.5,-3.6
							// give saddr=40.1,-3.2&daddr=40.5,-3.6, formatted with Double's
							// default toString.
							String uri = "http://maps.google.com/maps?saddr="
									      + mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude()
									      + "&daddr=" + mNode.getLatitude() + "," + mNode.getLongitude();
							Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
									   Uri.parse(uri));
							// The explicit component targets the Maps app; resolveActivity checks
							// that it exists, since starting an unresolvable Intent would throw
							// ActivityNotFoundException.
							intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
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
			}
		});
		
		//Handle Map button clicked
		findViewById(R.id.ButtonMap).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing.
				if (findViewById(R.id.ButtonMap).isSelected() == false)
					setMapButton();
			}
		});

		//Handle Direction button clicked
		findViewById(R.id.ButtonDirection).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (findViewById(R.id.ButtonDirection).isSelected() == false)
					setDirectionButton();
			}
		});
	}
	
	/**
	 * Shows the map tab: Map is marked selected with white text, Direction is unselected in the
	 * blue line colour, the map fragment is shown and the list hidden. mMapFragment must already
	 * be set by setUpMapIfNeeded.
	 */
	private void setMapButton() {
		findViewById(R.id.ButtonMap).setSelected(true);
		findViewById(R.id.ButtonDirection).setSelected(false);
		
		((Button)findViewById(R.id.ButtonMap)).setTextColor(getResources().getColor(android.R.color.white));
		((Button)findViewById(R.id.ButtonDirection)).setTextColor(getResources().getColor(R.color.color_blueline_blue));

		
		FragmentManager fm = getSupportFragmentManager();

		fm.beginTransaction().show(mMapFragment).commit();
		findViewById(R.id.ListViewMain).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Mirror of setMapButton: the list of steps replaces the hidden map fragment.
	 */
	private void setDirectionButton() {
		findViewById(R.id.ButtonMap).setSelected(false);
		findViewById(R.id.ButtonDirection).setSelected(true);
		
		((Button)findViewById(R.id.ButtonMap)).setTextColor(getResources().getColor(R.color.color_blueline_blue));
		((Button)findViewById(R.id.ButtonDirection)).setTextColor(getResources().getColor(android.R.color.white));

		FragmentManager fm = getSupportFragmentManager();

		fm.beginTransaction().hide(mMapFragment).commit();
		findViewById(R.id.ListViewMain).setVisibility(View.VISIBLE);		
	}
	
	// Decodes an encoded polyline string into a list of points
	private ArrayList<LatLng> decodePoly(String enstr) {
	    ArrayList<LatLng> poly = new ArrayList<LatLng>();
	    int index = 0, len = enstr.length();
	    int lat = 0, lng = 0;

	    // Each iteration reads two variable-length values, a latitude delta then a longitude
	    // delta; a string that ends mid-pair throws StringIndexOutOfBoundsException from charAt.
	    while (index < len) {
	        int b, shift = 0, result = 0;
	        do {
	            // Each character minus 63 carries 5 data bits; a value of 0x20 or more means more
	            // chunks follow, and chunks are stacked least significant first.
	            b = enstr.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while(b >= 0x20);

	        // The lowest bit holds the sign, and odd results are negative: results 0, 1, 2, 3, 4
	        // map to 0, -1, 1, -2, 2 (for example 3 gives ~(1) = -2).
	        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        // Values are deltas from the previous point, so they are summed into running totals.
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = enstr.charAt(index++) - 63;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while(b >= 0x20);

	        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng += dlng;
	        
	        // Totals are in units of 1e-5 degrees; for example, a lat of 3850000 becomes 38.5.
	        LatLng p = new LatLng((double) lat / 1E5, (double) lng / 1E5);
	        poly.add(p);
	    }
	    
	    return poly;
	}
	
	/**
	 * Requests directions from the current location to the store on a new thread, keeping the
	 * network call off the main thread, then hands the results to the UI thread. It needs
	 * mCurrentLocation to be non-null and the map set up, which the first-fix path provides.
	 */
	private void loadDirections() {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String url = "http://maps.googleapis.com/maps/api/directions/json?origin="
						+ mCurrentLocation.getLatitude() + "," + mCurrentLocation.getLongitude()
						+ "&destination=" + mNode.getLatitude() + "," + mNode.getLongitude()
				+ "&sensor=false";
				String jsonStr = HttpUtils.HTTPGet(url);
				try {
					// An empty or non-JSON reply fails here and lands in a catch block.
					JSONObject jsonObj = new JSONObject(jsonStr);
	
					JSONArray routesArray = jsonObj.getJSONArray("routes");
					// Only the first route and its first leg are used; an empty routes array
					// throws JSONException.
					JSONObject routeObj = routesArray.getJSONObject(0);
					JSONObject legObj = routeObj.getJSONArray("legs").getJSONObject(0);
					legObj.getJSONObject("distance").getString("text");
					legObj.getJSONObject("duration").getString("text");
					legObj.getString("start_address");
					legObj.getString("end_address");
					
					JSONArray stepsArray = legObj.getJSONArray("steps");
					ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
					// The capacity is only a hint; each step adds its start point, its decoded
					// polyline points and its end point, in that order.
					ArrayList<LatLng> geoPoints = new ArrayList<LatLng>(stepsArray.length() * 2);
					
					for (int i = 0; i < stepsArray.length(); i++) {
						HashMap<String, Object> h = new HashMap<String, Object>();
						// Row keys match the from array given to the SimpleAdapter below; number
						// is 1-based, so step 0 is shown as 1.
						h.put("distance", "Go " + stepsArray.getJSONObject(i).getJSONObject("distance").getString("text") + " Then");
						h.put("comment", GeneralUtils.stripHtml(stepsArray.getJSONObject(i).getString("html_instructions")));
						h.put("number", "" + (i + 1));
						data.add(h);							

						JSONObject startLoc = stepsArray.getJSONObject(i).getJSONObject("start_location");
						// The value is read with getString and then parsed, which accepts both
						// numeric and string JSON values.
						double lat = Double.parseDouble(startLoc.getString("lat"));
						double lng = Double.parseDouble(startLoc.getString("lng"));
						geoPoints.add(new LatLng(lat, lng));

						JSONObject polyObj = stepsArray.getJSONObject(i).getJSONObject("polyline");
						String polyStr = polyObj.getString("points");
						LatLng[] arrGeoPoints = decodePoly(polyStr).toArray(new LatLng[]{});
						for (LatLng geo : arrGeoPoints) {
							geoPoints.add(new LatLng(geo.latitude, geo.longitude));
						}

						JSONObject endLoc = stepsArray.getJSONObject(i).getJSONObject("end_location");
						lat = Double.parseDouble(endLoc.getString("lat"));
						lng = Double.parseDouble(endLoc.getString("lng"));
						geoPoints.add(new LatLng(lat, lng));
					}
					
					// The adapter is built here but attached on the UI thread, because views may
					// only be touched there.
					final SimpleAdapter listItemAdapter = new SimpleAdapter(ShowMapActivity.this,
						data, R.layout.directory_list_item,
						new String[]{"number", "distance", "comment"}, new int[]{R.id.TextViewNumber, R.id.TextViewDistance, R.id.TextViewComment}
					);
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							//Update ListView
							((ListView)findViewById(R.id.ListViewMain)).setAdapter(listItemAdapter);
							FontUtils.setCustomFont(findViewById(R.id.ListViewMain), getAssets());
							
							//Set PolyLine on map
							PolylineOptions rectLine = new PolylineOptions().width(3).color(
									Color.RED);
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							for(LatLng geo : geoPoints) {
								rectLine.add(geo);
								builder.include(geo);
							}

							mMap.addPolyline(rectLine);
							
							int mapWidth = mMapFragment.getView().getMeasuredWidth();
							// Unlike setUpMap, there is no layout-listener fallback; if the map
							// view has width 0, the camera stays where setUpMap left it.
							if (mapWidth > 0) {
								CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder
										.build(),
										mMapFragment.getView().getMeasuredWidth(),
										mMapFragment.getView().getMeasuredHeight(), 150);
								mMap.moveCamera(cu);
							}

							// On success the loading dialog closes only here, after the list and
							// route are in place.
							if (mLoadingDlg != null && mLoadingDlg.isShowing())
								mLoadingDlg.dismiss();
						}
					});
				} catch (JSONException e) {
					// Either failure leaves the list empty and the map showing its markers only.
					e.printStackTrace();
				
					if (mLoadingDlg != null && mLoadingDlg.isShowing())
						mLoadingDlg.dismiss();
				}
				catch (Exception e) {
					e.printStackTrace();
				
					if (mLoadingDlg != null && mLoadingDlg.isShowing())
						mLoadingDlg.dismiss();
				}
			}
		});
		
		thread.start();
	}
}

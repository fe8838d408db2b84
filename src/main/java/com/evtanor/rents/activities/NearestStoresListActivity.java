/*
 * Shows up to six stores nearest to the device's location, or a notice view when no location is
 * known. Stores come from IOHelper's cache; if that is null at the first load, a background thread
 * downloads the feed, saves it and reads the cache again. Control then posts to the main thread to
 * request a location from LocationDetector. Both the location callback and the failure branch post
 * the same work to mResultHandler: build the sorted, filtered list, bind it, then dismiss the
 * progress dialog. After the first load, each resume rebuilds the list from the location already
 * known, without fetching again, and so does each focus change once an adapter exists.
 */
package com.evtanor.rents.activities;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.LocationDetector;
import com.evtanor.rents.models.StoreNode;
import com.evtanor.rents.views.NearestStoreListViewAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.tordemex.library.utils.HttpUtils;

public class NearestStoresListActivity extends BaseHoldTabActivity {
	/**
	 * Read on the main thread and, when null, replaced from the background loader thread.
	 */
	private Vector<StoreNode> mStoresList;
	
	private ListView mMainListView;
	private NearestStoreListViewAdapter mAdapter;
	private Handler mHandler = new Handler();
	private Handler mResultHandler = new Handler();
	private ProgressDialog mProgressDialog;
	/**
	 * Set on the first loadNearestStoresList call and never cleared. Later calls skip the download
	 * and location request and reuse mCurrentLocation, which is still null if the first request
	 * has not reported yet.
	 */
	Boolean mLoadStarted = false;
	
	/**
	 * Null until the location callback fires; while it is null, showNearestStoresList shows the
	 * notice view instead of the list.
	 */
	private Location mCurrentLocation;
	View mGpsDisabledView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_location);
		
		mMainListView = (ListView)findViewById(R.id.ListViewNews);
		mGpsDisabledView = findViewById(R.id.TextViewGpsDisabled);
		
		mStoresList = IOHelper.sharedInstance().getCachedStoreList();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadNearestStoresList();
	}

	@Override
	public void finish() {
	}

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    	updateSizeInfo();
    }
    
    /**
     * Rebuilding here calls setListAdapter again, so the row height is recomputed from the list
     * view's current height.
     */
    private void updateSizeInfo() {
    	if(mAdapter != null)
    	{
			showNearestStoresList();
    	}
    }

	@Override
	public void setupView() {
	}

	/**
	 * Builds a new adapter on each call instead of updating the existing one.
	 */
	private void setListAdapter(Vector<StoreNode> nearestStoresList)
    {
		if (mGpsDisabledView != null) {
			mGpsDisabledView.setVisibility(View.INVISIBLE);
		}
		mMainListView.setVisibility(View.VISIBLE);
		
	    mAdapter = new NearestStoreListViewAdapter(getTabActivityInstance(), nearestStoresList);
	    
		mMainListView.setAdapter(mAdapter);
		mMainListView.setDivider(null);
		mMainListView.setCacheColorHint(Color.TRANSPARENT);
		
		// Divides the list view height equally among the rows; for example, a 600-pixel list with
		// six stores gives 100-pixel rows. The guard skips this when there are no rows or the view
		// has no height yet, which also avoids dividing by zero.
		if(mMainListView.getCount() > 0 && mMainListView.getHeight() > 0){
			mAdapter.setItemHeight(mMainListView.getHeight() / mAdapter.getCount());
		}
		mMainListView.invalidate();
    }

	@Override
	public void setNavBarItems() {
		BaseHoldTabActivity.setNearestStoresNavBarItems();
	}

    
    private void showNearestStoresList()
    {
    	if(mCurrentLocation == null)
    	{
			// With no location, the notice takes the list's place and the current adapter is left
			// as it is.
			mGpsDisabledView.setVisibility(View.VISIBLE);
			mMainListView.setVisibility(View.INVISIBLE);
    	}
    	else
    	{
        	Vector<StoreNode> tempStoresList = new Vector<StoreNode>();
        	// Distances are written into the StoreNode objects from mStoresList itself, so those
        	// nodes keep the last computed distance.
        	for (StoreNode store : mStoresList) {
        		Location locationA = new Location("point A");
	    		locationA.setLatitude(store.getLatitude());
	    		locationA.setLongitude(store.getLongitude());
	    		// metres to miles
	    		float distance = locationA.distanceTo(mCurrentLocation)* 0.00062137f;
        		// distanceTo returns metres, so 16093 m times 0.00062137 gives about 10.0 miles.
        		store.setDistance(distance);
        		tempStoresList.add(store);
        	}
        	// Ascending by distance, so the nearest store comes first.
        	Collections.sort(tempStoresList, new Comparator<StoreNode>() {

	            public int compare(StoreNode o1, StoreNode o2) {
	                Float value1 = o1.getDistance();
	                Float value2 = o2.getDistance();
	                return value1.compareTo(value2);
	            }
	        });
        	
        	// Keep at most six of the nearest stores that are shown in the app
        	Vector<StoreNode> nearestStoresList = new Vector<StoreNode>();
        	int count = 0;
        	int iStore = 0;
        	// Walks the sorted list, skipping stores whose getDisplayInApp is false, until six are
        	// kept or the list runs out. For example, if the third-nearest store is hidden, the
        	// result holds the first, second and fourth through seventh. With an empty list the
        	// loop never runs, and an empty adapter is bound.
        	if (tempStoresList != null && tempStoresList.size() != 0) {
				do
				{
					if (tempStoresList.get(iStore).getDisplayInApp())
					{
		        		nearestStoresList.add(tempStoresList.get(iStore));
		        		count++;
		        		iStore++;
					}
					else
					{
						iStore++;
					}
				}
				while (count < 6 && iStore < tempStoresList.size());
        	}
    		
    	    setListAdapter(nearestStoresList);
    	}
   }
    
    /**
     * Only the first call shows the progress dialog and starts loading. The dialog is shown only
     * while the activity is not finishing, so no window is opened for a closing activity.
     */
    private void loadNearestStoresList(){
		if(mLoadStarted)
		{
			showNearestStoresList();
		}
		else
		{
			mLoadStarted = true;
			// show progress
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Loading...");
			if (!this.isFinishing()){
				mProgressDialog.show();
			}

			new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	// Network and file work stay on this background thread. Only when the cache
	            	// was null is the feed fetched, saved and the cache read again.
	            	if(mStoresList == null){
						final String rssString = HttpUtils.HTTPGet("https://www.rental.example/en/locations/branchfeed");
						IOHelper.sharedInstance().SaveStoresContent(rssString);
						mStoresList = IOHelper.sharedInstance().getCachedStoreList();
	            	}
		             // mHandler was created in a field initializer during construction on the main
		             // thread, so the location request runs on the main thread.
		             mHandler.post(new Runnable() {
		 	            @Override
		 	            public void run() {
		 	        		// Getting current location
		 	        		LocationDetector.LocationResult locationResult = new LocationDetector.LocationResult(){

		 						@Override
		 						public void gotLocation(Location location) {
		 							//Got the location!
		 							mCurrentLocation = location;
		 		                    // The result is shown through mResultHandler, which also closes the
		 		                    // progress dialog.
		 		                    mResultHandler.post(new Runnable() {
		 		        	            @Override
		 		        	            public void run() {
			 		 							showNearestStoresList();
		 		        	  	              	if (mProgressDialog != null && mProgressDialog.isShowing()) {
		 		        	  	              		mProgressDialog.dismiss();
		 		        	                  }
		 		        	            }
		 		        			});
		 						}
		 	        		};
		 	        		
		 	        		LocationDetector locationDetector = new LocationDetector();
		 	        	    // When getLocation returns false, this branch posts the same result
		 	        	    // runnable itself. With mCurrentLocation still null on a first load,
		 	        	    // the notice is shown and the dialog is closed.
		 	        	    if (locationDetector.getLocation(activityThis, locationResult) == false)
		 	        	    {
	 		                    mResultHandler.post(new Runnable() {
	 		        	            @Override
	 		        	            public void run() {
		 		 							showNearestStoresList();
	 		        	  	              	if (mProgressDialog != null && mProgressDialog.isShowing()) {
	 		        	  	              		mProgressDialog.dismiss();
	 		        	                  }
	 		        	            }
	 		        			});
		 	        	    }
		 	            }
		 	        });
	            }
	        }).start();
		}
    }
}

/*
 * Lists every store and adds a letter side index for jumping through the list. The list comes from
 * IOHelper's cache when that is set. Otherwise a worker thread downloads the feed, saves it
 * through IOHelper, rereads the cache and passes control back to the main thread through mHandler.
 * setListAdapter has to run before createSideIndex, which builds the index from the adapter's
 * sections and the index view's height; it is called after layout and after each load, and returns
 * early until both are ready. Touches on the index, and scrolls passed through the activity's
 * GestureDetector, set sideIndexX and sideIndexY and then call displayListItem to move the list.
 */
package com.evtanor.rents.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingListView;
import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.StoreNode;
import com.evtanor.rents.views.SimpleStoreListViewAdapter;

import java.util.ArrayList;
import java.util.Vector;

import org.tordemex.library.utils.HttpUtils;

public class StoresListActivity extends BaseHoldTabActivity {

    /**
     * Last touch position on the side index. These are static, so all instances share them. The
     * index's touch listener sets them outright, and SideIndexGestureListener shifts them by each
     * scroll distance.
     */
    private static float sideIndexX;
    private static float sideIndexY;	
    private GestureDetector mGestureDetector;
    /**
     * Height of the index view at the last createSideIndex. displayListItem divides it by
     * indexListSize to get the pixels per entry.
     */
    private int sideIndexHeight;
    /**
     * Entries built by createIndex as {letter, first section index, last section index}; null
     * until createSideIndex first runs.
     */
    private ArrayList<Object[]> indexList = null;
    private int indexListSize;
    private Vector<StoreNode> mStoresList;
    private ProgressDialog mProgressDialog;
    private SimpleStoreListViewAdapter mMainListViewAdapter;
    private AmazingListView mMainListView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the loader thread run on the main thread.
     */
    private Handler mHandler = new Handler();
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stores);      
        mMainListView = (AmazingListView) findViewById(R.id.ListViewAmazing);
        setNavBarItems();
        
        // A cached list is shown without any network access; a null result starts the download.
        mStoresList = IOHelper.sharedInstance().getCachedStoreList();
        
        if(mStoresList == null){
        	readStoreList();
        }
        else
        {
        	setListAdapter(mStoresList);
        }
        
		mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
        final LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
		// Posted so it runs after layout. createSideIndex does nothing while the index view still
		// has zero height or the list has not loaded yet.
		sideIndex.post(new Runnable() {
			public void run() {
                createSideIndex();
			}
		});
    }

    private void readStoreList() {
    	mProgressDialog = new ProgressDialog(this);        
        mProgressDialog.setMessage("Loading...");
        final ProgressDialog progressDialog = mProgressDialog;
        // The dialog is not shown over an activity that is already finishing.
        if(!isFinishing()) {
            mProgressDialog.show();
        }
        
        new Thread(new Runnable() {

			@Override
			public void run() {
				
				// A blocking GET, which is why it runs on this worker thread and not on the main
				// thread.
				String rssString =  HttpUtils.HTTPGet("https://www.stores-feed.example/en/locations/branchfeed");
				// The raw feed is saved first and the parsed list is then reread from IOHelper's
				// cache, the same source onCreate uses.
				IOHelper.sharedInstance().SaveStoresContent(rssString);
				mStoresList = IOHelper.sharedInstance().getCachedStoreList(); 
				
				mHandler.post(new Runnable() {	
					
					@Override
					public void run() {
                        // Refresh creates a new dialog each time. Each load dismisses its own,
                        // and only if it is still showing.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
						// The adapter and side index are rebuilt on the main thread from the new
						// list.
						setListAdapter(mStoresList);
						createSideIndex();
												
					}
				});
				
			
			}
		}).start();
    }
    
    private void setListAdapter(Vector<StoreNode> storesList) {
        	
    	mMainListViewAdapter = new SimpleStoreListViewAdapter(this, storesList);
    	mMainListView.setAdapter(mMainListViewAdapter);
    	mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is looked up in mStoresList, not in the storesList argument; both
				// callers pass mStoresList, so the two match.
				StoreNode aNode = mStoresList.get(position);
				openDetails(aNode);
        	}
		});    	
    }

    
    @Override
	public void setNavBarItems()
    {
    	    this.hideWebViewBar();
    	    this.setRightNavItemHidden(false);
            this.setLeftNavItemHidden(false);
            this.setRightNavItemImageResource(R.drawable.icon_refresh);

            // The refresh button runs the full download again, with a new progress dialog.
            this.getRightNavButton().setOnClickListener(new View.OnClickListener() {
            	
				@Override
				public void onClick(View v) {
					readStoreList();
					
				}
			});
            
           this.getBackButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Back goes to ShowTabbarActivity.group instead of finishing this activity.
                    ShowTabbarActivity.group.onBackPressed();
                }
            });
            
            this.setNavBarTitle("All Stores");
    }

	
    private void openDetails(StoreNode aNode) {
		Intent intent = new Intent(getTabActivityInstance(),StoreInfoActivity.class);
        // The details screen reads the node under the same "Node" key.
        intent.putExtra("Node", aNode);
        getTabActivityInstance().startActivity(intent);
	}

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity are handed to the gesture detector, which calls
        // SideIndexGestureListener.onScroll during drags.
        return mGestureDetector.onTouchEvent(event);
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        	
        	// distanceX and distanceY are the previous position minus the current one, so
        	// subtracting them moves the stored point along with the finger.
        	sideIndexX = sideIndexX - distanceX;
        	sideIndexY = sideIndexY - distanceY;
        	
        	// The list only jumps while the tracked point has non-negative coordinates.
        	if (sideIndexX >= 0 && sideIndexY >= 0) {
        		displayListItem();
        	}
        	
        	return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Groups consecutive strings by their sixth character into runs. For example, sections with
     * sixth letters A, A, B give the entries ["", -1, -1], ["A", 0, 1] and ["B", 2, 2], and the
     * first entry is then removed. An empty array leaves an empty list.
     */
    private ArrayList<Object[]> createIndex(String[] array) {
    	
    	ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
    	Object[] tmpIndexItem = null;
    	
    	int tmpPos = 0;
    	String tmpLetter = "";
    	String currentLetter;

    	for (int j = 0; j < array.length; j++) {
    		
    		// Every string must be at least six characters long, or substring throws.
    		currentLetter = array[j].substring(5, 6);
    		// Every time we find a new letter
    		// (different than the previous one), we update the index
    		if (!currentLetter.equals(tmpLetter)) {
    			tmpIndexItem = new Object[3];
       			tmpIndexItem[0] = tmpLetter;
    			// When the letter changes, tmpPos-1 is the first index of the previous letter's
    			// run and j-1 is its last index.
    			tmpIndexItem[1] = tmpPos-1;
    			tmpIndexItem[2] = j-1;
    			tmpLetter = currentLetter;
    			tmpPos = j+1;
    			tmpIndexList.add(tmpIndexItem);
    			}
    	}

    	// The final run has no letter change after it, so it is closed here with array.length-1 as
    	// its last index.
    	tmpIndexItem = new Object[3];
    	tmpIndexItem[0] = tmpLetter;
    	tmpIndexItem[1] = tmpPos-1;
    	tmpIndexItem[2] = array.length-1;
    	tmpIndexList.add(tmpIndexItem);

    	// Removing the first element, which is an empty item
    	if (tmpIndexList != null && tmpIndexList.size() > 0)
    		tmpIndexList.remove(0);

    	return tmpIndexList;
    }

    private void createSideIndex() {

    	LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
		// Returns while the view has not been laid out or no adapter is set yet; the post from
		// onCreate and the loader's callback both call this again.
		if (sideIndex.getHeight() == 0 || mMainListViewAdapter == null) return;

		sideIndexHeight = sideIndex.getHeight();

    	// We remove all the views in the index
    	sideIndex.removeAllViews();

    	// Populating the index with TextViews containing each a letter of the alphabet
    	indexList = createIndex((String[])mMainListViewAdapter.getSections());

    	indexListSize = indexList.size();
    	// Allows at most one label per 20 pixels. For example, a height of 400 allows 20 labels.
    	int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
    	int tmpIndexListSize = indexListSize;

      	// Halves the label count until it fits. For example, 26 entries with a limit of 20 drop to
      	// 13. If the limit is 0, the count halves down to 0 and delta below becomes 1.
      	while (tmpIndexListSize > indexMaxSize) {
    		tmpIndexListSize = tmpIndexListSize / 2;
    	}

    	double delta;
    	if (tmpIndexListSize > 0) {
    		// Integer division before the conversion to double. In the example, 26 / 13 gives a
    		// delta of 2, so entries 1, 3, …, 25 are shown, 13 labels in all.
    		delta = indexListSize / tmpIndexListSize;
    	}
    	else {
    		delta = 1;
    	}

    	TextView tmpTV;
    	// i counts 1-based entry positions, and (int) i - 1 turns each into a list index.
    	for (double i = 1; i <= indexListSize; i = i +delta) {
    		Object[] tmpIndexItem = indexList.get((int) i-1);
    		String tmpLetter = tmpIndexItem[0].toString();
    		tmpTV = new TextView(this);
    		tmpTV.setText(tmpLetter);
    		tmpTV.setGravity(Gravity.CENTER);
    		tmpTV.setTextSize(14);
    		tmpTV.setTextColor(getResources().getColor(R.color.color_blueline_blue));
    		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
    		tmpTV.setLayoutParams(params);
    		sideIndex.addView(tmpTV);
    	}


    	// When the user clicks on the side index
    	sideIndex.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				sideIndexX = event.getX();
	        	sideIndexY = event.getY();
	        	displayListItem();
	        	// Returns false, so the touch is not consumed by this listener.
	        	return false;
			}});
    }

    public void displayListItem() {
    	// The touch is mapped against the full index, not against the labels shown. For example, a
    	// height of 400 with 26 entries gives about 15.4 pixels each, so y = 100 selects entry 6,
    	// the seventh letter.
    	double pixelPerIndexItem = Double.valueOf(sideIndexHeight) / Double.valueOf(indexListSize);
    	int p = (int) (sideIndexY / pixelPerIndexItem);
    	// A touch at or past the bottom edge selects the last entry; an empty index selects nothing.
    	if (p >= indexListSize) p = indexListSize - 1;
    	if (p < 0) return;
    	Object[] tmpIndexItem = indexList.get(p);
    	// Entry element 1 is the first section index for that letter, and the adapter turns it
    	// into a list position.
    	int indexMin = Integer.parseInt(tmpIndexItem[1].toString());
    	
    	int subitemPosition =  mMainListViewAdapter.getPositionForSection(indexMin);
     	
    	mMainListView.setSelection(subitemPosition);
    }

}

/*
 * Lets the user download vendor spec data again, either for one vendor by tapping its table row or
 * for all fourteen after confirming a dialog. Both paths build a SpecsDownloader whose listener
 * shows a success alert, or an error alert unless the task was cancelled, and both run it on
 * IOHelper.LIMITED_TASK_EXECUTOR with spec ids passed as strings. The table is rebuilt on every
 * onStart from indices 0 to 13 of SpecsDownloader's name list, and a tapped row's index is used as
 * the spec id index.
 */
package com.evtanor.rents.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.OnAsyncTaskListener;
import com.evtanor.rents.models.SpecsDownloader;


import org.tordemex.library.utils.UIUtils;

public class RefreshSpecsActivity extends BaseActivity {

    private UITableView mListTableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_refresh_specs);

        mListTableView = (UITableView) findViewById(R.id.TableViewList);

		// All at once...
        View.OnClickListener refreshAllListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		        builder.setTitle("Downloading ...");
                builder.setMessage("Refreshing all vendors at once could take > 10 minutes. Do you wish to proceed?");
                builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	SpecsDownloader specsDownloader = new SpecsDownloader(getActivity(),
	                            true,new OnAsyncTaskListener() {
	
	                        @Override
	                        public void onStarted(Object vendorThis) {
	
	                        }
	
	                        @Override
	                        public void onSuccess(Object vendorThis) {
	                        	UIUtils.showAlertWithOkButton(getActivity(), "Download Success", null, null);
	                        }
	
	                        @Override
	                        public void onFailure(Boolean cancelled, Object vendorThis) {
	                        	// A cancelled download stays silent; only a failure that was not a
	                        	// cancellation shows the error alert.
	                        	if (!cancelled)
	                        		UIUtils.showAlertWithOkButton(getActivity(), "Couldn't read files", "Error", null);
	                        }
	
	                        @Override
	                        public void onProgress(Double progress, Object vendorThis) {
	
	                        }
	                	});
	                    // All fourteen ids, 0 through 13, go to one task as varargs strings; a new
	                    // vendor needs an argument here as well as a row in initTableView.
	                    specsDownloader.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR,
                                "" + SpecsDownloader.GetSpecId(0), "" + SpecsDownloader.GetSpecId(1), "" + SpecsDownloader.GetSpecId(2), "" + SpecsDownloader.GetSpecId(3), "" + SpecsDownloader.GetSpecId(4),
                                "" + SpecsDownloader.GetSpecId(5), "" + SpecsDownloader.GetSpecId(6), "" + SpecsDownloader.GetSpecId(7), "" + SpecsDownloader.GetSpecId(8), "" + SpecsDownloader.GetSpecId(9),
                                "" + SpecsDownloader.GetSpecId(10), "" + SpecsDownloader.GetSpecId(11), "" + SpecsDownloader.GetSpecId(12), "" + SpecsDownloader.GetSpecId(13));
	                }
                });
		        // A Cancel button with no listener just dismisses the dialog, so no download
		        // starts.
		        builder.setNegativeButton("Cancel", null);
		        builder.show();
			}
        };

        LinearLayout refreshAll =  (LinearLayout) findViewById(R.id.LinearLayoutDescription2);
        refreshAll.setClickable(true);
        refreshAll.setOnClickListener(refreshAllListener);
        
        TextView textView = (TextView) findViewById(R.id.TextViewRefreshAll);
        textView.setClickable(true);
        textView.setOnClickListener(refreshAllListener);
    }
    
    @Override
    public void onStart()
    {
	   super.onStart();
	   setNavBarItems();
	   // The table is rebuilt on each onStart, and the clear step in initTableView keeps rows from
	   // piling up across visits.
	   initTableView();
    }	
    
  	private void setNavBarItems(){
  		hideWebViewBar();
  		
    	setLeftNavItemHidden(false);
   	   	// This screen hides the right nav button, since it has no action of its own.
   	   	setRightNavItemHidden(true);
   	    setNavBarTitle("Refresh Specs");
  	 }

  	/**
  	 * Row order must follow the GetSpecName index, because a tapped row's index is passed straight
  	 * to GetSpecId; each icon must sit on the row of its own vendor.
  	 */
  	private void initTableView() {
  		// Clear the table view before update contents
  		mListTableView.clear();
  		
  		// A fresh listener is attached on each rebuild, replacing the one from the previous
  		// onStart.
  		CustomClickListener myClickListener = new CustomClickListener();
  		mListTableView.setClickListener(myClickListener);
  		
  		mListTableView.addItem(R.drawable.icon_specs_bobcat2, SpecsDownloader.GetSpecName(0), null);
  		mListTableView.addItem(R.drawable.icon_specs_doosan2, SpecsDownloader.GetSpecName(1), null);
  		mListTableView.addItem(R.drawable.icon_specs_edco2, SpecsDownloader.GetSpecName(2), null);
  		mListTableView.addItem(R.drawable.icon_specs_gehl2, SpecsDownloader.GetSpecName(3), null);
  		mListTableView.addItem(R.drawable.icon_specs_genie2, SpecsDownloader.GetSpecName(4), null);
        mListTableView.addItem(R.drawable.icon_specs_hilti2, SpecsDownloader.GetSpecName(5), null);
        mListTableView.addItem(R.drawable.icon_specs_jlg2, SpecsDownloader.GetSpecName(6), null);
        mListTableView.addItem(R.drawable.icon_specs_johndeere2, SpecsDownloader.GetSpecName(7), null);
        mListTableView.addItem(R.drawable.icon_specs_magnum_products2, SpecsDownloader.GetSpecName(8), null);
        mListTableView.addItem(R.drawable.icon_specs_mitm2, SpecsDownloader.GetSpecName(9), null);
        mListTableView.addItem(R.drawable.icon_specs_multiquip2, SpecsDownloader.GetSpecName(10), null);
        mListTableView.addItem(R.drawable.icon_specs_skyjack2, SpecsDownloader.GetSpecName(11), null);
        mListTableView.addItem(R.drawable.icon_specs_volvo_ce2, SpecsDownloader.GetSpecName(12), null);
        mListTableView.addItem(R.drawable.icon_specs_wacker_neuson2, SpecsDownloader.GetSpecName(13), null);

  		mListTableView.commit();
  		
  		// The custom font is applied after the rows are added and committed, so it covers the rows
  		// built above.
  		FontUtils.setCustomFont(mListTableView, getAssets());
  	}
  	
  	/**
  	 * Gets the index of the tapped row and downloads the spec data for that vendor alone.
  	 */
  	private class CustomClickListener implements UITableView.ClickListener {

  		@Override
  		public void onClick(int index) {
  			// Each tap builds and starts its own downloader, so repeated taps start separate
  			// tasks.
  			SpecsDownloader specsDownloader = new SpecsDownloader(getActivity(),
                    true,new OnAsyncTaskListener() {

                @Override
                public void onStarted(Object vendorThis) {

                }

                @Override
                public void onSuccess(Object vendorThis) {
                	UIUtils.showAlertWithOkButton(getActivity(), "Download Success", null, null);
                }

                @Override
                public void onFailure(Boolean cancelled, Object vendorThis) {
                	if (!cancelled)
                		UIUtils.showAlertWithOkButton(getActivity(), "Couldn't read files", "Error", null);
                }

                @Override
                public void onProgress(Double progress, Object vendorThis) {

                }
        	});
        	// A single vendor runs on the shared limited executor, as the full refresh does.
        	specsDownloader.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR, "" + SpecsDownloader.GetSpecId(index));
  		}
  	}
}

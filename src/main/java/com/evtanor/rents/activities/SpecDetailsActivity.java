/*
 * Shows one spec: a title built from the model's category and model, a summary list sized to show
 * every row, a call button scaled to the screen width, and a table of PDF documents. Tapping a
 * document opens a local copy when the file exists. Otherwise it downloads the file on a
 * background thread behind a progress dialog, then posts the result to the main thread through
 * mHandler. The file is opened in PDFNetViewerActivity with names for its title bar. The intent
 * must carry the SpecId, SpecName and Spec extras before initializeView runs.
 */
package com.evtanor.rents.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.SpecModel;
import com.evtanor.rents.views.SpecSummaryListViewAdapter;

import java.io.File;
import java.util.Vector;

import org.tordemex.library.utils.GeneralUtils;
import org.tordemex.library.utils.UIUtils;

public class SpecDetailsActivity extends BaseActivity {
	/**
	 * Shared between the click handler that shows the dialog and the posted callback that
	 * dismisses it.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Created when the activity is constructed on the main thread, so the runnables posted to it
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler();
	String mSpecId;
	String mSpecName;
	String mSpecTitle;
	private SpecModel mSpecModel;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spec_details);
        
		// getExtras() is dereferenced directly, so all three extras are read from a bundle that
		// must exist.
		mSpecId = (String)(getIntent().getExtras().get("SpecId"));
		mSpecName = (String)(getIntent().getExtras().get("SpecName"));
		mSpecModel = (SpecModel)(getIntent().getExtras().get("Spec"));
        initializeView(this);
        setNavBarItems();
    }
    
	public void onStart()
	{
		super.onStart();
	}
	
    private void setNavBarItems()
    {
    	setLeftNavItemHidden(false);
    	setRightNavItemHidden(true);
    	setNavBarTitle(mSpecName);
    }

    private void initializeView(BaseActivity view) {
    	// Example: category "Lifts" and model "X2" give "Lifts X2"; only a model gives " X2", and
    	// neither gives an empty title. HTML is stripped before display.
    	mSpecTitle = "";
    	if (mSpecModel != null){
    		if (mSpecModel.mMobileCategory != null)
    			mSpecTitle = mSpecTitle + mSpecModel.mMobileCategory;
    		if (mSpecModel.mModel != null)
    			mSpecTitle = mSpecTitle + " " + mSpecModel.mModel;
    	}
    	
		TextView titleTextView = (TextView)view.findViewById(R.id.TextViewModelName);
		titleTextView.setText(GeneralUtils.stripHtml(mSpecTitle));
		
        setSpecValues(view);		
        setSpecPdfValues(view);

		ImageButton callButton= (ImageButton)view.findViewById(R.id.ImageButtonCallNow);
		callButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// A confirmation dialog comes first; only its positive button fires ACTION_CALL,
				// which dials the number directly.
				AlertDialog.Builder builder = new AlertDialog.Builder(activityThis);		
				builder.setTitle("1-555-010-0199");
				builder.setPositiveButton("Call", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:1-555-010-0199"));
						startActivity(intent);
					}
				});
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
		});
    }
   
    
    /**
     * Measures every adapter row with UNSPECIFIED specs and sums the heights, then sets that sum
     * as the list height. Example: rows of 40, 60 and 40 px give 140 px.
     */
    private void setSpecValues(BaseActivity v) {
		
	    ListView listView = (ListView) v.findViewById(R.id.ListViewDetails);	
		SpecSummaryListViewAdapter adapter = new SpecSummaryListViewAdapter(this, mSpecModel);
		listView.setAdapter(adapter);
		listView.setDivider(null);
		
		int listviewElementsheight=0;
        for (int i = 0, count = adapter.getCount(); i < count; i++) {
        	View childView = adapter.getView(i, null, listView);
        	childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        	listviewElementsheight += childView.getMeasuredHeight();
        }
		
		// The cast requires the list's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();		
		lp.height = listviewElementsheight;
		
		listView.setLayoutParams(lp);
		
		Bitmap image = BitmapFactory.decodeResource(getResources(),R.drawable.button_call_now);
        ImageButton imageButton = (ImageButton) findViewById(R.id.ImageButtonCallNow);
        imageButton.setImageBitmap(image);
        
        //  Get the DPI value for the device
        int densityDpi = getResources().getDisplayMetrics().densityDpi;
        //  Convert 40dp to pixels
        float pixels = 40 * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        
        DisplayMetrics dm = new DisplayMetrics();        
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Keeps the image's aspect ratio at a width of the screen minus 40dp. Example: screenWidth
        // 720, pixels 80 and an image of 600x150 give 640 * 150 / 600 = 160 px. The subtraction is
        // float, so the result is truncated only at the cast.
        int buttonHeight = (int) ((screenWidth - pixels) * image.getHeight() / image.getWidth());
        imageButton.getLayoutParams().height = buttonHeight;
    }

    private void setSpecPdfValues(BaseActivity v) {
        // The three vectors are read as parallel, so index i of the titles matches index i of the
        // links and local names.
        final Vector<String> pdfTitles = this.mSpecModel.getPdfTitles();
        final Vector<String> pdfLinks = mSpecModel.getPdfLinks();
        final Vector<String> pdfLocalNames = mSpecModel.getPdfLocalNames();
		UITableView tableView = (UITableView) v.findViewById(R.id.TableViewDoc);
        
	    // Rows are added in title order, so a clicked row index also indexes the other two
	    // vectors.
	    for (String title : pdfTitles)
	    	tableView.addItem(R.drawable.pdf_icon, title, null);
	    
	    tableView.setClickListener(new UITableView.ClickListener() {
			@Override 
			public void onClick(int index) {
				// The local path is derived from the spec id and the document's local name; its
				// presence decides between opening and downloading.
				String destFilePath = IOHelper.sharedInstance().getPdfPath(mSpecId, pdfLocalNames.get(index));
				String originalURL = pdfLinks.get(index);						
				// Example: title "Manual" gives "Manual.pdf" for the viewer.
				String pdfFileName = pdfTitles.get(index) + ".pdf";
				String pdfFileTitle = mSpecTitle;
				
				final File file = new File(destFilePath);
				/*
				 * Identify whether to open the file from local file system or to download it to the device 
				 * 
				 */
				if (file.exists())
				{
					Uri uri = Uri.fromFile(file);
					openPdf(uri, pdfFileName, pdfFileTitle);
				}
				else
				{
					// Download and then open it
					// The dialog is held in a field so the posted callback can dismiss it after
					// the download.
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.setMessage("Loading...");					
                    mProgressDialog.show();
                    // The blocking download runs off the main thread; only its boolean result
                    // crosses back through mHandler.
                    new Thread(new Runnable() 
                    {
						@Override
						public void run()
						{	
							final Boolean success = IOHelper.sharedInstance().downloadFileFromUrl(originalURL, destFilePath, false);		
			                
			                // Posted back because dismissing the dialog, showing alerts and
			                // starting the viewer happen on the UI thread.
			                mHandler.post(new Runnable() {
			                	public void run() {
			                		if (success)
			                		{
			            				final Uri uri = Uri.fromFile(new File(destFilePath));
			            				openPdf(uri, pdfFileName, pdfFileTitle);
			            				 // The dialog is dismissed after the viewer is started;
			            				 // the isShowing check covers a dialog already gone.
			            				 if (mProgressDialog != null && mProgressDialog.isShowing())
			        			             mProgressDialog.dismiss();
			                		}
			                		else
			                		{
			                			if (mProgressDialog != null && mProgressDialog.isShowing())
			        			             mProgressDialog.dismiss();
			                			
			                			// On failure the user only gets an alert; nothing is
			                			// opened.
			                			UIUtils.showAlertWithOkButton(getActivity(),"Sorry, could not download the pdf file", null, null);
			                		}
			                	}
			                });
			                					
						}

					}).start();
				}
			}
		});
	
		// Rows are built from the added items only once commit is called, after the click listener
		// is attached.
		tableView.commit();
		FontUtils.setCustomFont(tableView, getAssets());
    }

    
	/**
	 * Starts the viewer from getActivity() with the file URI, the nav bar flag and the spec and
	 * document names for its title bar.
	 */
	private void openPdf(Uri uri, String pdfFileName, String pdfFileTitle)
	{
		Intent myIntent = new Intent(getActivity(), PDFNetViewerActivity.class);
		myIntent.putExtra("URI", uri);
		myIntent.putExtra("DisplayBar", true);
		myIntent.putExtra("SpecName", mSpecName);
		myIntent.putExtra("SpecTitle", mSpecTitle);
		myIntent.putExtra("PdfFileName", pdfFileName);
		myIntent.putExtra("PdfFileTitle", pdfFileTitle);
		getActivity().startActivity(myIntent);
	}


}

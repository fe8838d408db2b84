/*
 * Displays a PDF file, named by the "URI" extra, in a PDFNet viewer control, with an optional
 * header label and nav title taken from "SpecTitle" and "SpecName" when "DisplayBar" is true.
 * onCreate initialises PDFNet, configures the control and opens the file from the URI's decoded
 * path; the pause, resume, low-memory and destroy callbacks pass on to the control while it
 * exists. The right nav button emails the file through PdfEmailSender, whose start and finish
 * callbacks reuse the rendering handlers, so one popup spinner covers both page rendering and the
 * email task.
 */
package com.evtanor.rents.activities;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.OnAsyncTaskListener;
import com.evtanor.rents.models.PdfEmailSender;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.tordemex.library.utils.UIUtils;

import pdftron.PDF.PDFDoc;
import pdftron.PDF.PDFNet;
import pdftron.PDF.PDFViewCtrl;
import pdftron.PDF.Tools.ToolManager;

public class PDFNetViewerActivity extends BaseActivity implements PDFViewCtrl.RenderingListener {

	/**
	 * Read from the "DisplayBar" extra and unboxed by the if-checks, so the launcher must always
	 * supply it.
	 */
	private Boolean mDisplayBar;
	private Uri mUri;
	private RenderSpinner mSpinner = null;
	PDFViewCtrl mPDFView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mDisplayBar = (Boolean) getIntent().getExtras().get("DisplayBar");
		mUri = (Uri)getIntent().getExtras().get("URI");


		try {
			PDFNet.initialize(this, R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
			Log.v("PDFNet", "Version: " + PDFNet.getVersion());
		}
		catch (Exception e) {
			Log.d("PDfReader", "PDFNet.initialize:" + e); 
			// Returning here skips setContentView and leaves mPDFView null, which is why the
			// lifecycle methods below check it before use.
			return;
		}
		
		setContentView(R.layout.fragment_pdfnetviewer);
		
		if (mDisplayBar)
		{
			String specTitle = (String)  getIntent().getExtras().get("SpecTitle");
			((TextView)findViewById(R.id.TextViewModelName)).setText(specTitle);
		}
		else
			findViewById(R.id.TextViewModelName).setVisibility(View.GONE);

		mPDFView = (PDFViewCtrl)findViewById(R.id.PDFViewMain);
		ToolManager tm = new ToolManager();
		mPDFView.setToolManager(tm);

		mPDFView.setPagePresentationMode(1);

		mPDFView.setHighlightFields(false);
		mPDFView.setCaching(false);
		// Thirty percent of the maximum heap, in whole megabytes: a 256 MB heap gives 256 * 0.3 =
		// 76.8, which is cast down to 76.
		mPDFView.setRenderedContentCacheSize((long)((double)(((Runtime.getRuntime().maxMemory()) / (1048576L)) * 0.3)));

		try {
			// Only the path part of the URI is used, and it is decoded first, so an escape such as
			// %20 becomes a space before the file is opened.
			File fl = new File(Uri.decode(mUri.getEncodedPath()));
			InputStream fis = new FileInputStream(fl);
			
			PDFDoc doc = new PDFDoc(fis);
			mPDFView.setDoc(doc);
		} catch(Exception e){
			UIUtils.showAlertWithOkButton(this, "Couldn't read files", "Error", null);
		} catch(OutOfMemoryError e){
			System.gc();
			Runtime.getRuntime().gc();
			UIUtils.showAlertWithOkButton(this, "Couldn't read files", "Error", null);
		}

		// The spinner is created even when the document failed to load, so the rendering callbacks
		// never meet a missing popup while the activity lives.
		mSpinner = new RenderSpinner(mPDFView);
		mPDFView.setRenderingListener(this);
		mPDFView.setHighlightFields(false);
		
		setNavBarItems();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		setNavBarItems();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mPDFView != null)
			mPDFView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mPDFView != null)
			mPDFView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onCloseActivity();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mPDFView != null)
			mPDFView.purgeMemory();
	}

	@Override
	protected void onCloseActivity()
	{
		if (mPDFView != null)
		{
			// Nulling the field after destroy makes later pause, resume and low-memory calls skip
			// the destroyed control.
			mPDFView.destroy();
			mPDFView = null;
		}
		
		// A spinner that is still showing is dismissed before its reference is dropped, so the
		// popup is not left on screen.
		onRenderingFinished();
		mSpinner = null;
		
		super.onCloseActivity();
	}
	
	private void setNavBarItems(){
		setLeftNavItemHidden(false);
		if (mDisplayBar)
		{
			String specName = (String)  getIntent().getExtras().get("SpecName");
				setNavBarTitle(specName);
		}
		else
			setNavBarTitle("");
		
		setRightNavItemHidden(false);
		setRightNavItemImageResource(R.drawable.btn_email);
		getRightNavButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		
	}
	
	// Send Email Related
	private void sendEmail() {
		PdfEmailSender sender = new PdfEmailSender(this,
				new OnAsyncTaskListener() {
					@Override
					public void onStarted(Object vendorThis) {
						onRenderingStarted();
					}

					@Override
					public void onSuccess(Object vendorThis) {
						onRenderingFinished();
					}

					@Override
					public void onFailure(Boolean cancelled, Object vendorThis) {
						onRenderingFinished();
						UIUtils.showAlertWithOkButton(getActivity(),
								"Couldn't send email", "Error", null);
					}

					@Override
					public void onProgress(Double progress, Object vendorThis) {

					}
				});
		String fileTitle = (String) getIntent().getExtras().get("PdfFileTitle");
		if (mDisplayBar)
		{
			String specName = (String) getIntent().getExtras().get("SpecName");
			// With the bar shown, the spec name goes in front of the file title, joined by one
			// space: for example "Loader" and "Specs" become "Loader Specs".
			fileTitle = specName + " " + fileTitle;
		}

		sender.setPdfTitle(fileTitle);
		sender.setPdfName((String) getIntent().getExtras().get("PdfFileName"));
		sender.setUri(mUri);

		sender.execute();
	}
	
	// Displaying a popup spinner while rendering
	@Override
	public void onRenderingStarted() {
    	if (mSpinner != null && !mSpinner.isShowing())
    		mSpinner.show();
	}

	@Override
	public void onRenderingFinished() {
    	if (mSpinner != null && mSpinner.isShowing())
    		mSpinner.dismiss();
	}
	
	/**
	 * A popup that takes neither focus nor touches and holds only a progress bar; it is positioned
	 * over the viewer control it was built with.
	 */
	class RenderSpinner extends PopupWindow
	{
		PDFViewCtrl mCtrl;
		ProgressBar mProg;
			
		public RenderSpinner(PDFViewCtrl ctrl)
		{
			super(ctrl.getContext());

			mCtrl = ctrl;
			mProg = new ProgressBar(mCtrl.getContext(), null, android.R.attr.progressBarStyle);  
			setBackgroundDrawable(new BitmapDrawable());
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(false);
			setTouchable(false);
			setOutsideTouchable(false);
			setAnimationStyle(-1);
			setContentView(mProg);
		}

		public void show()
		{
			int[] sc = new int[2];
			mCtrl.getLocationOnScreen(sc);
			int X = sc[0];
			int Y = sc[1];
			// show() shrinks the popup to 100 x 100, overriding the MATCH_PARENT size set in the
			// constructor, and centres it on the view from the view's place on the screen.
			setWidth(100);
			setHeight(100);
			// Example: a control at screen (0, 200) that is 1080 x 1500 puts the popup at x =
			// (1080 - 100) / 2 = 490 and y = 200 + (1500 - 100) / 2 = 900.
			showAtLocation(mCtrl, Gravity.NO_GRAVITY, X + (mCtrl.getWidth() - 100) / 2, Y + (mCtrl.getHeight() - 100) / 2);
		}
	}
}

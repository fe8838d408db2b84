/*
 * Sub-screen of the More tab that lists three line card PDFs, one for each row handler declared in
 * MoreSubActivity. Each handler resolves a file name to an absolute path through IOHelper and
 * turns it into a file URI. It then opens the PDF viewer activity with the URI, the file name, a
 * title and DisplayBar set to false. Because the base onResume calls setNavBarItems, the override
 * here also runs on every resume, keeping the "Line Cards" title.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;

public class MoreLineCardsActivity extends MoreSubActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more_linecards);

		setEventListener();
		
		setNavBarItems();
	}
	
	/**
	 * Differs from the base version only in the title string; the left button stays visible and
	 * the right one hidden.
	 */
	protected void setNavBarItems(){
		this.hideWebViewBar();
		setLeftNavItemHidden(false);
		setRightNavItemHidden(true);
		setNavBarTitle("Line Cards");
	}

	@Override
	public void onLinearLayoutMore1(View v)
	{
		Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("Linecard_BL_US.pdf"));

        Intent intent = new Intent(getActivity(), PDFNetViewerActivity.class);
		
		intent.putExtra("DisplayBar", false);

		intent.putExtra("URI", uri);
		
		intent.putExtra("PdfFileName", "Linecard_BL_US.pdf");
		
		intent.putExtra("PdfFileTitle", "Line Card US");
		
        getActivity().startActivity(intent);
	}

	@Override
	public void onLinearLayoutMore2(View v)
	{
		Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("Linecard_BL_Canada.pdf"));

        Intent intent = new Intent(getActivity(), PDFNetViewerActivity.class);
		
		intent.putExtra("DisplayBar", false);

		intent.putExtra("URI", uri);
		
		intent.putExtra("PdfFileName", "Linecard_BL_Canada.pdf");
		
		intent.putExtra("PdfFileTitle", "Line Card Canada");
		
        getActivity().startActivity(intent);
	}

	/**
	 * Reached only when the layout contains the optional third row, since the base
	 * setEventListener attaches no listener when that view is missing.
	 */
	@Override
	public void onLinearLayoutMore3(View v)
	{
		Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("Linecard_BL_Spanish.pdf"));

        Intent intent = new Intent(getActivity(), PDFNetViewerActivity.class);
		
		intent.putExtra("DisplayBar", false);

		intent.putExtra("URI", uri);
		
		intent.putExtra("PdfFileName", "Linecard_BL_Spanish.pdf");
		
		intent.putExtra("PdfFileTitle", "Line Card Spanish");
		
        getActivity().startActivity(intent);
	}

}

/*
 * Sub-screen of the More tab that offers two credit application documents. It reuses
 * MoreSubActivity's row wiring and nav bar reset, and overrides only the first two row handlers.
 * Each handler builds a file URI for a local PDF through IOHelper. It then starts the PDF viewer
 * activity with that URI, the file name, a display title and DisplayBar set to false.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;

public class MoreAppsActivity extends MoreSubActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before setEventListener, which looks up the row views by ID in
		// it.
		setContentView(R.layout.activity_more_apps);

		setEventListener();
		
		setNavBarItems();
	}

	@Override
	public void onLinearLayoutMore1(View v)
	{
		Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("CreditApplication-BL-US.pdf"));

        Intent intent = new Intent(getActivity(), PDFNetViewerActivity.class);
		
		intent.putExtra("DisplayBar", false);

		intent.putExtra("URI", uri);
		
		intent.putExtra("PdfFileName", "CreditApplication-BL-US.pdf");
		
		intent.putExtra("PdfFileTitle", "Credit Application US");
		
        getActivity().startActivity(intent);
	}

	@Override
	public void onLinearLayoutMore2(View v)
	{
		Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("CreditApplication-BL-CANADA.pdf"));

        Intent intent = new Intent(getActivity(), PDFNetViewerActivity.class);
		
		intent.putExtra("DisplayBar", false);

		intent.putExtra("URI", uri);
		
		intent.putExtra("PdfFileName", "CreditApplication-BL-CANADA.pdf");
		
		intent.putExtra("PdfFileTitle", "Credit Application Canada");
		
        getActivity().startActivity(intent);
	}

}

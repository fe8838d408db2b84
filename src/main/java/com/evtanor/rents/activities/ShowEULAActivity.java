/*
 * Shows the bundled privacy policy page from the app's assets in a WebView, and its right nav
 * button offers to email the matching PDF through the system share chooser. The nav bar is set up
 * in onCreate and again on every onStart.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;

public class ShowEULAActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showeula);
		viewInitialize();
		setNavBarItems();
	}	
	
	@Override
    public void onStart()
    {
	   super.onStart();
	   setNavBarItems();
    }	

	private void setNavBarItems(){
		hideWebViewBar();
		
		setLeftNavItemHidden(false);
    	setRightNavItemImageResource(R.drawable.btn_email);    	
    	setNavBarTitle("");
    	
    	getRightNavButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
	}
	
	private void viewInitialize()
	{
		WebView webView = (WebView)findViewById(R.id.WebViewMain);
		webView.loadUrl("file:///android_asset/PrivacyPolicy.htm");
		
	}

	// Send Email Related
	private void sendEmail()
    {
		// The PDF is found through IOHelper by a fixed file name and attached as a file URI.
		Uri uri = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath("BlueLine Rental Privacy Policy.pdf"));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.putExtra(Intent.EXTRA_SUBJECT, "BlueLine Rental Privacy Policy");
	
		// Each setType call replaces the earlier one, so the intent is sent with this last type.
		intent.setType("plain/text");
		String emailBody = "<html><body><p><i><span style='color:gray'>This document was sent from the BlueLine Android Application.</span></i></p></body></html>";
		// Html.fromHtml turns the markup into styled text, so mail apps that show rich text
		// display the gray italic note.
		Spanned content = Html.fromHtml(emailBody);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		startActivity(Intent.createChooser(intent, "Send BlueLine Rental Privacy Policy..."));
    }
}

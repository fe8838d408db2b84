/*
 * Shows the privacy policy from the app's assets in a WebView with two buttons. Accept records
 * agreement through IOHelper and replaces this screen with LogoActivity without a transition;
 * Email opens a share chooser that attaches the policy PDF.
 */
package com.evtanor.rents.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;

public class EULAActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide title bar
		super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView, so this call comes first.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_eula);
		
		viewInitialize();
	}
	
	private void viewInitialize() {
		// One typeface from the assets folder is applied to both buttons.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLTPro-Lt.otf");
		
		Button AcceptButton = (Button)findViewById(R.id.ButtonAccept);
		AcceptButton.setTypeface(typeFace);
		AcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				acceptEULA();
			}
		});
		
		Button EmailButton = (Button)findViewById(R.id.ButtonEmail);
		EmailButton.setTypeface(typeFace);
		EmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEmail();
			}
		});
		
		// Load PrivacyPolicy.htm into the WebView
		WebView webView = (WebView) findViewById(R.id.WebViewMain);
		webView.loadUrl("file:///android_asset/PrivacyPolicy.htm");
	}
	
	private void acceptEULA() {
		IOHelper.sharedInstance().setEULAAgreed();
		
		Intent intent = new Intent(this, LogoActivity.class);
		startActivity(intent);
		// Finishing here keeps the agreement screen off the back stack once it has been accepted.
		finish();
		
		// Zero enter and exit animations make the switch to the logo screen instant.
		overridePendingTransition(0, 0);
	}
	
	private void sendEmail() {
		String fileName = "BlueLine Rental Privacy Policy.pdf";
		// The PDF is found by file name through IOHelper and attached as a file Uri in
		// EXTRA_STREAM.
		Uri path = Uri.fromFile(IOHelper.sharedInstance().getAbsolutePdfPath(fileName));
		// Each setType call replaces the previous one, so the intent leaves with the last type set
		// below.
		Intent intent = new Intent(Intent.ACTION_SEND); 
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL  , new String[]{""});
		intent.setType("application/pdf");
		intent.putExtra(Intent.EXTRA_STREAM, path);
		intent.putExtra(Intent.EXTRA_SUBJECT, "BlueLine Rental Privacy Policy");
		intent.setType("plain/text");
		// The HTML body is converted to styled Spanned text before it is put in EXTRA_TEXT.
		Spanned message = Html.fromHtml("<html><body><p><i><span style='color:gray'>This document was sent from the BlueLine Android Application.</span></i></p></body></html>");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent, "Send BlueLine Rental Privacy Policy..."));
	}
}

package com.evtanor.rents.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.evtanor.rents.R;

/**
 * Shows the page of the "URL" extra under the web bar, whose back closes the screen.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);
		showWebViewBar();

		WebView webView = (WebView) findViewById(R.id.WebViewMain);
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}

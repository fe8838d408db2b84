package com.evtanor.rents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evtanor.rents.R;
import com.evtanor.rents.models.IOHelper;

/**
 * Launcher screen. It gives IOHelper the application context, prepares the app's folder and then
 * opens the privacy policy until it was accepted, else the home screen.
 */
public class SplashActivity extends Activity {
	private static final int SPLASH_DELAY = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		IOHelper.sharedInstance().setContext(getApplicationContext());
		IOHelper.sharedInstance().fileSystemInit();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				Class<?> next = IOHelper.sharedInstance().isEULAAgreed() ? LogoActivity.class : EULAActivity.class;
				startActivity(new Intent(SplashActivity.this, next));
				finish();
				overridePendingTransition(0, 0);
			}
		}, SPLASH_DELAY);
	}
}

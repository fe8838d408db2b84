/*
 * Fills the about screen with the installed package's version, shown as "v" followed by the
 * version name. Tapping the privacy-policy row starts ShowEULAActivity. The shared title bar from
 * BaseActivity is set to show only its left item, which closes the screen.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtanor.rents.R;

/**
 * Shows the app's version; the privacy-policy row opens the policy.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about);

		// If the package info can't be found, only the stack trace is printed, and the version
		// text keeps whatever the layout gives it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.TextViewVersion)).setText("v" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.LinearLayoutAboutPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ShowEULAActivity.class));
			}
		});
		setNavBarItems();
	}

	private void setNavBarItems() {
		hideWebViewBar();
		setLeftNavItemHidden(false);
		setRightNavItemHidden(true);
		setNavBarTitle("About");
	}
}

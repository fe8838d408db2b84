/*
 * Gives each screen opened over the tabs its own custom title bar. onCreate requests the
 * custom-title feature, installs window_title, sets the custom font on the title and both text
 * buttons, and wires the left button and the web bar's back button to onCloseActivity. Subclasses
 * then call setContentView and use the nav setters. The setters only change the visibility and
 * text of views inside window_title, so they work only after this onCreate has run.
 */
package com.evtanor.rents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;

/**
 * Base of the screens started on top of the tabs. Each has its own title bar from window_title,
 * with the same nav items as TabActivity's; the left item closes the screen.
 */
public class BaseActivity extends Activity {
	protected Activity activityThis = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before the window's decor is installed, or the platform
		// refuses the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Installing the decor now puts the title bar in place even for a screen that sets no
		// content view.
		getWindow().getDecorView();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		FontUtils.setCustomFont(findViewById(R.id.TextViewTitle), getAssets());
		FontUtils.setCustomFont(findViewById(R.id.ButtonLeft), getAssets());
		FontUtils.setCustomFont(findViewById(R.id.ButtonRight), getAssets());

		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCloseActivity();
			}
		};
		// Both buttons share one listener, so a subclass that overrides onCloseActivity changes
		// what both of them do.
		findViewById(R.id.ButtonLeft).setOnClickListener(close);
		findViewById(R.id.ButtonBack).setOnClickListener(close);
	}

	public Activity getActivity() {
		return activityThis;
	}

	protected void onCloseActivity() {
		finish();
	}

	public void setNavBarTitle(String title) {
		((TextView) findViewById(R.id.TextViewTitle)).setText(title);
	}

	public void setLeftNavItemHidden(boolean hidden) {
		findViewById(R.id.FrameLayoutLeftNavItem).setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	public void setRightNavItemHidden(boolean hidden) {
		findViewById(R.id.FrameLayoutRightNavItem).setVisibility(hidden ? View.GONE : View.VISIBLE);
	}

	/**
	 * The right item holds either a text button or an image button. Showing one hides the other,
	 * and getRightNavButton relies on that to return whichever one is visible.
	 */
	public void setRightNavItemText(String text) {
		Button button = (Button) findViewById(R.id.ButtonRight);
		button.setVisibility(View.VISIBLE);
		findViewById(R.id.ImageButtonRight).setVisibility(View.GONE);
		button.setText(text);
	}

	public void setRightNavItemImageResource(int imageResourceId) {
		findViewById(R.id.ButtonRight).setVisibility(View.GONE);
		ImageButton imageButton = (ImageButton) findViewById(R.id.ImageButtonRight);
		imageButton.setVisibility(View.VISIBLE);
		imageButton.setImageResource(imageResourceId);
	}

	public View getRightNavButton() {
		View button = findViewById(R.id.ButtonRight);
		return button.getVisibility() == View.VISIBLE ? button : findViewById(R.id.ImageButtonRight);
	}

	/**
	 * The web bar takes the place of the nav items and the title. INVISIBLE, rather than GONE,
	 * keeps their space in the layout.
	 */
	public void showWebViewBar() {
		findViewById(R.id.FrameLayoutLeftNavItem).setVisibility(View.INVISIBLE);
		findViewById(R.id.FrameLayoutRightNavItem).setVisibility(View.INVISIBLE);
		findViewById(R.id.TextViewTitle).setVisibility(View.INVISIBLE);
		findViewById(R.id.RelativeLayoutWebViewBars).setVisibility(View.VISIBLE);
	}

	/**
	 * Sets all three back to VISIBLE, including a nav item a screen had hidden. Callers such as
	 * AboutActivity therefore hide items again after calling this.
	 */
	public void hideWebViewBar() {
		findViewById(R.id.FrameLayoutLeftNavItem).setVisibility(View.VISIBLE);
		findViewById(R.id.FrameLayoutRightNavItem).setVisibility(View.VISIBLE);
		findViewById(R.id.TextViewTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.RelativeLayoutWebViewBars).setVisibility(View.INVISIBLE);
	}
}

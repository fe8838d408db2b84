/*
 * Lets a screen hosted inside a tab drive the title bar of the tab host. Every nav method forwards
 * to the static TabActivity.TabActivityInstance, so these calls work only once that instance is
 * set. They all act on one shared bar, so the screen that calls last decides what it shows.
 */
package com.evtanor.rents.activities;

import android.app.Activity;
import android.view.View;

/**
 * Base of the tab contents hosted in TabActivity's LocalActivityManager. The title bar shown is
 * TabActivity's, so the nav methods go to it.
 */
public class BaseTabActivity extends Activity {
	/**
	 * Gives anonymous listeners a way to reach the activity through getActivity without qualifying
	 * this.
	 */
	protected Activity activityThis = this;

	public Activity getActivity() {
		return activityThis;
	}

	public TabActivity getTabActivityInstance() {
		return TabActivity.TabActivityInstance;
	}

	public void setNavBarTitle(String title) {
		getTabActivityInstance().setNavBarTitle(title);
	}

	public void setLeftNavItemHidden(boolean hidden) {
		getTabActivityInstance().setLeftNavItemHidden(hidden);
	}

	public void setRightNavItemHidden(boolean hidden) {
		getTabActivityInstance().setRightNavItemHidden(hidden);
	}

	public void setRightNavItemText(String text) {
		getTabActivityInstance().setRightNavItemText(text);
	}

	public void setRightNavItemImageResource(int imageResourceId) {
		getTabActivityInstance().setRightNavItemImageResource(imageResourceId);
	}

	public View getRightNavButton() {
		return getTabActivityInstance().getRightNavButton();
	}

	public void showWebViewBar() {
		getTabActivityInstance().showWebViewBar();
	}

	public void hideWebViewBar() {
		getTabActivityInstance().hideWebViewBar();
	}
}

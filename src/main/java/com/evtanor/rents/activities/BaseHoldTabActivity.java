package com.evtanor.rents.activities;

import android.view.View;
import android.widget.Button;

/**
 * Base of the screens on ShowTabbarActivity's stack in the Locations tab.
 */
public abstract class BaseHoldTabActivity extends BaseTabActivity {

	public Button getBackButton() {
		return getTabActivityInstance().getBackButton();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public abstract void setNavBarItems();

	public void setupView() {
	}

	/**
	 * The Locations tab's bar: "All Stores" on the right opens the store list.
	 */
	static void setNearestStoresNavBarItems() {
		TabActivity tabActivity = TabActivity.TabActivityInstance;
		tabActivity.hideWebViewBar();
		tabActivity.setNavBarTitle("Nearest Stores");
		tabActivity.setLeftNavItemHidden(true);
		tabActivity.setRightNavItemHidden(false);
		tabActivity.setRightNavItemText("All Stores");
		tabActivity.getRightNavButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowTabbarActivity.group.showStorelist();
			}
		});
	}
}

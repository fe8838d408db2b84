/*
 * Base for More tab sub-screens. It wires up to three row views, found by fixed IDs, to
 * overridable handlers that do nothing here, and it resets the navigation bar on every resume.
 * Subclasses set their layout first, then call setEventListener and setNavBarItems, and override
 * the handlers they need.
 */
package com.evtanor.rents.activities;

import android.view.View;

import com.evtanor.rents.R;

public class MoreSubActivity extends BaseActivity {

	@Override
	public void onResume() {
		super.onResume();
		setNavBarItems();
	}

	/**
	 * Shows the left nav button and hides the right one. Subclasses may override this to change
	 * the title, and onResume then calls the override.
	 */
	protected void setNavBarItems(){
		hideWebViewBar();
		setLeftNavItemHidden(false);
		setRightNavItemHidden(true);
		setNavBarTitle("More");
	}
	
	public void onLinearLayoutMore1(View v)
	{
	}

	public void onLinearLayoutMore2(View v)
	{
	}

	public void onLinearLayoutMore3(View v)
	{
	}

	protected void setEventListener() {
		this.findViewById(R.id.LinearLayoutMore1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLinearLayoutMore1(v);
			}
		});
		this.findViewById(R.id.LinearLayoutMore2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLinearLayoutMore2(v);
			}
		});
		// The third entry is optional; not every layout has it
		View linearLayoutMore3 = this.findViewById(R.id.LinearLayoutMore3);
		if(linearLayoutMore3 != null)
		{
			linearLayoutMore3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onLinearLayoutMore3(v);
				}
			});
		}
	}
	
}

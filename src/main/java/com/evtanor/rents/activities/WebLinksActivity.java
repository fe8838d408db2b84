/*
 * Shows a fixed list of link titles in a table and, when a row is tapped, opens a WebViewActivity
 * with that row's address passed as the "URL" extra. onCreate inflates the layout, fills the table
 * and sets the nav bar, and onStart sets the nav bar again each time the screen becomes visible.
 * The click listener receives only the row position, so the order of the addItem calls must match
 * its index branches.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.os.Bundle;

import br.com.dina.ui.widget.UITableView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;

/**
 * The Class WebLinksActivity.
 */
public class WebLinksActivity extends BaseActivity {
	
	/** The m list table view. */
	private UITableView mListTableView;
	  
  	/* (non-Javadoc)
  	 * @see android.app.Activity#onCreate(android.os.Bundle)
  	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before findViewById, or the table lookup returns null and
		// initTableView fails on it.
		setContentView(R.layout.fragment_weblinks);
		mListTableView = (UITableView) findViewById(R.id.TableViewList);
		initTableView();
		setNavBarItems();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		setNavBarItems();

	}
	
	/**
	 * Sets the nav bar items.
	 */
	private void setNavBarItems()
	{
		hideWebViewBar();
		setLeftNavItemHidden(false);
		setRightNavItemHidden(true);
		setNavBarTitle("Links");
	}
	
	/**
	 * Inits the table view.
	 */
	private void initTableView() {
     	
        // create a custom TableView.ClickListener class
		CustomClickListener listener = new CustomClickListener();
        mListTableView.setClickListener(listener);

        // add the link items to the UITableView, without detail text
  
        mListTableView.addItem("Sample Hire", null);
        mListTableView.addItem("Doosan Portable Power", null);
        mListTableView.addItem("Genie", null);
        mListTableView.addItem("JLG", null);
        mListTableView.addItem("Magnum Power", null);
        mListTableView.addItem("Multiquip", null);
        mListTableView.addItem("Skyjack", null);
        mListTableView.addItem("Example Equipment", null);
        mListTableView.addItem("Wacker Neuson", null);

        // this will actually make the UITableView display the items
        mListTableView.commit();
        
        // This runs after commit so the rows built there exist as child views for FontUtils to
        // walk and restyle.
        FontUtils.setCustomFont(mListTableView, getAssets());
    }
	
	/**
	 * Opens the link of the clicked item in a WebViewActivity.
	 */
    private class CustomClickListener implements UITableView.ClickListener {

		public void onClick(int index) {
	     	// getActivity() from BaseActivity supplies the context for both creating the Intent
	     	// and starting the activity.
	     	Intent webIntent = new Intent(getActivity(), WebViewActivity.class);
	     	if (index == 0) {
	     		webIntent.putExtra("URL", "http://www.samplehire.example");
	     	} else if (index == 1) {
	     		webIntent.putExtra("URL", "http://www.doosanportablepower.com/en/index");
	     	} else  if (index == 2) {
	     		webIntent.putExtra("URL", "http://genielift.com");
	     	} else if (index == 3) {
	     		webIntent.putExtra("URL", "http://www.jlg.com/en-US/Home.html");
	     	} else if (index == 4) {
	     		webIntent.putExtra("URL", "http://www.m-p-llc.com");
	     	} else  if (index == 5) {
	     		webIntent.putExtra("URL", "http://www.multiquip.com");
	     	} else if (index == 6) {
	     		webIntent.putExtra("URL", "http://www.skyjack.com");
	     	} else if (index == 7) {
	     		webIntent.putExtra("URL", "http://www.equipment.example/");
	     	} else { // 8
	     		webIntent.putExtra("URL", "https://products.wackerneuson.com");
	     	} 
	     	getActivity().startActivity(webIntent);        
	     	}
		}
    
}

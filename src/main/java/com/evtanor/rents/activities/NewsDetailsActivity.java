/*
 * Shows one news item passed in the launching intent under the "News" extra: its title and
 * description with HTML stripped, its publication date, an optional author line and a vendor icon
 * chosen by its news type. Tapping the title and tapping the right nav button labelled "More" both
 * go through openNews, which opens the item's link in WebViewActivity under the "URL" extra. The
 * nav bar is set up in onCreate and again on every onStart.
 */
package com.evtanor.rents.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.News;

import org.tordemex.library.utils.GeneralUtils;

public class NewsDetailsActivity extends BaseActivity {

	private News mNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_newsdetails);
		// The launching intent must carry a News object under the "News" key; every later method
		// reads its fields through mNews.
		mNews = (News) getIntent().getExtras().get("News");
		setValues();
		setNavBarItems();
	}
	
	@Override
    public void onStart()
    {
	   super.onStart();
	   // onStart runs each time the activity becomes visible, so the title, "More" label and click
	   // handler are restored on return from another screen.
	   setNavBarItems();
    }	
	
	private void setValues()
	{
		TextView titleView = (TextView)findViewById(R.id.TextViewNewsTitle);
		titleView.setText(GeneralUtils.stripHtml(mNews.getTitle()));
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewIn) {
				openNews();				
			}
		});
		((TextView)findViewById(R.id.TextViewDescription)).setText(GeneralUtils.stripHtml(mNews.getDescription()));
		((TextView)findViewById(R.id.TextViewPubDate)).setText(mNews.getPubDate());
		String creatorString;
		if (mNews.getCreator() == null)
			creatorString = "";
		else
			creatorString = "By " + mNews.getCreator();
		((TextView)findViewById(R.id.TextViewCreator)).setText(creatorString);
		// Both null and empty creators hide the view, so an empty creator never leaves a bare "By
		// " on screen.
		if (mNews.getCreator() == null || mNews.getCreator().length() == 0)
			findViewById(R.id.TextViewCreator).setVisibility(View.GONE);
		// A news type that matches no case leaves imageId at 0, and that value is still passed to
		// setImageResource below.
		int imageId = 0;
		switch (mNews.getNewsType()) {
			case News.NEWS_TYPE_VOLVO:
				imageId = R.drawable.icon_volvo;
				break;
			case News.NEWS_TYPE_RER:
				imageId = R.drawable.icon_rer;
				break;
			case News.NEWS_TYPE_DOOSAN:
				imageId = R.drawable.icon_doosan;
				break;
			case News.NEWS_TYPE_JLG:
				imageId = R.drawable.icon_jlg;
				break;
			case News.NEWS_TYPE_BlueLine:
				imageId = R.drawable.icon_blueline;
				break;
			case News.NEWS_TYPE_ENR:
				imageId = R.drawable.icon_enr;
				break;
		}
		((ImageView)findViewById(R.id.ImageViewNewsType)).setImageResource(imageId);
	}
	
	private void setNavBarItems(){
		hideWebViewBar();
		
		setRightNavItemHidden(false);
    	setLeftNavItemHidden(false);
    	setNavBarTitle("");

		setRightNavItemText("More");
		getRightNavButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openNews();				
			}
		});
	}
	
	private void openNews()
	{
		Intent goWebView = new Intent(activityThis, WebViewActivity.class);
  		goWebView.putExtra("URL", mNews.getLink());
		startActivity(goWebView);
	}
}

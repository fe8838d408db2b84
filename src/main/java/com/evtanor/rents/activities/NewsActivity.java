/*
 * Shows a sectioned list of news items in the news tab. It downloads every feed in parallel when
 * onCreate finds no saved items or when the user taps refresh. Each feed gets its own
 * NewsOneDownloader on IOHelper's limited executor, and every success or failure calls
 * newsDownloaded. That method adds the feed's items to a temporary channel and updates the
 * progress title. When all feeds have reported, or the user cancels, newsDownloadFinished sorts
 * and de-duplicates the collected items and copies them into the channel the adapter shows.
 * Tapping a row marks its item read and opens the details screen.
 */
package com.evtanor.rents.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.foound.widget.AmazingListView;
import com.evtanor.rents.Constants;
import com.evtanor.rents.R;
import com.evtanor.rents.models.Channel;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.News;
import com.evtanor.rents.models.NewsDownloaderItem;
import com.evtanor.rents.models.NewsOneDownloader;
import com.evtanor.rents.models.OnAsyncTaskListener;
import com.evtanor.rents.views.NewsListViewAdapter;

import java.util.Vector;

public class NewsActivity extends BaseTabActivity {
	private AmazingListView mMainListView;
	/**
	 * Blocks overlapping downloads; readNews sets it and only newsDownloadFinished clears it.
	 */
	private Boolean mLoading = false;
	/**
	 * Lets the non-refresh call from onCreate start a download once; refresh calls do not depend
	 * on it.
	 */
	private Boolean mLoadFirstTime = true;
	private int mDownloaded = 0;
	
	/**
	 * mResultChannel backs the adapter and is only changed in place, so the adapter keeps a valid
	 * reference. Downloads collect into mTempResultChannel, which is replaced with a fresh channel
	 * after each merge.
	 */
	private Channel mResultChannel = new Channel();
	private Channel mTempResultChannel = new Channel();
	
	private ProgressDialog mDialog;
	/**
	 * Built in a field initializer, so getActivity runs during construction, before onCreate.
	 */
	final NewsListViewAdapter mAdapter = new NewsListViewAdapter(getActivity(), mResultChannel);
	Vector<NewsOneDownloader> mDownloaders;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_news);
		
		mMainListView = (AmazingListView)findViewById(R.id.ListViewAmazing);
		mResultChannel.loadReads();
		if(mResultChannel.getItems().size() == 0){
			readNews(false);
		}
		else
		{
			setListAdapter();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		setNavBarItems();
	}

	@Override
	public void finish() {
	}

	private void readNews(Boolean fromRefresh)
	{
		// Proceeds only when no download is running and the call is either a refresh or the first
		// automatic load.
		if(mLoading == false && (fromRefresh || mLoadFirstTime))
		{
			mLoadFirstTime = false;
			
			mLoading = true;
			
			// Binds the adapter before downloading, so the list view has one even when onCreate
			// found no saved items.
			setListAdapter();
			
			final Vector<NewsDownloaderItem> items = new Vector<NewsDownloaderItem>();

			items.add(new NewsDownloaderItem("http://www.rental.example/rss1.xml", News.NEWS_TYPE_BlueLine));
			items.add(new NewsDownloaderItem("http://www.construction-equipment.example/newsmedia/pressreleases/rss.ashx", News.NEWS_TYPE_VOLVO));
			
			items.add(new NewsDownloaderItem("http://rermag.com/rss.xml", News.NEWS_TYPE_RER));
			items.add(new NewsDownloaderItem("http://www.enr.com/rss/topic/75", News.NEWS_TYPE_ENR));

			// Adds every URL from both Constants arrays with its type, so there are four
			// downloaders plus the lengths of both arrays.
			for (int idx=0; idx<Constants.FEED_JLGS.length; idx++){
				items.add(new NewsDownloaderItem(Constants.FEED_JLGS[idx], News.NEWS_TYPE_JLG));
			}

			for (int idx=0; idx<Constants.FEED_DOOSANS.length; idx++){
				items.add(new NewsDownloaderItem(Constants.FEED_DOOSANS[idx], News.NEWS_TYPE_DOOSAN));
			}
		        
			
			// mDownloaded counts finished feeds, whether they succeeded or failed, and is compared
			// with mDownloaders.size() to detect the end.
			mDownloaded = 0;
			mDownloaders = new Vector<NewsOneDownloader>();
		    for (NewsDownloaderItem item : items) {
				NewsOneDownloader oneDownloader = new NewsOneDownloader(activityThis, new OnAsyncTaskListener(){

					@Override
					public void onStarted(Object sender) {
					}	
					 
					@Override
					public void onSuccess(Object sender) {
						newsDownloaded(sender);
					}					
					
					@Override
					public void onFailure(Boolean canceled,Object sender) {
						newsDownloaded(sender);
					}					

					@Override
					public void onProgress(Double d,Object sender) {
					}					
				});
				mDownloaders.add(oneDownloader);
				// mDialog is created only after the tasks are queued. newsDownloaded calls
				// setTitle on it, so it must exist by the time the first completion is reported.
				oneDownloader.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR, item);
			}
		    
		    mDialog = new ProgressDialog(activityThis);
		    mDialog.setTitle("Downloading...");
		    mDialog.setMessage("This may take a few minutes to complete");
		    mDialog.setCancelable(false);
		    
		    // Cancel sets mResponder to null on every downloader, cancels those whose downloaded
		    // flag is false, then merges the items collected so far.
		    mDialog.setButton("Cancel", new DialogInterface.OnClickListener() {
  		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		    	  for (NewsOneDownloader oneDownloader : mDownloaders) {
		    		  oneDownloader.mResponder = null;
		    		  if(!oneDownloader.downloaded) {
			    		  oneDownloader.cancel(true);
		    		  }
				  }
		    	  newsDownloadFinished();
		      }
		    });
	    	if (!activityThis.isFinishing()){
			    mDialog.show();
	    	}
		}
	}
	
	private void newsDownloadFinished() {
		  // Runs on the UI thread because it changes the adapter's data and dismisses the dialog.
		  runOnUiThread(new Runnable() {
              public void run() {
            	  	mTempResultChannel.sortNews();
					mTempResultChannel.clearDuplicates();
					
					// The shown channel is cleared and refilled rather than replaced, because
					// mAdapter was built with this channel object. setupSections then rebuilds the
					// sections from the new items.
					mResultChannel.getItems().removeAllElements();
					mResultChannel.getItems().addAll(mTempResultChannel.getItems());
					mTempResultChannel = new Channel();
					mAdapter.setupSections();
				    mAdapter.notifyDataSetChanged();
					mLoading = false;
					mDownloaders = null;
					if (mDialog != null && mDialog.isShowing()){
		        		mDialog.dismiss();
		        		mDialog = null;
		        	}
              }
          });		
	}

	private void newsDownloaded(Object sender) {
		mDownloaded++;
		Log.d("NewsDownloader", "download " + mDownloaded);
  	    NewsOneDownloader newsSender = (NewsOneDownloader)sender;
  	    mTempResultChannel.getItems().addAll(newsSender.mResultChannel.getItems());
  	    // The percentage is finished feeds over all feeds, truncated to an int; for example, 3 of
  	    // 8 gives 37%.
  	    mDialog.setTitle("Downloading... " + (int)(((float)mDownloaded / (float)mDownloaders.size()) * 100.0f) + "%");
		// The merge runs when the last feed reports.
		if(mDownloaded == mDownloaders.size()) {
			newsDownloadFinished();
		}
	} 

	private void setListAdapter()
    {
		mMainListView.setAdapter(mAdapter);
		
		mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

	          public void onItemClick(AdapterView<?> parent, View view, 
	                 int position, long id) { 
	        	  // The row position is used directly as an index into mResultChannel's items.
	        	  News news = mResultChannel.getItems().get(position);
	        	  mResultChannel.setNewsRead(news);
	        	  openDetails(news);
	          } 
		});
    }

	/**
	 * Runs on every resume and reattaches the refresh listener. Its readNews(true) call does
	 * nothing while mLoading is true.
	 */
	private void setNavBarItems(){
		hideWebViewBar();

		this.setRightNavItemImageResource(R.drawable.icon_refresh);
		this.getRightNavButton().setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  readNews(true);
			  }
		});
		
		this.setRightNavItemHidden(false);
		this.setLeftNavItemHidden(true);

		this.setNavBarTitle("Industry News");
	}

	/**
	 * Passes the News object as an intent extra, so it must be a type that putExtra accepts, such
	 * as Serializable or Parcelable.
	 */
	private void openDetails(News news)
	{
		Intent intent = new Intent(activityThis, NewsDetailsActivity.class);
		
		intent.putExtra("News", news);
		
		getTabActivityInstance().startActivity(intent);
	}
}

/*
 * Downloads one image on a background thread through IOHelper and reports start, success, failure
 * or cancellation to an optional listener on the UI thread. mResponder must be set before execute
 * for onStarted to reach it. downloaded turns true when the task ends, whatever the outcome.
 */
package com.evtanor.rents.models;

import android.os.AsyncTask;
import android.util.Log;

public class SpecOneImageDownloader extends AsyncTask<Void, Double, Boolean>{
	public String mUrl;
	public String mDest;
	public OnAsyncTaskListener mResponder;
	public Boolean mRefresh;
	public Boolean downloaded = false;
	
	public SpecOneImageDownloader(String url, String dest, Boolean refresh)
	{
		mUrl = url;
		mDest = dest;
		mRefresh = refresh;
	}
	
	@Override
	protected void onPreExecute() {
		if (mResponder != null)
			mResponder.onStarted(this);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		downloaded = true;
		if (mResponder != null)
				if (result)
					mResponder.onSuccess(this);
				else mResponder.onFailure(false, this);
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		// A cancelled download reports too, so a parent counting the reports still sees it end.
		downloaded = true;
		if (mResponder != null)
			mResponder.onFailure(true, this);
	}
	
	
	@Override
	protected Boolean doInBackground(Void... arg0) {
		if (this.isCancelled())
			return false;
		Boolean downloadResult = true;
		
		// A null or empty URL counts as success and downloads nothing.
		if (mUrl != null && mUrl.length() > 0)
		{
			downloadResult = IOHelper.sharedInstance().downloadFileFromUrl(mUrl, mDest, mRefresh);
		}
		Log.d("DownloadManager", "spec image downloaded:" + mUrl );
		
		return downloadResult;
	}

}

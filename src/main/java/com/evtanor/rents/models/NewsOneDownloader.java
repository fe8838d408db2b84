/*
 * Downloads a batch of feed URLs off the main thread and merges every parsed item into one result
 * channel. onPreExecute tells the listener the task started, doInBackground fetches and parses
 * each item in order, and onPostExecute marks the task done and reports success or failure.
 */
package com.evtanor.rents.models;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Vector;

public class NewsOneDownloader extends AsyncTask<NewsDownloaderItem, Double, Boolean> {

	public OnAsyncTaskListener mResponder;
	public Channel mResultChannel = new Channel();
	/**
	 * Set to true once onPostExecute runs, whatever the result.
	 */
	public Boolean downloaded = false;

	public NewsOneDownloader(Activity context, OnAsyncTaskListener responder) {
		mResponder = responder;
	}

	protected void onPreExecute() {
		if (mResponder != null)
			mResponder.onStarted(this);
	}

	protected void onPostExecute(Boolean result) {
		downloaded = true;
		if (mResponder != null) {
			if (result)
				mResponder.onSuccess(this);
			else
				mResponder.onFailure(false, this);
		}
	}

	@Override
	protected Boolean doInBackground(NewsDownloaderItem... params) {
		// Each run starts with an empty list, so items from an earlier run are not kept.
		mResultChannel.setItems(new Vector<News>());
		Boolean result = true;
		for (NewsDownloaderItem item : params) {
			// Cancellation is checked only between items, and items already merged stay in the
			// channel.
			if (isCancelled()) {
				result = false;
				break;
			}

			String strNews = IOHelper.sharedInstance().downloadFileFromUrl(
					item.mUrl);
			// A failed download or an unparsed feed is skipped and does not make the result false.
			if (strNews != null) {
				long now = System.currentTimeMillis();
				Channel channel = RSSReader.sharedInstance().parseNews(strNews,
						item.mType);
				long elapsed = System.currentTimeMillis() - now;
				Log.d("NewsDownloader", "parseNews ready in " + elapsed + " ms");
				if (channel != null) {
					mResultChannel.getItems().addAll(channel.getItems());
				}
			}

			Log.d("DownloadManager", "news downloaded:" + item.mUrl);
		}
		return result;
	}
}

/*
 * Pairs a download URL with a news type code in public fields.
 */
package com.evtanor.rents.models;

public class NewsDownloaderItem {
	
	public String mUrl;
	public int mType;
	
	public NewsDownloaderItem(final String url, final int type) {
		mUrl = url;
		mType = type;
	}

}

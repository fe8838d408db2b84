package com.evtanor.rents;

/**
 * Feed addresses read by NewsActivity.
 */
public class Constants {

	/** JLG feeds, read as news type 3. */
	public static final String[] FEED_JLGS = {
		"http://www.jlg.example/en/news/rss",
		"http://www.jlg.example/en/press-releases/rss"
	};

	/** Doosan feeds, read as news type 2. */
	public static final String[] FEED_DOOSANS = {
		"http://www.doosan.example/en/news/rss.xml"
	};
}

/*
 * Holds one news item. Its text fields start as "", while mDate has no default and stays null
 * until setDate runs; Serializable lets the item be written or passed as a whole.
 */
package com.evtanor.rents.models;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {	
	/**
	 * Type codes for mNewsType; a new item holds 0, the value of the first constant, until
	 * setNewsType runs.
	 */
	public static final int NEWS_TYPE_VOLVO = 0;
	public static final int NEWS_TYPE_RER = 1;
	public static final int NEWS_TYPE_DOOSAN = 2;
	public static final int NEWS_TYPE_JLG = 3;
	public static final int NEWS_TYPE_BlueLine = 4;
	public static final int NEWS_TYPE_ENR = 5;
	
	private static final long serialVersionUID = 1L;
	
	private String mTitle = "";
	private String mDescription = "";
	private String mLink = "";
	private String mCreator = "";	
	private String mGuid = "";
	private String mPubDate = "";
	private Date mDate;
	private int mNewsType;
	private String mStandardFormatDate = "";
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setDescription(String description) {
		mDescription = description;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public void setLink(String link) {
		mLink = link;
	}
	
	public String getLink() {
		return mLink;
	}
	
	public void setCreator(String creator) {
		// Null or empty values are ignored, so the earlier creator, or "", is kept.
		if(creator != null && creator.length() > 0) {
			mCreator = creator;
		}
	}
	
	public String getCreator() {
		return mCreator;
	}
	
	public void setGuid(String guid) {
		mGuid = guid;	
	}
	
	public String getGuid() {
		return mGuid;
	}
	
	public void setPubDate(String date) {
		mPubDate = date;
	}
	
	public String getPubDate() {
		return mPubDate;
	}
	
	public void setDate(Date date) {
		mDate = date;
	}
	
	public Date getDate() {
	    return mDate;
	}
	
	public void setNewsType(int newsType) {		
		mNewsType = newsType;
	}
	
	public int getNewsType() {
		return mNewsType;		
	}
	
	public String getStandardFormatDate() {
		return mStandardFormatDate;
	}
	
	public void setStandardFormatDate(String standardFormatDate) {
		mStandardFormatDate = standardFormatDate;
	}
}

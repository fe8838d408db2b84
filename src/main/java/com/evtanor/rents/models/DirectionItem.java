/*
 * Holds two strings, a distance text and a comment, with plain getters and setters; both stay null
 * until set.
 */
package com.evtanor.rents.models;

public class DirectionItem {

	private String mDistanceString;
	private String mComment;
	
	public DirectionItem() {
	}
	
	public void setDistanceString(String pDistanceString) {
		mDistanceString = pDistanceString;
	}
	
	public String getDistanceString () {
		return mDistanceString;
	}
	
	public String getComment() {
		return mComment;
	}
	
	public void setComment(String comment) {
		this.mComment = comment;
	}
}

/*
 * Holds one equipment entry from a spec feed.xml, filled through its public fields by
 * RSSReader.parseSpec. From these fields it derives the lists and names used to show and store the
 * entry's documents and images. The three PDF methods test the same four link fields in the same
 * order, so their results line up index by index.
 */
package com.evtanor.rents.models;

import java.io.Serializable;
import java.util.Vector;

public class SpecModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public String mNID;
	public String mManufacturer;
	public String mModel;
	public String mSpecificationsPdfLink;
	public String mBrochurePdfLink;
	public String mDescription;
	public String mOwnersManual;
	public String mPartsManual;
	public String mLink;
	public String mDepartment;
	public String mCategory;
	public String mClass;
	public String mCategoryImage;
	public String mImage;
	public String mImage80x80;
	public String mImage40x40;
	public String mImage320x166;
	public String mImage640x576;
	public String mImage640x400;
	public String mImage320x200;
	public String mOrder;
	public String mMobileCategory;

	
	/**
	 * Slot i holds the title from Specifications_Title_(i+1) and pairs with the same slot in
	 * mSpecificationsValues; unset slots stay null.
	 */
	public String[] mSpecificationsTitles = new String[12];
	public String[] mSpecificationsValues = new String[12];
	public String mImageCache;
	public boolean mDisplayInApp;
	
	/**
	 * A link counts only when it is non-empty. Calling length on a field that was never filled
	 * would throw, so all four link fields must be set first.
	 */
	public Vector<String> getPdfTitles()
	{
		Vector<String> results = new Vector<String>();
		if (mSpecificationsPdfLink.length() >0)
			results.add("Specifications");
		if (mBrochurePdfLink.length()>0)
			results.add("Brochure");
		if (mOwnersManual.length()>0)
			results.add("Owners Manual");
		if (mPartsManual.length()>0)
			results.add("Parts Manual");
		return results;
	}
	
	public Vector<String> getPdfLinks()
	{
		Vector<String> results = new Vector<String>();
		if (mSpecificationsPdfLink.length() >0)
			results.add(mSpecificationsPdfLink);
		if (mBrochurePdfLink.length()>0)
			results.add(mBrochurePdfLink);
		if (mOwnersManual.length()>0)
			results.add(mOwnersManual);
		if (mPartsManual.length()>0)
			results.add(mPartsManual);
		return results;
	}
	/**
	 * Each name is the NID plus a suffix, and the spec suffix has no underscore: NID 12 gives
	 * 12spec and 12_brochure.
	 */
	public Vector<String> getPdfLocalNames()
	{
		Vector<String> results = new Vector<String>();
		if (mSpecificationsPdfLink.length() >0)
			results.add(mNID + "spec");
		if (mBrochurePdfLink.length()>0)
			results.add(mNID + "_brochure");
		if (mOwnersManual.length()>0)
			results.add(mNID + "_ownermanual");
		if (mPartsManual.length()>0)
			results.add(mNID + "_partsmanual");
		return results;
	}
	/**
	 * Joins NID and model with no separator: NID 7 and model A1 give 7A1_80x80. A null model is
	 * written as the text null.
	 */
	public String getThumbnailImageName()
	{
		return this.mNID + this.mModel + "_80x80";
	}
	
	public String getBigImageName()
	{
		return this.mNID + this.mModel + "_640x400";
	}
	
}

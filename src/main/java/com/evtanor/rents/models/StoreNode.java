/*
 * A Serializable holder for one store's name, address, contact numbers, position, distance and
 * display flags. Being Serializable lets it be passed whole as an Intent extra, as the list
 * adapter does for the map screen. Setting the name also derives the store key, and the displayed
 * name joins a fixed vendor name with that key. mExtraExpanded is list state that the adapter
 * toggles when a row is tapped.
 */
package com.evtanor.rents.models;

import java.io.Serializable;

public class StoreNode implements Serializable
{    
    private static final long serialVersionUID = 1L;    
    
    /**
     * mStoreKey is never set directly; it is derived from mStoreName in setStoreName.
     */
    private String mStoreName;
    private String mStoreKey;
    private String mStreet;
    private String mCity;
    private String mProvince;
    private String mPostalCode;
    private String mCountry;
    private String mBusinessPhone;
    private String mBusinessFax;
    private double mLatitude;
    private double mLongitude;
    private String mBranchId;
    private String mStoreImageUrl;
    private boolean mDisplayInApp;
    private String mSortKeyString;
    /**
     * Distance is set by the caller; the adapter shows it as miles.
     */
    private float mDistance;
    /**
     * Public and mutable so the adapter can flip it per row; being non-transient, it is serialized
     * with the rest of the node.
     */
    public boolean mExtraExpanded = false;
    
    /**
     * The key is the second part of a split on " - ". For example, "X - Downtown" gives
     * "Downtown", "A - B - C" gives "B", and a name without the separator is its own key. A null
     * name throws a NullPointerException here.
     */
    public void  setStoreName(final String storeName)
    {
    	mStoreName = storeName;
        mStoreKey = mStoreName.split(" - ").length > 1 ? mStoreName.split(" - ")[1] : mStoreName;
    }
    
    public String getStoreName()
    {
        return mStoreName;
    }

    /**
     * Returns a fixed vendor name for every store; it does not depend on the stored name.
     */
    public String getVendorName()
    {
        return "BlueLine";
    }
    
    public String getStoreKey()
    {
    	return mStoreKey;
    }
    
    /**
     * Always uses the fixed vendor name rather than the first part of the stored name, followed by
     * " - " and the key.
     */
    public String getDisplayedName()
    {
        return getVendorName() + " - " + getStoreKey();
    }
    
    public void setStreet(final String street)
    {
    	mStreet = street;
    }
    
    public String getStreet()
    {
        return mStreet;
    }
    
    public void setCity(final String city)
    {
    	mCity = city;
    }
    
    public String getCity()
    {
        return mCity;
    }
    
    public void setProvince(final String province)
    {
    	mProvince = province;
    }
    
    public String getProvince()
    {
        return mProvince;
    }
    
    public void setPostalCode(final String postalCode)
    {
    	mPostalCode = postalCode;
    }
    
    public String getPostalCode()
    {
        return mPostalCode;
    }
    
    public void setCountry(final String country)
    {
    	mCountry = country;
    }
    
    public String getCountry()
    {
        return mCountry;
    }
    
    public void setBusinessPhone(final String businessPhone)
    {
    	mBusinessPhone = businessPhone;
    }
    
    public String getBusinessPhone()
    {
        return mBusinessPhone;
    }
    
    public void setBusinessFax(final String businessFax)
    {
    	mBusinessFax = businessFax;
    }
    
    public String getBusinessFax()
    {
        return mBusinessFax;
    }    
    
    /**
     * Latitude and longitude are always set together through this single setter.
     */
    public void setCoordinate(final double lat, final double lng)
    {
    	mLatitude = lat;
    	mLongitude = lng;
    }
    
    public void setBranchId(final String branchId)
    {
    	mBranchId = branchId;
    }
    
    public void setStoreImageUrl(final String storeImageUrl)
    {
    	mStoreImageUrl = storeImageUrl;
    }
    
    public String getStoreImageUrl()
    {
        return mStoreImageUrl;
    }
    
    /**
     * The Boolean is unboxed into a primitive, so passing null throws a NullPointerException.
     */
    public void setDisplayInApp(final Boolean displayInApp)
    {
    	mDisplayInApp = displayInApp;
    }
    
    public boolean getDisplayInApp()
    {
        return mDisplayInApp;
    } 
    
    public void setSortKeyString(final String sortKeyString)
    {
        mSortKeyString = sortKeyString;
    }
    
    public String getSortKeyString()
    {
        return mSortKeyString;
    } 
    
    public void setDistance(final float distance)
    {
    	mDistance = distance;
    }
    
    public float getDistance()
    {
        return mDistance;
    }
    
    public double getLatitude()
    {
    	return mLatitude;
    }
    
    public double getLongitude()
    {
    	return mLongitude;
    }
    
    public String getBranchId()
    {
    	return mBranchId;
    }
}

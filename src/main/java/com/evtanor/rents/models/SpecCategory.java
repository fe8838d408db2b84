/*
 * Plain holder for one category row of map.xml, filled field by field by RSSReader.parseMap;
 * fields stay null when their element is absent.
 */
package com.evtanor.rents.models;

public class SpecCategory {
	public String mManufacturerId;
	public String mManufacturer;
	public String mDepartment;
	public String mCategory;
	public String mImage80x80;
	public String mImage40x40;
	public String mImage320x166;
	public String mImage640x576;
	public String mImage640x332;
	public String mImage640x400;
	public String mImage320x200;
}

/*
 * Turns XML text into model objects with the platform's pull parser. News feed text becomes a
 * Channel of News items, and the stores file plus the per-spec feed.xml and map.xml files, found
 * through IOHelper paths, become lists of StoreNode, SpecModel and SpecCategory. Every parse walks
 * the event stream with the same loop: it creates an object at its opening element, fills fields
 * from the text of known child elements, and decides at the closing element whether to keep it.
 * The parse methods keep no state between calls, and XML or I/O errors give null rather than an
 * exception.
 */
package com.evtanor.rents.models;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RSSReader {
	
	/**
	 * Holds the one instance returned by sharedInstance, which creates it on the first call.
	 */
	private static RSSReader gSharedInstance = null;
	
	public static RSSReader sharedInstance(){
		if (gSharedInstance == null){
			gSharedInstance = new RSSReader();
		}
		return gSharedInstance;
	}
	
	/**
	 * Parses an RSS document held in memory. newsType picks the pattern used to read each item's
	 * pubDate and is stamped onto every News. currentStatus goes to 1 when a channel opens and to
	 * 2 when an item opens, and never goes back, so title, description and link go to the channel
	 * or to the current item. Items are kept only if their date parsed and is later than 30 days
	 * before now. Returns the last channel seen, or null if there was none or the XML could not be
	 * read.
	 */
	public Channel parseNews(String rssString, int newsType) {
		int currentStatus = 0;
		
		// Each call makes its own parser, so no parser position is shared between calls.
		XmlPullParser parser = Xml.newPullParser();
		
		Channel currentChannel = null;
		News currentNews = null;
		
		InputStream is = null;
		InputStreamReader isr = null;
		
		try {

			SimpleDateFormat orgFormat=null;
			SimpleDateFormat newFormat=null;
			
			Date currentDate = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(currentDate);
			c.add(Calendar.DATE, -30);

			// Only items newer than 30 days are kept
			Date dateInlastMonth = c.getTime();
			
			// Date format for display
			SimpleDateFormat standardFormat =
				new SimpleDateFormat("EEEE, MMMM dd yyyy", Locale.getDefault());
			
			
			
			// The feed pattern must match the source's pubDate text exactly. Locale.US makes day
			// and month names read as English whatever the device language. One type carries only
			// a date, another a day, date and minutes without a zone, and every other type the
			// usual RSS form with seconds and a zone.
			if (newsType == News.NEWS_TYPE_DOOSAN) {
				orgFormat=
					new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			}
			else if(newsType == News.NEWS_TYPE_JLG)
			{
				orgFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm",Locale.US);
			}
			else {
				orgFormat=
					new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
			}
			
			
			
			// Date format for display
			if (newsType == News.NEWS_TYPE_DOOSAN) {
				// Doosan dates carry no time of day, so their display pattern leaves the time out.
				newFormat=
						new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
			}
			else {
			// Display strings follow the device locale; with hh and a, an item at 14:05 shows as
			// 02:05 PM in English.
			newFormat=
					new SimpleDateFormat("MMMM dd,yyyy hh:mm a", Locale.getDefault());
			}
			
			String rssStr = null;
			if (newsType == News.NEWS_TYPE_JLG)
			{
				// Strip comment terminators from the feed
				rssStr = rssString.replace("*/", "");
			}
			else {
				rssStr = rssString;
			}
			
			is = new ByteArrayInputStream(rssStr.getBytes("UTF-8"));
			// The text is encoded to UTF-8 bytes and read back through a reader using the platform
			// default charset, which on Android is UTF-8, so characters survive the round trip.
			isr = new InputStreamReader(is);
			
			
			parser.setInput(isr);
			
			// Get beginning of document
			int eventType = parser.getEventType();
			// Holds the name of the element whose event is being handled, for start and end tags
			// alike.
			String rss = "";
			
			// A do-while, so the first event is handled before the parser advances. nextText moves
			// the parser onto the matching end tag, so the end tags of elements read that way
			// never reach the switch.
			do {
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						rss = parser.getName();
						if ( rss.equals("channel") ) {
							// A new channel starts with an empty item list that item end tags
							// append to; a second channel element replaces the first and its
							// items.
							currentChannel = new Channel();
							currentChannel.setItems(new Vector<News>());
							currentStatus = 1;
						}else if(rss.equals("item")) {
							// Each item gets a fresh News; an item whose closing tag is never
							// reached is not added.
							currentNews = new News();
							currentNews.setNewsType(newsType);
							currentStatus = 2;
						}else if(rss.equals("title")){
							// Before any channel (status 0) the title is skipped and its text is
							// left as an ignored text event.
							if ( currentStatus == 1) {
								currentChannel.setTitle(parser.nextText());
							}else if(currentStatus == 2){
								if (currentNews != null) {
									currentNews.setTitle(parser.nextText());
								}
							}
						}else if(rss.equals("description")){
							if ( currentStatus == 1) {
								currentChannel.setDescription(parser.nextText());
							}else if(currentStatus == 2){
								if (currentNews != null) {
									currentNews.setDescription(parser.nextText());
								}
							}
						}else if(rss.equals("link")){
							// The text is read before the status check, unlike title and
							// description, so the parser moves past the element in every status.
							String linkText = parser.nextText();
							if ( currentStatus == 1) {
								currentChannel.setLink(linkText);
							}else if(currentStatus == 2){
								if (currentNews != null) {
									// Point item links to the mobile site
									if(linkText.contains("http://www.company.example"))
									{
										linkText = linkText.replace("http://www.company.example", "http://m.company.example");
									}
									currentNews.setLink(linkText);
								}
							}
						}else if(rss.equals("dc:creator") || rss.equals("creator") || rss.equals("author")){
							// Matched with or without the dc: prefix, since getName gives the
							// prefixed name when namespaces are not processed. Creator text seen
							// before the first item is dropped because currentNews is still null.
							if (currentNews != null) {
								currentNews.setCreator(parser.nextText());
							}
						}else if(rss.equals("pubDate")){
							// Read in every status so the element is consumed; a channel-level
							// date is discarded.
							String orgString=parser.nextText();
							if ( currentStatus == 1) {
								
							}else if(currentStatus == 2){
								if (currentNews != null) {
									try {
										// The parsed instant is kept, and two display strings are
										// built from it. Text that doesn't match the pattern
										// throws ParseException, which leaves the date null, so
										// the item is later dropped by the 30-day filter.
										currentNews.setDate( orgFormat.parse(orgString) );
										currentNews.setPubDate(newFormat.format(currentNews.getDate()));
										currentNews.setStandardFormatDate(standardFormat.format(currentNews.getDate()));
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
							}
						}
						else if(rss.equals("guid")){
							if (currentNews != null) {
								currentNews.setGuid(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						rss = parser.getName();
						if(rss.equals("item")){
							if (currentNews != null) {
								
								Date newsDate = currentNews.getDate();
								// Items without a parsed date are skipped. The check uses after,
								// which is strict, so an item dated exactly at the cutoff is
								// dropped too.
								if (newsDate != null && newsDate.after(dateInlastMonth)) {
									currentChannel.getItems().add(currentNews);
								}
							}
						}
						break;
				}
				eventType = parser.next();
			} while ( eventType != XmlPullParser.END_DOCUMENT );
			isr.close();
			is.close();
			// Null when the text had no channel element.
			return currentChannel;
			
		} catch (XmlPullParserException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Reads the stores file at IOHelper's stores path into one StoreNode per node element, in
	 * document order. Unlike the news parse, every closed node is added with no filtering,
	 * including those whose display_in_app is not yes. Returns null if the file is missing or the
	 * XML or I/O fails. The finally block closes the input stream in every case.
	 */
	public Vector<StoreNode> parseStore()
	{
		XmlPullParser parser = Xml.newPullParser();
		Vector<StoreNode> storeList = new Vector<StoreNode>();
		
		StoreNode currentNode = null;
		InputStream is = null;
		try {
			InputStreamReader isr = null;
			is = new FileInputStream(IOHelper.sharedInstance().GetStoresPath());
			isr = new InputStreamReader(is);
			parser.setInput(isr);
			// Get beginning of document
			int eventType = parser.getEventType();
			String tag = "";
			
			do {
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						// Child tags write into the node last opened, so field elements must
						// follow their node tag; a repeated tag overwrites the earlier value.
						if ( tag.equals("node") ) {
							currentNode = new StoreNode();
						}else if(tag.equals("StoreName")) {
								currentNode.setStoreName(parser.nextText());
						}else if(tag.equals("Street")){
								currentNode.setStreet(parser.nextText());
						}else if(tag.equals("City")){
							currentNode.setCity(parser.nextText());
						}else if(tag.equals("Province")){
							currentNode.setProvince(parser.nextText());
						}else if(tag.equals("PostalCode")){
							currentNode.setPostalCode(parser.nextText());
						}
						else if(tag.equals("Country")){
							currentNode.setCountry(parser.nextText());
						}
						else if(tag.equals("BusinessPhone")){
							currentNode.setBusinessPhone(parser.nextText());
						}
						else if(tag.equals("BusinessFax")){
							currentNode.setBusinessFax(parser.nextText());
						}
						else if(tag.equals("Coordinates")){
							String coordinates = parser.nextText();
							// Expects "latitude, longitude" separated by a comma; spaces around the
							// numbers are dropped. For example "45.5, -73.6" gives 45.5 and -73.6.
							// Empty or malformed coordinates leave the store's coordinate unset.
							try {
								double latitude = Double.parseDouble( coordinates.split(",")[0].trim());
								double longitude = Double.parseDouble(coordinates.split(",")[1].trim());
								currentNode.setCoordinate(latitude, longitude);
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
						else if(tag.equals("Store_Image")){
							currentNode.setStoreImageUrl(parser.nextText());
						}
						else if(tag.equals("display_in_app")){
							String displayInApp = parser.nextText();
							// Only the exact, case-sensitive text yes sets true; Yes, an empty
							// text or anything else sets false.
							if (displayInApp.equals("yes"))
								currentNode.setDisplayInApp(true);
							else
								currentNode.setDisplayInApp(false);
						}
						else if(tag.equals("id")){
							currentNode.setBranchId(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if(tag.equals("node"))
						{							
							// The same object keeps receiving fields until the next node tag
							// replaces it.
							storeList.add(currentNode);
						}
						break;
				}
				eventType = parser.next();
			} while ( eventType != XmlPullParser.END_DOCUMENT );
			isr.close();
			is.close();
			return storeList;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOHelper.closeQuietly(is);
		}
		return null;
	}
	
	/**
	 * Reads feed.xml under the spec path for specId into SpecModel entries, keeps only those
	 * marked for display, and returns them sorted by their order field. Entries without a model or
	 * mobile category are still kept and are only logged. Returns null on a missing file or an XML
	 * or I/O error.
	 */
	public Vector<SpecModel> parseSpec(String specId)
	{
		XmlPullParser parser = Xml.newPullParser();
		Vector<SpecModel> specModelsList = new Vector<SpecModel>();
		
		SpecModel currentNode = null;
		
		InputStream is = null;
		try {
			InputStreamReader isr = null;
			
			String rssPath = IOHelper.sharedInstance().getSpecPath(specId,  "feed.xml");
			
			is = new FileInputStream(rssPath);
			isr = new InputStreamReader(is);
			parser.setInput(isr);
			// Get beginning of document
			int eventType = parser.getEventType();
			String tag = "";
			
			do {
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if ( tag.equals("node") ) { //beginning of a node
							currentNode = new SpecModel();
						}else if(tag.equals("Nid")) {
							currentNode.mNID=parser.nextText();
						}else if (tag.equals("Manufacturer"))
							currentNode.mManufacturer = parser.nextText();
						else if (tag.equals("Model"))
							currentNode.mModel = parser.nextText();
						else if (tag.equals("Specifications"))
							currentNode.mSpecificationsPdfLink = parser.nextText();
						else if (tag.equals("Description"))
							currentNode.mDescription = parser.nextText();
						else if (tag.equals("Brochure"))
							currentNode.mBrochurePdfLink = parser.nextText();
						else if (tag.equals("Owners_Manual"))
							currentNode.mOwnersManual = parser.nextText();
						else if (tag.equals("Parts_Manual"))
							currentNode.mPartsManual = parser.nextText();
						else if (tag.equals("Link"))
							currentNode.mLink = parser.nextText();
						else if (tag.equals("Department"))
							currentNode.mDepartment = parser.nextText();
						else if (tag.equals("Category"))
							currentNode.mCategory = parser.nextText();
						else if (tag.equals("Class"))
							currentNode.mClass = parser.nextText();
						else if (tag.equals("Category_Image"))
							currentNode.mCategoryImage = parser.nextText();
						else if (tag.equals("Image"))
							currentNode.mImage = parser.nextText();
						else if (tag.startsWith("Specifications_Title_")){
							// The suffix is a 1-based index: Specifications_Title_3 goes to slot 2
							// of the 12-slot array, paired with Specifications_Value_3 in the
							// values array. A suffix that isn't a number, or is outside 1 to 12,
							// throws an unchecked exception that leaves this method.
							int number = Integer.parseInt(tag.substring("Specifications_Title_".length()));
							currentNode.mSpecificationsTitles[number-1] = parser.nextText();
						}
						else if (tag.startsWith("Specifications_Value_")){
							int number = Integer.parseInt(tag.substring("Specifications_Value_".length()));
							currentNode.mSpecificationsValues[number-1] = parser.nextText();
						}
						else if (tag.equals("Image_80x80"))
							currentNode.mImage80x80 = parser.nextText();
						else if (tag.equals("Image_40x40"))
							currentNode.mImage40x40 = parser.nextText();
						else if (tag.equals("Image_320x166"))
							currentNode.mImage320x166 = parser.nextText();
						else if(tag.equals("display_in_app")){
							String stringValue = parser.nextText();
							// Same rule as the stores file: only the exact text yes sets true.
							if (stringValue.equals("yes"))
								currentNode.mDisplayInApp = true;
							else
								currentNode.mDisplayInApp = false;
						}
						else if(tag.equals("imagecache")){
							currentNode.mImageCache = parser.nextText();
						}
						else if (tag.equals("Image_640x576"))
							currentNode.mImage640x576 = parser.nextText();
						else if (tag.equals("Image_640x400"))
							currentNode.mImage640x400 = parser.nextText();
						else if (tag.equals("Image_320x200"))
							currentNode.mImage320x200 = parser.nextText();
						else if(tag.equals("order"))
							currentNode.mOrder = parser.nextText();
						else if(tag.equals("Mobile_Category"))
							currentNode.mMobileCategory = parser.nextText();

						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						// mDisplayInApp starts false for each new SpecModel, so a node with no
						// display_in_app element is dropped.
						if(tag.equals("node") && currentNode.mDisplayInApp)
						{	
							if (currentNode.mMobileCategory == null ||
									currentNode.mModel == null)
								Log.d("SpecsReader Error", currentNode.mNID + "in category " + specId + " some attribute is null");
							specModelsList.add(currentNode);
						}
						break;
				}
			
				eventType = parser.next();
			} while ( eventType != XmlPullParser.END_DOCUMENT );
			isr.close();
			is.close();
			// Numeric orders sort ascending. For example "2" against "10" gives -8, so 2 comes
			// first. Models whose order is missing, empty or not a number come before them.
			Collections.sort(specModelsList, new Comparator<SpecModel>() {

				// Null, empty or non-numeric orders fail parseInt with NumberFormatException and
				// count as missing.
				private boolean hasOrder(SpecModel model) {
					try {
						Integer.parseInt(model.mOrder);
						return true;
					} catch (NumberFormatException e) {
						return false;
					}
				}

				@Override
				public int compare(SpecModel lhs, SpecModel rhs) {
					// Traced case by case: if both orders are missing the result is 0, if only rhs
					// has one it is -1, if only lhs has one it is 1, and if both have one it is
					// lhs minus rhs.
					int result = hasOrder(rhs) ? -1 : 0;
					if (hasOrder(lhs))
					{
						if (!hasOrder(rhs))
							result = 1;
						else
							try {
								result = Integer.parseInt(lhs.mOrder)- Integer.parseInt(rhs.mOrder);
							} catch (Exception e) 
							{
								e.printStackTrace();
							}

					}
					return result;
				}
				
			});
			// Collections.sort is stable, so entries with equal orders, or both without one, keep
			// their document order.
			return specModelsList;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOHelper.closeQuietly(is);
		}
		return null;
	}
	
	/**
	 * Reads map.xml under the spec path for SpecID and returns the categories whose
	 * manufacturer_id equals SpecID, one per category name, with the first occurrence kept.
	 * relatedTo is set only when a manufacturer_id is read and is not reset at the next node, so a
	 * node without that element takes the previous node's result. Returns null on a missing file
	 * or an XML or I/O error.
	 */
	public Vector<SpecCategory> parseMap(String SpecID)
	{
		XmlPullParser parser = Xml.newPullParser();
		Vector<SpecCategory> categoryList = new Vector<SpecCategory>();
		
		SpecCategory currentNode = null;
		
		InputStream is = null;
		try {
			Boolean relatedTo = false;
			InputStreamReader isr = null;
			
			String rssPath = IOHelper.sharedInstance().getSpecPath(SpecID, "map.xml");
			
			is = new FileInputStream(rssPath);
			isr = new InputStreamReader(is);
			parser.setInput(isr);
			// Get beginning of document
			int eventType = parser.getEventType();
			String tag = "";
			// Category names already added; if two related nodes share category X, only the first
			// is kept.
			TreeSet<String> specCategoryAdded = new TreeSet<String>();
			do {
				switch(eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						tag = parser.getName();
						if ( tag.equals("node") ) { //beginning of a node
							// Fields fill the node last opened. Both category and Category set
							// mCategory, so if a node has both, the later one wins.
							currentNode = new SpecCategory();
						}else if(tag.equals("manufacturer_id")) {
							currentNode.mManufacturerId=parser.nextText();
							// Exact, case-sensitive string comparison with the SpecID argument.
							relatedTo = currentNode.mManufacturerId.equals(SpecID);
						}else if (tag.equals("Manufacturer"))
							currentNode.mManufacturer = parser.nextText();
						else if (tag.equals("category"))
							currentNode.mCategory = parser.nextText();
						else if (tag.equals("Department"))
							currentNode.mDepartment = parser.nextText();
						else if (tag.equals("Category"))
							currentNode.mCategory = parser.nextText();
						else if (tag.equals("Image_80x80"))
							currentNode.mImage80x80 = parser.nextText();
						else if (tag.equals("Image_40x40"))
							currentNode.mImage40x40 = parser.nextText();
						else if (tag.equals("Image_320x166"))
							currentNode.mImage320x166 = parser.nextText();
						else if (tag.equals("Image_640x576"))
							currentNode.mImage640x576 = parser.nextText();
						else if (tag.equals("Image_640x332"))
							currentNode.mImage640x332 = parser.nextText();
						else if (tag.equals("Image_640x400"))
							currentNode.mImage640x400 = parser.nextText();
						else if (tag.equals("Image_320x200"))
							currentNode.mImage320x200 = parser.nextText();
						break;
					case XmlPullParser.END_TAG:
						tag = parser.getName();
						if(tag.equals("node") &&
							relatedTo &&
							!specCategoryAdded.contains(currentNode.mCategory))
						{
							// Storing the entry and recording its name in one step means later
							// nodes with this category name are skipped even if their other fields
							// differ.
							categoryList.add(currentNode);
							specCategoryAdded.add(currentNode.mCategory);
						}
						break;
				}
			
				eventType = parser.next();
			} while ( eventType != XmlPullParser.END_DOCUMENT );
			isr.close();
			is.close();
			return categoryList;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOHelper.closeQuietly(is);
		}
		return null;
	}
	
	
}

/*
 * Static helpers that parse an integer out of mixed text, find a string's index, check an email
 * format, reduce HTML to plain text and count calendar days between dates. The methods are
 * independent, except that daysBetween uses getDatePart to drop the time of day.
 */
package org.tordemex.library.utils;

import android.text.Html;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeneralUtils {
	
	/**
	 * Takes the first run of digits and allows a minus sign only as its first character: "ab-12x"
	 * gives -12, and "--5" gives 0 because only "-" is copied. Null or digit-free input gives 0,
	 * and a run too long for an int makes Integer.parseInt throw NumberFormatException.
	 */
	public static int parseToInt(String string) {
		String realNumberString = "";
		boolean minus = false;
		int i;

		if (string == null) {
			return 0;
		}
		
		//find the first digit
		for (i = 0; i < string.length(); i++) {
			if (isDigit(string.charAt(i), true)) {
				break;
			}
		}
		if (i == string.length()) {
			return 0;
		}
		
		//copy to real number string
		for ( ; i < string.length(); i++) {
			if (isDigit(string.charAt(i), realNumberString.length() == 0)) {
				realNumberString += string.charAt(i);
			} else {
				break;
			}
		}
		
		//check negative sign
		if (realNumberString.startsWith("-")) {
			minus = true;
			realNumberString = realNumberString.substring(1);
		}
		
		if (realNumberString.length() == 0) {
			return 0;
		}
		
		return (minus ? -1 : 1) * Integer.parseInt(realNumberString);
	}
	
	
	private static boolean isDigit(char ch, boolean checkNegative) {
		return (ch >= '0' && ch <= '9' 
				|| checkNegative == true && ch == '-');
	}

	/**
	 * Returns the index of the first equal element, or defaultValue when either argument is null
	 * or nothing matches.
	 */
	public static int findStringInArray(String[] strArr, String target, int defaultValue) {
		
		if (target != null && strArr != null) {
		
			for (int i = 0; i < strArr.length; i++) {
		
				if (target.equals(strArr[i])) {
					defaultValue = i;
					break;
				}
			}
		}
		
		return defaultValue;
	}
	
	public static boolean isEmailValid(String email) {
	    boolean isValid = false;

	    // The top-level domain must be 2 to 4 letters, and \w also admits underscores.
	    String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

	    Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	    Matcher matcher = pattern.matcher(email);
	    if (matcher.matches()) isValid = true;
	    return isValid;
	  }
	
	public static String stripHtml(String html) {
		if (html == null) {
			return "";
		}
		// &nbsp; and &amp; are deleted outright rather than turned into characters, so "a&amp;b"
		// becomes "ab"; other entities are decoded by Html.fromHtml at the end.
		html = html.replaceAll("&nbsp;", "")
		    .replaceAll("&amp;", "")
			.replaceAll("\n", "");
		String result = "";
		boolean keep = true;
		// Everything from a '<' to the next '>' is dropped, so "<b>hi</b>" keeps only "hi".
		for(int idx = 0; idx < html.length(); idx ++) {
			if (html.charAt(idx) == '<') {
			    keep = false;
			} else if (html.charAt(idx) == '>') {
			    keep = true;
			} else if (keep) {
			    result += html.charAt(idx);
			}
		}
		return Html.fromHtml(result).toString();
	}

	public static Calendar getDatePart(java.util.Date date){

		Calendar cal=Calendar.getInstance();       // get calendar instance
		cal.setTime(date);                            // set cal to date
		cal.set(Calendar.HOUR_OF_DAY, 0);            // set hour to midnight
		cal.set(Calendar.MINUTE, 0);                 // set minute in hour
		cal.set(Calendar.SECOND, 0);                 // set second in minute
		cal.set(Calendar.MILLISECOND, 0);            // set millisecond in second

		return cal;                                  // return the date part
	}
	/**
	 * Counts one-day steps after both dates are truncated to midnight in the default time zone:
	 * Jan 1 23:00 to Jan 3 01:00 gives 2, and an end that is not after the start gives 0.
	 */
	public static long daysBetween (java.util.Date startDate, java.util.Date endDate){
		Calendar sDate = getDatePart(startDate);
		Calendar eDate = getDatePart(endDate);

		long daysBetween = 0;
		while (sDate.before(eDate)) {
			sDate.add(Calendar.DAY_OF_MONTH, 1);
			daysBetween++;
		}
		return daysBetween;
	}
}

/*
 * Static helpers for integer parsing, digit checks and array lookup, sharing one digit test that
 * always admits a minus sign.
 */
package org.tordemex.library.utils;

public class NumberUtils {
	
	/**
	 * Minus signs are copied at any position, so "1-2" reaches Integer.parseInt and throws
	 * NumberFormatException, while "x-5" gives -5.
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
			if (isDigit(string.charAt(i), true)) {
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
	
	/**
	 * Accepts strings made only of digits and minus signs in any position, so "-" and "1-2" return
	 * true; null or empty returns false.
	 */
	public static boolean isNumeric(String valueString) {
		if (valueString == null || valueString.length() == 0) {
			return false;
		}
		for (int i = 0; i < valueString.length(); i++) {
			if (!isDigit(valueString.charAt(i), true)) {
				return false;
			}
		}
		return true;
	}
	
	private static boolean isDigit(char ch, boolean checkNegative) {
		return (ch >= '0' && ch <= '9' 
				|| checkNegative == true && ch == '-');
	}

	/**
	 * Returns the first matching index, or defaultValue when an argument is null or nothing
	 * matches.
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
}

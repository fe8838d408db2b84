package com.evtanor.rents.models;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The Class FontUtils.
 */
public class FontUtils {

	/**
	 * Typefaces are cached statically, loaded on first use and shared by every view.
	 */
	private static Typeface light;
	private static Typeface bold;
	private static Typeface medium;
	private static Typeface roman;
	private static Typeface thinEx;
	
	
	/**
	 * Process views.
	 *
	 * @param v the v
	 * @param len the len
	 */
	private static void processViewGroup(ViewGroup v, final int len) {
		
		// Nested groups are walked recursively; views of other kinds are left unchanged.
		for(int i = 0; i < len; ++i) {
			View c = v.getChildAt(i);
			if (c instanceof Button) {
				setCustomFont((Button) c);
			} else if (c instanceof TextView) {
				setCustomFont((TextView) c);
			} else if (c instanceof ViewGroup) {
				setCustomFont((ViewGroup) c);
			}
		}
	}

	/**
	 * Sets the custom font.
	 *
	 * @param c the c
	 */
	private static void setCustomFont(Button c) {
		c.setTypeface(roman);
	}
	
	/**
	 * Sets the custom font.
	 *
	 * @param c the c
	 */
	private static void setCustomFont(TextView c) {
		
		Object tag = c.getTag();
		// Tag substrings are tested in this order, so a tag holding both "light" and "bold" gets
		// light. Views with no tag or no matching tag get roman.
		if (tag instanceof String) {
			if (((String) tag).contains("light")) {
				c.setTypeface(light);
				return;
			} else if (((String) tag).contains("bold")) {
				c.setTypeface(bold);
				return;
			} else if (((String) tag).contains("medium")) {
				c.setTypeface(medium);
				return;
			} else if (((String) tag).contains("roman")) {
				c.setTypeface(roman);
				return;
			} else if (((String) tag).contains("thinEx")) {
				c.setTypeface(thinEx);
				return;
			}
		}
		c.setTypeface(roman);
	}
	
	/**
	 * Sets the custom font.
	 *
	 * @param topView the top view
	 * @param assetsManager the assets manager
	 */
	public static void setCustomFont (View topView, AssetManager assetsManager) {

			// If any typeface is missing, all five are loaded again.
			if (light == null ||
				bold == null ||
				medium == null ||
				roman == null ||
				thinEx == null) {

				light = Typeface.createFromAsset(assetsManager, "fonts/HelveticaNeueLTPro-Lt.otf");
				bold = Typeface.createFromAsset(assetsManager, "fonts/HelveticaNeueLTPro-Bd.otf");
				medium = Typeface.createFromAsset(assetsManager, "fonts/HelveticaNeueLTPro-Md.otf");
				roman = Typeface.createFromAsset(assetsManager, "fonts/HelveticaNeueLTPro-Roman.otf");
				thinEx = Typeface.createFromAsset(assetsManager, "fonts/HelveticaNeueLTPro-ThEx.otf");
			}
			
			if (topView instanceof ViewGroup) {
				setCustomFont((ViewGroup) topView);
			} else if (topView instanceof Button) {
				setCustomFont((Button) topView);
			} else if (topView instanceof TextView) {
				setCustomFont((TextView) topView);
			}
	}
	
	/**
	 * Sets the custom font.
	 *
	 * @param v the new custom font
	 */
	private static void setCustomFont(ViewGroup v) {
		
		processViewGroup(v, v.getChildCount());
	}
}

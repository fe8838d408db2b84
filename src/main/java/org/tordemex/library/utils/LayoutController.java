/*
 * Applies one typeface to every TextView in a view tree through a lazily created shared instance,
 * which holds no state of its own.
 */
package org.tordemex.library.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class LayoutController {

	static private LayoutController mSharedInstance=null;
	
	public static LayoutController sharedInstance() {
		if (mSharedInstance == null) {
			mSharedInstance = new LayoutController();
		}
		return mSharedInstance;
	}
	
	/**
	 * Walks the tree depth-first, searching nested groups that have children before each child is
	 * checked, and it includes TextView subclasses such as buttons.
	 */
	public void setFontsOnAllChildViews(ViewGroup topLayout, Typeface typeFace) {
	    for(int i=0; i < topLayout.getChildCount(); i++) {
	        if (topLayout.getChildAt(i) instanceof ViewGroup)
	        {
	            if (((ViewGroup)topLayout.getChildAt(i)).getChildCount() > 0 )
	            {
	                 setFontsOnAllChildViews((ViewGroup)topLayout.getChildAt(i), typeFace);
	            }
	        }
	 
	        View layout = topLayout.getChildAt(i);
	      
	        if(layout instanceof TextView){
	            ((TextView)layout).setTypeface(typeFace);
	        }
	    }
	    return;
	}
}

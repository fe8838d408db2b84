/*
 * Keeps decoded bitmaps in memory keyed by file path, decoding from disk on a miss and storing the
 * result unless the caller passes cache false. Entries stay until clearCache empties the map, with
 * no size limit.
 */
package org.tordemex.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class BitmapCache {

	private HashMap<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();
	
	public Bitmap addImage(String urlKey, Bitmap img) {
		
		mBitmapCache.put(urlKey, img);
		return img;
	}

	
	public Bitmap getImage(String urlKey) {
		return getImage(urlKey, true);
	}
	
	/**
	 * A hit returns the stored bitmap even when cache is false; a null decode is never stored, so
	 * a missing file is decoded again on each call.
	 */
	public Bitmap getImage(String urlKey, Boolean cache) {
		Bitmap bm;
		
		if (mBitmapCache.containsKey(urlKey)) {
			bm = mBitmapCache.get(urlKey);
		} else {
			
			bm = decodeFile(urlKey);
			
			if (bm != null && cache) {
				addImage(urlKey, bm);
			}
			
		}
		return bm;
	}
	/**
	 * After an OutOfMemoryError it requests garbage collection and decodes once more; if that
	 * second attempt also fails, the result is null.
	 */
	public Bitmap decodeFile(String urlString) {
        Bitmap temp = null;
        
        try {
            temp = BitmapFactory.decodeFile(urlString);
        } catch (OutOfMemoryError oom) {
            System.gc();

            Runtime.getRuntime().gc();
            
            try {
               
            	temp = BitmapFactory.decodeFile(urlString);
            	
            } catch (Exception e) {
            } catch (OutOfMemoryError oome) {}
        } catch (Exception e) {
        	return null;
        }
        
        return temp;
    }


	public void clearCache() {
		mBitmapCache.clear();
		System.gc();

		Runtime.getRuntime().gc();
	}

	
}

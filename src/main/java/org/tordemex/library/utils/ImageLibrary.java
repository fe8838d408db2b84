/*
 * Loads images from content URIs: it resolves a media URI to its file path, decodes a downsampled
 * thumbnail and rotates a bitmap. getThumbnail decodes in two passes, first reading only the
 * dimensions, then picking a power-of-two sample size from them through
 * getPowerOfTwoForSampleRatio. The stream is opened anew for each pass. The methods share no
 * state.
 */
package org.tordemex.library.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageLibrary {
	
	/**
	 * Reads the DATA column of the first row as the file path and returns null when the query
	 * yields no rows; the orientation column is only logged. The finally block closes the cursor
	 * on every path, including the returns.
	 */
	public static File convertImageUriToFile (Uri imageUri, Activity activity)  {
		 Cursor cursor = null;
	    try {
	        String [] proj={MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
	        // An unmanaged query, since the cursor is closed below; the activity would requery a
	        // managed one when it restarts.
	        cursor = activity.getContentResolver().query( imageUri,
	                        proj, 
	                        null,
	                        null,
	                        null);
	         
	        int column_index_data = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA);
	        int column_index_orientation = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION);
	        if (cursor.moveToFirst( )) {
	            String orientation =  cursor.getString(column_index_orientation);
	            Log.v("Image Library", orientation);
	            
	            return new File(cursor.getString(column_index_data));
	        } else {
	            return null;
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	}

	public static Bitmap getThumbnail(Activity activity, Uri uri, int size) throws FileNotFoundException, IOException {
	    if (uri == null) {
	    	Log.v("error", "URI is null");
	    }
     
	    InputStream input = activity.getContentResolver().openInputStream(uri);
	 
	    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	    onlyBoundsOptions.inJustDecodeBounds = true;
	    onlyBoundsOptions.inDither = true;//optional
	    onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
	    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
	    input.close();
	    // When the bounds-only decode cannot read the image, the dimensions stay at -1 and the
	    // method returns null here.
	    if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
	        return null;
	    }
	 
	    int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
	 
	    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    if (size > 0) {
	    	// originalSize / size is integer division: a 3000-pixel long side with size 1000 gives
	    	// 3.0, and the sample size becomes 2. A size of 0 or less skips this step and leaves a
	    	// full-size decode.
	    	double ratio = (originalSize > size) ? (originalSize / size) : 1.0;
	    	bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	    }
	    bitmapOptions.inDither = true; //optional
	    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    input = activity.getContentResolver().openInputStream(uri);
	    Bitmap output = null;
	    
	    try {
	   	    output = BitmapFactory.decodeStream(input, null, bitmapOptions);
	    	input.close();
	    }
	    catch (OutOfMemoryError e) {
	        e.printStackTrace();
	        input.close();
	        // retry with a coarser sample size
	        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio((originalSize > size) ? (originalSize / 512) : 1.0);
	        input = activity.getContentResolver().openInputStream(uri);
	        output = BitmapFactory.decodeStream(input, null, bitmapOptions);
	    	input.close();
	    }
	    return output;
	}
	
	/**
	 * Rounds the ratio down to a power of two, so 5.0 gives 4; a ratio below 1 floors to 0 and
	 * falls back to 1.
	 */
	private static int getPowerOfTwoForSampleRatio(double ratio){
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0) return 1;
	    else return k;
	}
	
	public static Bitmap rotateBitmap (Bitmap orgBitmap, float degree, boolean recycleOriginalBitmapAfterProcess) {
		int width = orgBitmap.getWidth();
		int height = orgBitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);

		Bitmap rotatedBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, width, height, matrix, true);
		
		// createBitmap hands back the original itself when nothing changes, e.g. at 0 degrees, and
		// that one is not recycled.
		if (recycleOriginalBitmapAfterProcess && rotatedBitmap != orgBitmap) {
			orgBitmap.recycle();
		}
		
		return rotatedBitmap;
	}
}

/*
 * Shows the models of one category on the same wheel layout used for categories, with a thumbnail
 * on each row and a large image of the selected model. The category name, spec id and name, and
 * the model list all come from the launching intent, as CategoriesActivity supplies them. When a
 * model has no thumbnail file, one is made from its large image at 80 by 80 and written to disk
 * for later rows. Next opens SpecDetailsActivity with the selected model.
 */
package com.evtanor.rents.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.SpecModel;

import java.io.FileOutputStream;
import java.util.ArrayList;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.tordemex.library.utils.BitmapCache;
import org.tordemex.library.utils.GeneralUtils;

public class ModelSummaryActivity extends BaseActivity {
    /**
     * Null when the intent has no "Models" extra; the wheel then gets no adapter and the next
     * button gets no listener.
     */
    private ArrayList<SpecModel> mModels;
    String mCategoryName;
    String mSpecId;
    String mSpecName;
	BitmapCache mBitmapCache = new BitmapCache();;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCategoryName = (String)this.getIntent().getExtras().get("CategoryName");
		mSpecId = (String)this.getIntent().getExtras().get("SpecId");
		mSpecName = (String)this.getIntent().getExtras().get("SpecName");
		// Unchecked cast: the extra must be an ArrayList whose items are SpecModel.
		mModels = (ArrayList<SpecModel>)this.getIntent().getExtras().get("Models");
		// Reuses the categories layout, so the wheel, image and next-button ids match
		// CategoriesActivity's.
		this.setContentView(R.layout.fragment_categories);
		viewInitialize(this);
		setNavBarItems();
	}
	
	@Override
	public void onStart() {		
		super.onStart();
	}
	
	@Override
	public void finish() {
		super.finish();
		this.mBitmapCache.clearCache();
	}
	private void viewInitialize(final BaseActivity view) {
		WheelView wheelView = (WheelView) view.findViewById(R.id.WheelViewMain);
		wheelView.setVisibleItems(5);
		
		if (mModels != null) {
			ModelsAdapter mAdapter = new ModelsAdapter(this);
			wheelView.setViewAdapter(mAdapter);
			wheelView.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// When the wheel stops, the large image is reloaded from "model_images/" for
					// the model at the current index.
					String bitmapFileName = IOHelper.sharedInstance().getImagePath(mSpecId, "model_images/" + mModels.get(wheel.getCurrentItem()).getBigImageName());
					Bitmap bitmap = mBitmapCache.getImage(bitmapFileName, false);
					((ImageView)view.findViewById(R.id.ImageViewCategory)).setImageBitmap(bitmap);
				}
			});
			
			// The list must hold at least one model, since get(0) throws on an empty list.
			String bitmapFileName = IOHelper.sharedInstance().getImagePath(mSpecId, "model_images/" + mModels.get(0).getBigImageName());
			Bitmap bitmap = mBitmapCache.getImage(bitmapFileName);
			((ImageView)view.findViewById(R.id.ImageViewCategory)).setImageBitmap(bitmap);
			
			final BaseActivity activity = this;
			view.findViewById(R.id.ImageButtonNext).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, SpecDetailsActivity.class);
					intent.putExtra("SpecId", mSpecId);
					intent.putExtra("SpecName", mSpecName);
					WheelView wheelView = (WheelView) view.findViewById(R.id.WheelViewMain);
					int current = wheelView.getCurrentItem();
					// Sends the model at the wheel's current index, read when the button is
					// pressed.
					intent.putExtra("Spec", mModels.get(current));
					startActivity(intent);
				}
			});
		}
	}
	
	private void setNavBarItems() {
		setLeftNavItemHidden(false);
		setRightNavItemHidden(true);
		setNavBarTitle(mSpecName);
	}
	
	/**
	 * Reads the activity's model list, spec id and bitmap cache directly rather than keeping its
	 * own copies.
	 */
	private class ModelsAdapter extends AbstractWheelTextAdapter {
		
		protected ModelsAdapter(Context context) {
			super(context, R.layout.category_item);
			this.setItemTextResource(R.id.TextViewName);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			FontUtils.setCustomFont(view, this.context.getAssets());
			
			ImageView img = (ImageView)view.findViewById(R.id.ImageViewThumb);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String bitmapFileName = IOHelper.sharedInstance().getImagePath(mSpecId, "model_images/" + mModels.get(index).getThumbnailImageName());
			Bitmap bitmap = mBitmapCache.getImage(bitmapFileName);
			if (bitmap == null) {
				// No thumbnail yet: scale down the big image and save it as the thumbnail
				String bitmapFileNameBig = IOHelper.sharedInstance().getImagePath(mSpecId, "model_images/" + mModels.get(index).getBigImageName());
				bitmap = mBitmapCache.getImage(bitmapFileNameBig);
				if (bitmap != null) {
					int width = 80;
					int height = 80;
				     // Scaling to a fixed 80 by 80 ignores aspect ratio: a 400 by 300 image
				     // becomes 80 by 80, and filtering is off.
				     Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, height, false);
				     FileOutputStream out = null;
				     try {
				            // The thumbnail is written to its own path so later calls find it
				            // directly. A failed write is shown from memory below.
				            out = new FileOutputStream(bitmapFileName);
				            // Written as JPEG at quality 100 whatever extension the thumbnail path
				            // has.
				            temp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				            out.flush();
				            out.close();
				     } catch (Exception e) {
				    	 IOHelper.closeQuietly(out);
				     }
				     bitmap = mBitmapCache.getImage(bitmapFileName);
				     if (bitmap == null)
				    	 bitmap = temp;
				}
			}
		    // If neither the thumbnail nor the large image loads, bitmap is null and the view
		    // shows no picture, which also clears any image left on a reused row.
		    img.setImageBitmap(bitmap);			
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return mModels.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// Reads the model's mModel field directly and strips markup for display.
			return GeneralUtils.stripHtml(mModels.get(index).mModel);
		}
	}
}

/*
 * Shows the categories of one spec on a five-row wheel, each row with a thumbnail and a name, plus
 * a large image of the selected category. onCreate reads the spec id and name from the launching
 * intent, parses that spec's models and derives the category list from them, then builds the wheel
 * and the nav bar. The adapter's thumbnails and the large image are all loaded through one
 * BitmapCache, which is cleared when the activity finishes. The next button sends the selected
 * category's name, the spec id and name, and that category's models to ModelSummaryActivity.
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
import com.evtanor.rents.models.CategoryInfo;
import com.evtanor.rents.models.DataManager;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.RSSReader;
import com.evtanor.rents.models.SpecModel;

import java.util.ArrayList;
import java.util.Vector;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

import org.tordemex.library.utils.BitmapCache;
import org.tordemex.library.utils.GeneralUtils;

public class CategoriesActivity extends BaseActivity {
	/**
	 * Null when DataManager returns no list; viewInitialize then leaves the wheel without an
	 * adapter or images, and the next button does nothing.
	 */
	private Vector<CategoryInfo> mCategories;
	String mSpecId;
	String mSpecName;
	Vector<SpecModel> mSpecModels;
	
	/**
	 * Shared by the adapter rows and the large image, so a picture loaded once is reused for both.
	 */
	BitmapCache mBitmapCache = new BitmapCache();;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_categories);
		
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws; "SpecId" and "SpecName" must be strings if present.
		mSpecId   = (String)this.getIntent().getExtras().get("SpecId");
		mSpecName = (String)this.getIntent().getExtras().get("SpecName");
		// Models are parsed first because the category lookup below takes them as input.
		mSpecModels  = RSSReader.sharedInstance().parseSpec(this.mSpecId);
		mCategories = DataManager.sharedInstance().getMobileCategories(this.mSpecId, this.mSpecModels);
		
		viewInitialize(this);
		setNavBarItems();
	}

	@Override
	public void finish() {
		// The cache is emptied only once the activity is finishing, so its bitmaps live as long as
		// this screen.
		super.finish();
		this.mBitmapCache.clearCache();
	}
	@Override
	public void onStart() {		
		super.onStart();
	}

	/**
	 * The argument is this activity itself; every view lookup and the next button's intent go
	 * through it.
	 */
	private void viewInitialize(final BaseActivity view) {
		WheelView wheelView = (WheelView) view.findViewById(R.id.WheelViewMain);
		wheelView.setVisibleItems(5);
		
		if (mCategories != null) {
			CategoriesAdapter mAdapter = new CategoriesAdapter(this, mCategories);
			wheelView.setViewAdapter(mAdapter);
			wheelView.addScrollingListener(new OnWheelScrollListener() {
				
				@Override
				public void onScrollingStarted(WheelView wheel) {
				}
				
				@Override
				public void onScrollingFinished(WheelView wheel) {
					// Each time the wheel stops, the large image is reloaded for the current index
					// from "cat_images/" in the spec's image folder, using the two-argument
					// getImage with false, unlike the first load below.
					String bitmapFileName = IOHelper.sharedInstance().getImagePath(mSpecId, "cat_images/" + mCategories.get(wheel.getCurrentItem()).getImageName());
					Bitmap bitmap = mBitmapCache.getImage(bitmapFileName, false);
					((ImageView)view.findViewById(R.id.ImageViewCategory)).setImageBitmap(bitmap);
				}
			});
			
			// The size check keeps get(0) from throwing on an empty list; the large image then
			// stays as the layout has it.
			if (mCategories.size() > 0) {
				String bitmapFileName = IOHelper.sharedInstance().getImagePath(mSpecId, "cat_images/" + mCategories.get(0).getImageName());
				Bitmap bitmap = mBitmapCache.getImage(bitmapFileName);
				((ImageView)view.findViewById(R.id.ImageViewCategory)).setImageBitmap(bitmap);
			}
		}
		final BaseActivity activity = this;
		view.findViewById(R.id.ImageButtonNext).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WheelView wheelView = (WheelView) view.findViewById(R.id.WheelViewMain);
				int itemIndex = wheelView.getCurrentItem();
				// This guards a missing or empty list: the current item is 0 there, which is not
				// below a size of 0.
				if (mCategories != null && itemIndex < mCategories.size()) {
					Intent intent = new Intent(activity, ModelSummaryActivity.class);
					String CategoryName = mCategories.get(itemIndex).getName();
					intent.putExtra("CategoryName", CategoryName);
					intent.putExtra("SpecId", mSpecId);
					intent.putExtra("SpecName", mSpecName);
					// The models are wrapped in a new ArrayList, which is Serializable;
					// ModelSummaryActivity casts the "Models" extra back to ArrayList<SpecModel>.
					intent.putExtra("Models", new ArrayList<SpecModel>(DataManager.sharedInstance().getModels(CategoryName, mSpecModels)));
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Shows the left nav item, hides the right one and titles the bar with the spec name.
	 */
	private void setNavBarItems() {
		setLeftNavItemHidden(false);
		setRightNavItemHidden(true);
		setNavBarTitle(mSpecName);
	}
	
	/**
	 * Holds its own reference to the category vector it is given, but takes the spec id and bitmap
	 * cache from the enclosing activity.
	 */
	private class CategoriesAdapter extends AbstractWheelTextAdapter {
		
		private Vector<CategoryInfo> mCategories;
		
		protected CategoriesAdapter(Context context, Vector<CategoryInfo> categories) {
			super(context, R.layout.category_item);
			this.setItemTextResource(R.id.TextViewName);
	        this.mCategories = categories;
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// The base adapter inflates or reuses a category_item row and fills TextViewName from
			// getItemText; this method then adds the font and the thumbnail.
			View view = super.getItem(index, cachedView, parent);
			FontUtils.setCustomFont(view, this.context.getAssets());
			ImageView img = (ImageView)view.findViewById(R.id.ImageViewThumb);
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Rows use the category's thumbnail name, while the large image uses its full image
			// name.
			String bitmapFileName = IOHelper.sharedInstance().getImagePath(mSpecId, "cat_images/" + mCategories.get(index).getImageThumbnailName());
			Bitmap bitmap = mBitmapCache.getImage(bitmapFileName);
			
		    img.setImageBitmap(bitmap);	
			return view;
		}
		
		@Override
		public int getItemsCount() {
			return this.mCategories.size();
		}
		
		@Override
		protected CharSequence getItemText(int index) {
			// Markup is stripped from the name so the wheel shows plain text.
			return GeneralUtils.stripHtml(this.mCategories.get(index).getName());
		}
	}

}

package com.evtanor.rents.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * The Class DataManager.
 */
public class DataManager {
	
	/** The m instance. */
	static private DataManager mInstance = new DataManager (); 
	
	/**
	 * Shared instance.
	 *
	 * @return the data manager
	 */
	static public DataManager sharedInstance () {
		// The single instance is created eagerly when the class loads.
		return mInstance;
	}
	
	/**
	 * Gets the mobile categories.
	 *
	 * @param pSpecId the spec id
	 * @param pSpecModels the spec models
	 * @return the mobile categories
	 */
	public Vector<CategoryInfo> getMobileCategories(String pSpecId, Vector<SpecModel> pSpecModels) {
		
		if (pSpecModels == null) {
			// A null list gives null, not an empty vector.
			return null;
		}
		
		Vector<SpecCategory> categories = IOHelper.sharedInstance().getCategory(pSpecId);
		Vector<CategoryInfo> mobileSpecCategories = new Vector<CategoryInfo>();
		// Indexes of category rows already used. Each row gives at most one entry, so further
		// models of the same mobile category are skipped once matching rows run out.
		Set<Integer> doneCategories = new HashSet<Integer>();
		
		for (SpecModel model : pSpecModels) {
			
			int foundIndex = -1;
			
			for(int jdx = 0; jdx < categories.size(); ++jdx) {
				if (!doneCategories.contains(jdx) &&
					model.mMobileCategory.equals(categories.get(jdx).mCategory)) {
					
					foundIndex = jdx;
					doneCategories.add(jdx);
					break;
				}
			}
			
			if (foundIndex != -1) {
				
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.setName(model.mMobileCategory);
				
				SpecCategory category = categories.get(foundIndex);
				
				// The largest image is preferred: 640x576, then 640x400, then 640x332. If all are
				// empty, the image stays null.
				if (category.mImage640x576.length() > 0) {
					categoryInfo.setImage(category.mImage640x576);
				} else 	if (category.mImage640x400.length() > 0) {
					categoryInfo.setImage(category.mImage640x400);
				} else if (category.mImage640x332.length() > 0) {
					categoryInfo.setImage(category.mImage640x332);
				}
				categoryInfo.setImageThumbnail(category.mImage80x80);
				mobileSpecCategories.add(categoryInfo);
			}
		}
		
		// Sorted by name so the display order does not depend on the input order.
		Collections.sort(mobileSpecCategories, new Comparator<CategoryInfo>() {
			
			@Override
			public int compare(CategoryInfo lhs, CategoryInfo rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		
		return mobileSpecCategories;
	}
	
	/**
	 * Gets the models.
	 *
	 * @param pCategoryName the category name
	 * @param pSpecModels the spec models
	 * @return the models
	 */
	public Vector<SpecModel> getModels (final String pCategoryName, 
									final Vector<SpecModel> pSpecModels) {
		
		if (pSpecModels == null) {
			return null;
		}
		
		Vector<SpecModel> newModels = new Vector<SpecModel>();  
	
		for (SpecModel model : pSpecModels) {
			
			if (model.mMobileCategory.equals(pCategoryName)) {
				
				boolean isExist = false;
				
				// Keeps only the first model with each mModel name.
				for (SpecModel newModel : newModels) {
					if (model.mModel.equals(newModel.mModel)) {
						isExist = true;
						break;
					}
				}
				
				if (!isExist) {
					newModels.add(model);
				}
			}
		}
		
		return newModels;
	}
	
	
	/**
	 * Gets the model.
	 *
	 * @param pCategoryName the category name
	 * @param pModelName the model name
	 * @param pSpecModels the spec models
	 * @return the model
	 */
	public SpecModel getModel(final String pCategoryName, 
							  final String pModelName, 
							  final Vector<SpecModel> pSpecModels) {
		
		// Matches on mCategory, not mMobileCategory as the methods above do. Returns the first
		// match, or null if none.
		Iterator<SpecModel> iterator = pSpecModels.iterator();
		
		while(iterator.hasNext()) {
			
			SpecModel model = iterator.next();
			
			if (model.mCategory.equals(pCategoryName) &&
				model.mModel.equals(pModelName)) {
				
				return model;
			}
		}
		
		return null;
	}
}

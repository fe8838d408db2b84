/*
 * Shows a grid of 14 vendor tiles, where a tile's position is the index used to ask
 * SpecsDownloader for the spec id and name. Tapping a tile opens CategoriesActivity when that
 * spec's data is already saved. Otherwise the user must confirm a download, which runs
 * SpecsDownloader on IOHelper.LIMITED_TASK_EXECUTOR and opens the categories on success. The nav
 * bar is rebuilt on every resume, and its right button starts RefreshSpecsActivity. New screens
 * are started through getTabActivityInstance().
 */
package com.evtanor.rents.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.OnAsyncTaskListener;
import com.evtanor.rents.models.SpecsDownloader;

import java.util.ArrayList;
import java.util.List;

import org.tordemex.library.utils.UIUtils;

public class SpecsActivity extends BaseTabActivity {
	private GridView mGridView;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_specs);
		mGridView = (GridView)findViewById(R.id.gridview);
		
		initGridView();
	}

	
	@Override
	public void onResume()
	{
        super.onResume();

	    // The nav bar is rebuilt on every resume, because other screens in the tab host change the
	    // shared bar.
	    setNavBarItems();
	}
	
    private void setNavBarItems()
    {
        hideWebViewBar();
    	setLeftNavItemHidden(true);
    	setRightNavItemHidden(false);
    	setRightNavItemImageResource(R.drawable.icon_refresh);
    	// A new listener replaces the previous one on each resume, so only one is active.
    	getRightNavButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent(getTabActivityInstance(), RefreshSpecsActivity.class);
                getTabActivityInstance().startActivity(intent);
			}
		});
    	setNavBarTitle("Approved Vendors");
    	
    }

	/**
	 * The empty body means calls to finish() leave this activity running.
	 */
	@Override
	public void finish() {
	}
	
	private void initGridView() {

		// The adapter adds its items in index order 0 to 13, so a grid position equals a
		// SpecsDownloader index.
		final SpecListAdapter specListAdapter = new SpecListAdapter(activityThis);
	    
		mGridView.setAdapter(specListAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showSpec(SpecsDownloader.GetSpecId(position), SpecsDownloader.GetSpecName(position));
			}
		});
	}

	
	
	private void showSpec(final int specIdx, final String specName) {
		// The index becomes the spec id string, for example 3 becomes "3"; the same form is passed
		// to the downloader and the categories screen.
		if( IOHelper.sharedInstance().isSavedSpecData(""+specIdx)) {
        	openCategories(specIdx, specName);
        } else {
		 	AlertDialog.Builder builder = new AlertDialog.Builder(this);		
			builder.setTitle("Downloading " + specName + "...");
			builder.setMessage("The specifications for this vendor have to be downloaded from the internet. Once the download is complete, the specs will be stored on your device for future reference. It is recommended that you connect to a Wi-Fi Network before proceeding.");
			builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only onSuccess and onFailure act; onStarted and onProgress are left empty.
					final SpecsDownloader downloader = new SpecsDownloader(getTabActivityInstance(), false, new OnAsyncTaskListener() {
						@Override
						public void onSuccess(Object sender) {
							openCategories(specIdx, specName);
							
						}
						@Override
						public void onStarted(Object sender) {
						}
						@Override
						public void onProgress(Double progress, Object sender) {
						}
						@Override
						public void onFailure(Boolean cancelled, Object sender) {
							// A cancelled download ends without any message; other failures show
							// an error alert.
							if (!cancelled)
								UIUtils.showAlertWithOkButton(getTabActivityInstance(),"Couldn't read files", "Error", null);
						}
					});
	    			// The limited executor runs this task; its single parameter is the spec id
	    			// string.
	    			downloader.executeOnExecutor(IOHelper.LIMITED_TASK_EXECUTOR, "" + specIdx);
				}
			});	
			builder.setNegativeButton("Cancel", null);					
			builder.show();
        }
	}

	private void openCategories(int specIdx, String specName) {

		Intent intent = new Intent(getTabActivityInstance(), CategoriesActivity.class);
		intent.putExtra("SpecId", ""+specIdx);
        intent.putExtra("SpecName", specName);
        getTabActivityInstance().startActivity(intent);
		
	}
	
	/**
	 * Maps a table row index to a spec id and name the same way the grid listener does, then goes
	 * through showSpec.
	 */
	private class CustomClickListener implements UITableView.ClickListener {
		@Override
		public void onClick(int index) {
			int specIdx = SpecsDownloader.GetSpecId(index);
			String specName = SpecsDownloader.GetSpecName(index);			
	        
			showSpec(specIdx, specName);			
		}
	}
	/**
	 * Pairs each vendor icon with the name SpecsDownloader returns for the same index; the list is
	 * fixed when the adapter is built.
	 */
	private final class SpecListAdapter extends BaseAdapter {
		
		private final List<Item> mItems = new ArrayList<Item>();
	    private final Context mContext;
	    private final LayoutInflater mInflater;

	    public SpecListAdapter(Context context) {
		  mContext = context;
		  mInflater = LayoutInflater.from(context);

		  mItems.add(new Item(R.drawable.icon_specs_bobcat, SpecsDownloader.GetSpecName(0)));
		  mItems.add(new Item(R.drawable.icon_specs_doosan, SpecsDownloader.GetSpecName(1)));
		  mItems.add(new Item(R.drawable.icon_specs_edco, SpecsDownloader.GetSpecName(2)));
		  mItems.add(new Item(R.drawable.icon_specs_gehl, SpecsDownloader.GetSpecName(3)));
		  mItems.add(new Item(R.drawable.icon_specs_genie, SpecsDownloader.GetSpecName(4)));
		  mItems.add(new Item(R.drawable.icon_specs_hilti, SpecsDownloader.GetSpecName(5)));
		  mItems.add(new Item(R.drawable.icon_specs_jlg, SpecsDownloader.GetSpecName(6)));
		  mItems.add(new Item(R.drawable.icon_specs_johndeere, SpecsDownloader.GetSpecName(7)));
		  mItems.add(new Item(R.drawable.icon_specs_magnum_products, SpecsDownloader.GetSpecName(8)));		  
		  mItems.add(new Item(R.drawable.icon_specs_mitm, SpecsDownloader.GetSpecName(9)));
		  mItems.add(new Item(R.drawable.icon_specs_multiquip, SpecsDownloader.GetSpecName(10)));
		  mItems.add(new Item(R.drawable.icon_specs_skyjack, SpecsDownloader.GetSpecName(11)));
    	  mItems.add(new Item(R.drawable.icon_specs_volvo_ce, SpecsDownloader.GetSpecName(12)));
    	  mItems.add(new Item(R.drawable.icon_specs_wacker_neuson, SpecsDownloader.GetSpecName(13)));
        }

	    @Override
	    public int getCount() {
	       return mItems.size();
	    }

	    @Override
	    public Item getItem(int i) {
	       return mItems.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        // The drawable resource id doubles as the stable item id.
	        return mItems.get(i).drawableId;
	    }

	    @Override
	    public View getView(int i, View view, ViewGroup viewGroup) {
	        View v = view;
	        ImageView picture;
	        TextView name = null;

	           // Inflating and setting the bold typeface happen only for a new row; a recycled
	           // view already carries its fonts.
	           if (v == null) {
	               v = mInflater.inflate(R.layout.spec_item, viewGroup, false);
	               picture = (ImageView) v.findViewById(R.id.icon);
	               name = (TextView) v.findViewById(R.id.title);
	               // The typeface is loaded from assets once per inflated row, not once per bind.
	               Typeface arialboldFontTypeFace = Typeface.createFromAsset(getAssets(), "fonts/arialbold.ttf");
	               name.setTypeface(arialboldFontTypeFace);               
	               FontUtils.setCustomFont(v, mContext.getAssets());
	           }
	           
	           Item item = getItem(i);
	           
			   // Looked up on every call, because a recycled view skips the branch that assigns
			   // picture.
			   picture = (ImageView) v.findViewById(R.id.icon);
	           picture.setImageResource(item.drawableId);

	           // name is still null only when a recycled view was passed in.
	           if (name == null)
	        	   name = (TextView) v.findViewById(R.id.title);   
	           name.setText(item.name);	
	        	
	        return v;
	    }

	    private class Item {
	        public final String name;
	        public final int drawableId;
	        
	        Item(int drawableId, String name) {
	        	this.name = name;
	            this.drawableId = drawableId;
	            
	        }
		   
	    }
	}
	
}

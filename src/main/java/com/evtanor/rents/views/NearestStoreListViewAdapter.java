/*
 * Binds a vector of StoreNode objects to rows of an AmazingAdapter list. Each row shows the vendor
 * name, the store key and the distance. The adapter keeps the caller's vector itself, so later
 * changes to it appear after the next notifyDataSetChanged. Tapping a row flips the node's
 * mExtraExpanded flag and rebinds the list, which shows or hides the address, phone and fax block.
 * The Map button opens ShowMapActivity with the node as the "Node" extra, and the Call button asks
 * for confirmation before opening the dialer. Row backgrounds are chosen by position so the rows
 * read as one rounded group; the section and paging hooks return empty values, so there are no
 * section headers.
 */
package com.evtanor.rents.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.evtanor.rents.R;
import com.evtanor.rents.activities.ShowMapActivity;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.StoreNode;

import java.util.Vector;

public class NearestStoreListViewAdapter extends AmazingAdapter
{    
    private Context mContext = null;
    /**
     * Height for collapsed rows; at 0 or below, a collapsed row's layout params are left as they
     * are.
     */
    private int mItemHeight;
    Vector<StoreNode> mNearestStoresList;
    
    public NearestStoreListViewAdapter(final Context context, final Vector<StoreNode> nearestStoresList)
    {
        super();
        mContext = context;
        mNearestStoresList = nearestStoresList;
    }

    public int getCount()
    {
        // A null list is treated as empty rather than failing.
        return mNearestStoresList == null ? 0 : mNearestStoresList.size();
    }

    public Object getItem(int position)
    {
        // A position out of range for a non-null list throws from Vector.get.
        return mNearestStoresList == null ? null : mNearestStoresList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }
    
    public void setItemHeight(final int height)
    {
    	mItemHeight = height;
    }

    /**
     * Recycles convertView when given and reuses the ItemHolder stored in its tag, so the
     * findViewById lookups and the custom font run only once per inflated row. Every other step
     * rebinds the row for the current position.
     */
    public View getAmazingView(final int position, View convertView, final ViewGroup parent)
    {
        final View v;
        ItemHolder holder;

        if (convertView == null)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.nearest_store_list_item, null);
            
            holder = new ItemHolder();
            holder.setContainerLayout((LinearLayout)v.findViewById(R.id.LinearLayoutContainer));
            holder.setTitleTextView((TextView)v.findViewById(R.id.TextViewTitle));
            holder.setLocationTextView((TextView)v.findViewById(R.id.TextViewLocation));
            holder.setDistanceTextView((TextView)v.findViewById(R.id.TextViewDistance));
            holder.setMapButton((Button)v.findViewById(R.id.ButtonMap));
            holder.setCallButton((Button)v.findViewById(R.id.ButtonCall));
            holder.setSubLayout((LinearLayout)v.findViewById(R.id.LinearLayoutSubLayout));
            holder.setAddress1TextView((TextView)v.findViewById(R.id.TextViewAddress1));
            holder.setAddress2TextView((TextView)v.findViewById(R.id.TextViewAddress2));
            holder.setPhoneTextView((TextView)v.findViewById(R.id.TextViewPhone));
            holder.setFaxTextView((TextView)v.findViewById(R.id.TextViewFax));
            holder.setArrowImageView((ImageView)v.findViewById(R.id.chevron));
            
            v.setTag(holder);
            
            FontUtils.setCustomFont(v, mContext.getAssets());
        }
        else
        {
            v = convertView;
            holder = (ItemHolder)v.getTag();
        }

        // Picks the rounded background by position. With one row it gets the single shape; with
        // three rows, row 0 gets top, row 1 middle and row 2 bottom.
        if(position == 0)
        {
        	if(getCount() == 1)
        	{
        		holder.getContainerLayout().setBackgroundResource(R.drawable.background_view_rounded_single);
        	}
        	else
        	{
        		holder.getContainerLayout().setBackgroundResource(R.drawable.background_view_rounded_top);
        	}
        }
        else if(position == getCount() - 1)
        {
        	holder.getContainerLayout().setBackgroundResource(R.drawable.background_view_rounded_bottom);
        }
        else
        {
        	holder.getContainerLayout().setBackgroundResource(R.drawable.background_view_rounded_middle);
        }
        
        
        final StoreNode storeNode = (StoreNode)getItem(position);
        holder.getTitleTextView().setText(storeNode.getVendorName());
        holder.getLocationTextView().setText(storeNode.getStoreKey());
        // Distance is formatted to one decimal place in the default locale, so 12.04 becomes "12.0
        // miles".
        holder.getDistanceTextView().setText(String.format("%.1f", storeNode.getDistance()) + " miles");
                
        // Listeners are set on every bind because a recycled row would otherwise still act on the
        // node it showed before.
        holder.getMapButton().setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final Intent intent;
                intent = new Intent(mContext, ShowMapActivity.class);
                // Works because StoreNode is Serializable.
                intent.putExtra("Node", storeNode);
                
                mContext.startActivity(intent);                 
            }
            
        });
        
        holder.getCallButton().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(mContext);
                builder.setTitle(storeNode.getBusinessPhone());
                builder.setPositiveButton("Call", new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {        
                        final Intent intent;
                        // Any exception from building or starting the dial intent is swallowed, so
                        // with no dialer the tap does nothing. ACTION_DIAL opens the dialer with
                        // the number filled in and does not place the call.
                        try
                        {
                            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + storeNode.getBusinessPhone()));
                            mContext.startActivity(intent);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                });
                // A null listener means Cancel only dismisses the dialog.
                builder.setNegativeButton("Cancel", null);
                builder.show();            
            }
            
        });
        
        // The flag lives on the node rather than the view, so a row's expanded state follows its
        // data when views are recycled.
        holder.getContainerLayout().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	storeNode.mExtraExpanded = !storeNode.mExtraExpanded;
            	notifyDataSetChanged();
            }            
        });
        
        // Collapsed rows are pinned to mItemHeight when it is set. Expanded rows below switch to
        // WRAP_CONTENT so the extra block fits.
        if(!storeNode.mExtraExpanded)
        {
        	holder.getSubLayout().setVisibility(View.GONE);
        	holder.getArrowImageView().setImageResource(R.drawable.chevron_default);
        	
        	if(mItemHeight > 0)
        	{
        		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);        		
        		v.setLayoutParams(lp);
        	}
        }
        else
        {
        	holder.getSubLayout().setVisibility(View.VISIBLE);
        	holder.getArrowImageView().setImageResource(R.drawable.chevron_bottom);
        	holder.getAddress1TextView().setText(storeNode.getStreet());
        	// String concatenation renders a null city or province as "null".
        	holder.getAddress2TextView().setText(storeNode.getCity() + " " + storeNode.getProvince()); 
        	holder.getPhoneTextView().setText("Phone:" + storeNode.getBusinessPhone());
        	holder.getFaxTextView().setText("Fax:" + storeNode.getBusinessFax());
        	AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);        		
    		v.setLayoutParams(lp);
        }
        
        v.invalidate();
        
        return v;
    }

	@Override
	protected void onNextPageRequested(int page)
	{
	}

	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader)
	{
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha)
	{
	}

	@Override
	public int getPositionForSection(int section) 
	{
		// No sections are defined, so every position maps to section 0 and there is no section
		// array.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	@Override
	public Object[] getSections() 
	{
		return null;
	}
	

    /**
     * Caches a row's child views so a recycled row needs no new lookups; one holder is stored in
     * each inflated view's tag.
     */
    private static class ItemHolder
    {
    	private LinearLayout mContainerLayout = null;
        private TextView mTextViewTitle = null;
        private TextView mTextViewLocation = null;
        private TextView mTextViewDistance = null;
        private Button mMapButton = null;
        private Button mCallButton = null;
        private LinearLayout mSubLayout = null;
        private TextView mTextViewAddress1;
        private TextView mTextViewAddress2;
        private TextView mTextViewPhone;
        private TextView mTextViewFax;
        private ImageView mImageViewArrow;
        
        public void setSubLayout(final LinearLayout layout)
        {
        	mSubLayout = layout;
        }
        
        public LinearLayout getSubLayout()
        {
        	return mSubLayout;
        }
        
        public void setTitleTextView(final TextView textView)
        {
        	mTextViewTitle = textView;
        }
        
        public TextView getTitleTextView()
        {
        	return mTextViewTitle;
        }
        
        public void setLocationTextView(final TextView textView)
        {
        	mTextViewLocation = textView;
        }
        
        public TextView getLocationTextView()
        {
        	return mTextViewLocation;
        }
        
        public void setDistanceTextView(final TextView textView)
        {
        	mTextViewDistance = textView;
        }
        
        public TextView getDistanceTextView()
        {
        	return mTextViewDistance;
        }
        
        public void setContainerLayout(final LinearLayout layout)
        {
        	mContainerLayout = layout;
        }
        
        public LinearLayout getContainerLayout()
        {
        	return mContainerLayout;
        }
        
        public Button getMapButton()
        {
            return mMapButton;
        }
        
        public void setMapButton(final Button button)
        {
            mMapButton = button;
        }
        
        public Button getCallButton()
        {
            return mCallButton;
        }
        
        public void setCallButton(final Button button)
        {
            mCallButton = button;
        }
        
        public void setAddress1TextView(final TextView textView)
        {
        	mTextViewAddress1 = textView;
        }
        
        public TextView getAddress1TextView()
        {
        	return mTextViewAddress1;
        }
        
        public void setAddress2TextView(final TextView textView)
        {
        	mTextViewAddress2 = textView;
        }
        
        public TextView getAddress2TextView()
        {
        	return mTextViewAddress2;
        }
        
        public void setPhoneTextView(final TextView textView)
        {
        	mTextViewPhone = textView;
        }
        
        public TextView getPhoneTextView()
        {
        	return mTextViewPhone;
        }
        
        public void setFaxTextView(final TextView textView)
        {
        	mTextViewFax = textView;
        }
        
        public TextView getFaxTextView()
        {
        	return mTextViewFax;
        }
        
        public void setArrowImageView(final ImageView imageView)
        {
        	mImageViewArrow = imageView;
        }
        
        public ImageView getArrowImageView()
        {
        	return mImageViewArrow;
        }
    }
}

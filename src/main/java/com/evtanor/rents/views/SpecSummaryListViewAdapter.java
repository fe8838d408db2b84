/*
 * Turns a SpecModel into a flat list of title and value pairs and shows one pair per row.
 * processSpecModel runs once from the constructor and copies the qualifying slots into mList with
 * HTML stripped. getCount, getItem and getView then read only that list.
 */
package com.evtanor.rents.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.SpecModel;

import java.util.Vector;

import org.tordemex.library.utils.GeneralUtils;

public class SpecSummaryListViewAdapter extends BaseAdapter  {
    private Context mContext = null;
    /**
     * Filled once by processSpecModel, in the model's slot order.
     */
    private Vector<SpecItem> mList = new Vector<SpecItem>();

    private static class ItemHolder {
        private TextView mTextViewTitle = null;
        private TextView mTextViewDescription = null;
        private LinearLayout mLinearLayoutBackground = null;
        public void setTitleTextView(TextView textViewTitle) {
            mTextViewTitle = textViewTitle;
        }
        public TextView getTitleTextView() {
            return mTextViewTitle;
        }
        public void setDescriptionTextView(TextView textViewDescription) {
            mTextViewDescription = textViewDescription;
        }
        public TextView getDescriptionTextView() {
            return mTextViewDescription;
        }
        public void setLinearLayoutBackground(LinearLayout backgroundLayout) {
            mLinearLayoutBackground = backgroundLayout;
        }
        public LinearLayout getLinearLayoutBackground() {
            return mLinearLayoutBackground;
        }
    }
    public SpecSummaryListViewAdapter(Context context, SpecModel model) {
        mContext = context;
        processSpecModel(model);
    }

    private void processSpecModel(SpecModel model)
    {
        // Reads slots 0 to 11 of both model arrays, so each must hold at least 12 entries. A slot
        // is kept only when its title is non-null and non-empty and its value is non-empty; titles
        // only in slots 0 and 3, with both values set, give two rows.
        for (int idx=0;idx<12;idx++)
        {
            if (model.mSpecificationsTitles[idx] != null && !model.mSpecificationsTitles[idx].equals(""))
            {
                if (!model.mSpecificationsValues[idx].equals(""))
                {
                    SpecItem item = new SpecItem();
                    item.mTitle = GeneralUtils.stripHtml(model.mSpecificationsTitles[idx]);
                    item.mValue = GeneralUtils.stripHtml(model.mSpecificationsValues[idx]);
                    mList.add(item);
                }
            }
        }
    }
    public int getCount() {
        return mList.size();
    }
    public Object getItem(int position)
    {
        return mList.get(position);
    }
    public long getItemId(int position)
    {
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ItemHolder holder;
        // A row is inflated and its holder built only when there is no view to recycle, so the
        // custom font is applied once per view.
        if (v == null)
        {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.list_item_spec_summary, null);
            holder = new ItemHolder();
            holder.setTitleTextView((TextView) v.findViewById(R.id.TextViewSpecTitle));
            holder.setDescriptionTextView((TextView) v.findViewById(R.id.TextViewSpecValue));
            holder.setLinearLayoutBackground((LinearLayout)v.findViewById(R.id.LinearLayoutBackground));
            v.setTag(holder);
            FontUtils.setCustomFont(v, mContext.getAssets());
        }
        else
            holder = (ItemHolder)v.getTag();
        // The background is reset to white on every bind, so a recycled row never keeps another
        // colour.
        holder.getLinearLayoutBackground().setBackgroundColor(Color.WHITE);
        SpecItem item = mList.get(position);
        holder.getTitleTextView().setText(item.mTitle);
        holder.getDescriptionTextView().setText(item.mValue);
        return v;
    }    
    
    /**
     * Holds one stripped title and value; getView reads the fields directly.
     */
    class SpecItem
    {
        String mTitle;
        String mValue;
    }
}

/*
 * Feeds a sectioned list with a vector of StoreNode objects, opening a header wherever an item's
 * sort key string differs, ignoring case, from the previous item's. The constructor runs
 * setupSections once to build the section labels, each section's first position and each
 * position's section. Row binding, pinned headers and the SectionIndexer methods read only those
 * arrays. Each row shows the store key, the branch id prefixed with "#" when there is one, and a
 * header on the first row of every section.
 */
package com.evtanor.rents.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.evtanor.rents.R;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.StoreNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.tordemex.library.utils.PinnedHeaderListView;

public class SimpleStoreListViewAdapter extends AmazingAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {
    private Context mContext = null;
    private String[] mSections = null;
    private Integer[] mPositionForSections = null;
    private int[] mSectionForPositions = null;
    /**
     * Vector the adapter reads from directly; the sections are built once from its contents at
     * construction time.
     */
    private Vector<StoreNode> mStoresList = null;
    private TextView mHeaderView = null;

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ItemHolder {
        private RelativeLayout mContainerLayout = null;
        private TextView mTextViewHeader = null;
        private View mViewHeader = null;
        private TextView mTextViewContent = null;
        private TextView mSubTextViewContent = null;
        public void setHeaderTextView(TextView textViewHeader) {
            mTextViewHeader = textViewHeader;
        }
        
        public TextView getHeaderTextView() {
            return mTextViewHeader;
        }
        public void setHeaderView(View headerView) {
            mViewHeader = headerView;
        }
        public View getHeaderView() {
            return mViewHeader;
        }
        public void setContentTextView(TextView textViewContent) {
            mTextViewContent = textViewContent;
        }
        public TextView getContentTextView() {
            return mTextViewContent;
        }
        public void setContainerLayout(RelativeLayout containerLayout) {
            mContainerLayout = containerLayout;
        }
        public TextView getSubContentTextView() {
            return mSubTextViewContent;
        }
        public void setSubContentTextView(TextView subContentTextView) {
            mSubTextViewContent = subContentTextView;
        }
        public RelativeLayout getContainerLayout() {
            return mContainerLayout;
        }
    }
    public SimpleStoreListViewAdapter(Context context, Vector<StoreNode> storesList) {
        mContext = context;
        mStoresList = storesList;
        // setupSections is private and called only here, so the section arrays reflect the vector
        // as it was when the adapter was built.
        setupSections();
    }
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
    }
    @Override
    protected void onNextPageRequested(int page) {
    }
    public int getCount() {
        // A null vector counts as zero rows.
        return (mStoresList == null)?0:mStoresList.size();
    }
    public Object getItem(int position)
    {
        return (mStoresList == null)?null:mStoresList.get(position);
    }
    public long getItemId(int position)
    {
        return position;
    }
    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ItemHolder holder;
        // A row is inflated and its holder built only when there is no view to recycle, so the
        // custom font is applied once per view.
        if (v == null)
        {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.simple_store_list_item, null);
            holder = new ItemHolder();
            holder.setHeaderTextView((TextView) v.findViewById(R.id.TextViewHeader));
            holder.setContentTextView((TextView) v.findViewById(R.id.TextViewContent));
            holder.setSubContentTextView((TextView) v.findViewById(R.id.SubTextViewContent));
            holder.setContainerLayout((RelativeLayout) v.findViewById(R.id.RelativeLayoutContainer));
            holder.setHeaderView(v.findViewById(R.id.LinearLayoutHeader));
            v.setTag(holder);
            FontUtils.setCustomFont(v, mContext.getAssets());
        }
        else
            holder = (ItemHolder)v.getTag();
        // The container background is reset to white on every bind, so a recycled row never keeps
        // another colour.
        holder.getContainerLayout().setBackgroundColor(Color.WHITE);
        // Visibility is set in both branches because a recycled row may come from a position that
        // did start a section.
        if (isSectionHeaderView(position)) {
            holder.getHeaderView().setVisibility(View.VISIBLE);
            holder.getHeaderTextView().setText(getSections()[getSectionForPosition(position)].toString());
        } else {
            holder.getHeaderView().setVisibility(View.GONE);
        }
        StoreNode store = (StoreNode)getItem(position);
        holder.getContentTextView().setText(store.getStoreKey());
        String branchId = store.getBranchId();
        // A null or empty branch id clears the sub text so a recycled row does not show the
        // previous store's number; a branch id of 12 shows as #12.
        if (branchId != null && branchId.length() > 0)
            holder.getSubContentTextView().setText("#" + store.getBranchId());
        else
            holder.getSubContentTextView().setText("");
        return v;
    }   
    public void configurePinnedHeader(View v, int position, int alpha) {
    }
    @Override
    public int getPinnedHeaderState(int position) {
        // Depends only on whether the next row opens a section; with sections starting at 0 and 3,
        // position 2 gives 2 and position 1 gives 0.
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }
    @Override
    public View getPinnedHeaderView(int position) {
        // The header TextView is taken from one inflated item layout and given its cyan background
        // only once, on first use.
        if (mHeaderView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View linearLayout = inflater.inflate(R.layout.simple_store_list_item, null);
            mHeaderView = (TextView) linearLayout.findViewById(R.id.TextViewHeader);
            mHeaderView.setBackgroundColor(Color.CYAN);
        }
        // Sections are null only when the vector was null at construction.
        if (getSections() != null) {
            mHeaderView.setText(getSections()[getSectionForPosition(position)].toString());
        }
        return mHeaderView;
    }    
    private void setupSections() {
        // There is no early return for an empty vector, so it still yields empty, non-null arrays
        // and isSectionHeaderView just finds no match. Keys a, A, b give two sections, labelled a
        // at position 0 and b at position 2, with mSectionForPositions [0, 0, 1].
        if (mStoresList != null)
        {
            List<Object> sectionList = new ArrayList<Object>();
            List<Integer> sectionPositionList = new ArrayList<Integer>();
            mSectionForPositions= new int[mStoresList.size()];
             String prevIndexName = null;
             int pos = 0;
            for (StoreNode info : mStoresList) {
                String indexName = info.getSortKeyString();
                 if (prevIndexName == null || !prevIndexName.equalsIgnoreCase(indexName)) {
                     sectionList.add(indexName);
                     sectionPositionList.add(pos);
                 }
                 prevIndexName = indexName;
                 // Assigned after a possible add, so size minus one is the index of the current
                 // item's section.
                 mSectionForPositions[pos] = sectionList.size()-1;
                 pos++;
            }
            mSections = new String[sectionList.size()];
            mPositionForSections = new Integer[sectionPositionList.size()];
            mSections = sectionList.toArray(mSections);
            mPositionForSections = sectionPositionList.toArray(mPositionForSections);
        }
    }    
    /**
     * Linear scan of the section start positions, run for every bound row.
     */
    private boolean isSectionHeaderView(int position)
    {
        if (mPositionForSections == null) {
            return false;
        }
        for (int pos : mPositionForSections) {
             if (pos == position) {
                  return true;
             }
        }
        return false;
    }
    public Object[] getSections() {
        return mSections;
    }
    public int getPositionForSection(int section)
    {
        // Both lookups return 0 while their arrays are null; otherwise callers must pass an index
        // inside the array.
        return (mPositionForSections != null)?mPositionForSections[section]:0;
    }
    public int getSectionForPosition(int position)
    {
        return (mSectionForPositions != null)?mSectionForPositions[position]:0;
    }
}

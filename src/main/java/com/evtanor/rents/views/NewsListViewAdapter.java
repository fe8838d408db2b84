/*
 * Feeds a sectioned list with the news items of one Channel, grouping adjacent items that share a
 * formatted date under one header. The constructor calls setupSections, which walks the items once
 * and fills three parallel lookups: the section labels, the first position of each section, and
 * the section index of every position. Row binding, the pinned-header methods and the
 * SectionIndexer methods read only those lookups, so they match the items as they were when
 * setupSections last ran. Each row shows a date header only when it starts a section, then the
 * title, description, date and a brand icon.
 */
package com.evtanor.rents.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.evtanor.rents.R;
import com.evtanor.rents.models.Channel;
import com.evtanor.rents.models.FontUtils;
import com.evtanor.rents.models.IOHelper;
import com.evtanor.rents.models.News;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.tordemex.library.utils.GeneralUtils;
import org.tordemex.library.utils.PinnedHeaderListView;

public class NewsListViewAdapter extends AmazingAdapter implements SectionIndexer, PinnedHeaderListView.PinnedHeaderInterface {
    private Context mContext = null;
    /**
     * Section labels in list order; a date can appear more than once when its items are not
     * adjacent.
     */
    private String[] mSections = null;
    /**
     * First position of each section, indexed like mSections; null until setupSections finds at
     * least one item.
     */
    private Integer[] mPositionForSections = null;
    /**
     * Section index for every item position, one entry per item.
     */
    private int[] mSectionForPositions = null;
    private Channel mResultChannel = null;
    /**
     * The one header TextView that getPinnedHeaderView builds lazily and reuses for every pinned
     * header.
     */
    private TextView mHeaderView = null;

    /**
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ItemHolder {
        private View mViewHeader = null;
        private TextView mTextViewHeader = null;
        private TextView mTextViewTitle = null;
        private TextView mTextViewDescription = null;
        private TextView mTextViewPubDate = null;
        private ImageView mImageViewNewsType = null;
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
        public void setPubDateTextView(TextView textViewPubDate) {
            mTextViewPubDate = textViewPubDate;
        }
        public TextView getPubDateTextView() {
            return mTextViewPubDate;
        }
        public void setNewsTypeImageView(ImageView newsTypeImageView) {
            mImageViewNewsType = newsTypeImageView;
        }
        public ImageView getNewsTypeImageView() {
            return mImageViewNewsType;
        }
    }
    public NewsListViewAdapter(Context context, Channel resultChannel) {
        mContext = context;
        mResultChannel = resultChannel;
        // With a null channel or no items the lookups stay null, so no row is treated as a section
        // header.
        setupSections();
    }
    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

    }
    @Override
    protected void onNextPageRequested(int page) {
    }
    public int getCount() {
        // Zero rows when either the channel or its item list is null.
        return (mResultChannel != null && mResultChannel.getItems() != null)?mResultChannel.getItems().size():0;
    }
    public Object getItem(int position)
    {
        return (mResultChannel != null && mResultChannel.getItems() != null)?mResultChannel.getItems().get(position):null;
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
        // custom font is applied once per view and not on every bind.
        if (v == null)
        {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.news_list_item, null);
            holder = new ItemHolder();
            holder.setHeaderView(v.findViewById(R.id.LinearLayoutHeader));
            holder.setHeaderTextView((TextView) v.findViewById(R.id.TextViewHeader));
            holder.setTitleTextView((TextView) v.findViewById(R.id.TextViewTitle));
            holder.setDescriptionTextView((TextView) v.findViewById(R.id.TextViewDescription));
            holder.setPubDateTextView((TextView) v.findViewById(R.id.TextViewPubDate));
            holder.setNewsTypeImageView((ImageView) v.findViewById(R.id.ImageViewNewsType));
            v.setTag(holder);
            FontUtils.setCustomFont(v, mContext.getAssets());
        }
        else
            holder = (ItemHolder)v.getTag();
        // Visibility is set in both branches because a recycled row may come from a position that
        // did start a section. The label lookup is reached only when mPositionForSections is set,
        // which means mSections was set in the same call.
        if (isSectionHeaderView(position)) {
            holder.getHeaderView().setVisibility(View.VISIBLE);
            holder.getHeaderTextView().setText(getSections()[getSectionForPosition(position)].toString());
        } else {
            holder.getHeaderView().setVisibility(View.GONE);
        }
            
        News news = (News)getItem(position);
        holder.getTitleTextView().setText(GeneralUtils.stripHtml(news.getTitle()).toUpperCase(Locale.US));
        // Read and unread titles get different colours, and both branches set one so a recycled
        // row does not keep the other state.
        if (mResultChannel.isNewsRead(news))
        {
            holder.getTitleTextView().setTextColor(IOHelper.sharedInstance().getContext().getResources().getColor(R.color.color_text_new_title_read));
        }
        else
        {
            holder.getTitleTextView().setTextColor(IOHelper.sharedInstance().getContext().getResources().getColor(R.color.color_blueline_blue));
        }
        holder.getDescriptionTextView().setText(GeneralUtils.stripHtml(news.getDescription()));
        holder.getPubDateTextView().setText(news.getPubDate());
        int imageId=0;
        // News type codes map to the brand icons
        switch(news.getNewsType())
        {
        case News.NEWS_TYPE_VOLVO:
            imageId = R.drawable.icon_volvo;
            break;            
        case News.NEWS_TYPE_RER:
            imageId = R.drawable.icon_rer;
            break;
        case News.NEWS_TYPE_DOOSAN:
            imageId = R.drawable.icon_doosan;
            break;
        case News.NEWS_TYPE_JLG:
            imageId = R.drawable.icon_jlg;
            break;
        case News.NEWS_TYPE_BlueLine:
            imageId = R.drawable.icon_blueline;
            break;
        case News.NEWS_TYPE_ENR:
            imageId = R.drawable.icon_enr;
            break;
        default:
            break;
        }
        // Types without a case leave imageId at 0, so the icon view is given no resource instead
        // of keeping an earlier row's icon.
        holder.getNewsTypeImageView().setImageResource(imageId);
        return v;
    }    
    public void configurePinnedHeader(View v, int position, int alpha) {
    }
    @Override
    public int getPinnedHeaderState(int position) {
        // The state depends only on whether the next row opens a section; with sections starting
        // at 0 and 2, position 1 gives 2 and position 0 gives 0.
        if (isSectionHeaderView(position + 1)) {
            return 2;
        }
        return 0;
    }
    @Override
    public View getPinnedHeaderView(int position) {
        // A whole item layout is inflated once just to take its header TextView; later calls only
        // change that view's text.
        if (mHeaderView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View linearLayout = inflater.inflate(R.layout.news_list_item, null);
            mHeaderView = (TextView) linearLayout.findViewById(R.id.TextViewHeader);
        }
        // Sections stay null for a missing or empty channel, and in that case the header keeps
        // whatever text it had.
        if (getSections() != null) {
            mHeaderView.setText(getSections()[getSectionForPosition(position)].toString());
        }
        return mHeaderView;
    }    
    /**
     * Labels come from getStandardFormatDate, compared ignoring case, and a new section opens
     * whenever a label differs from the previous item's, so only adjacent items merge. For labels
     * A, A, B, A the result is mSections [A, B, A], mPositionForSections [0, 2, 3] and
     * mSectionForPositions [0, 0, 1, 2].
     */
    public  void setupSections() {
        if (mResultChannel != null && mResultChannel.getItems() != null)
        {
            // With no items the method returns before allocating anything, so the lookups keep
            // what they held.
            if (mResultChannel.getItems().size() == 0)
                return;
            List<Object> sectionList = new ArrayList<Object>();
            List<Integer> sectionPositionList = new ArrayList<Integer>();
            mSectionForPositions= new int[mResultChannel.getItems().size()];
            String prevIndexName = null;
            int pos = 0;
            for (News info : mResultChannel.getItems()) {
                String indexName = info.getStandardFormatDate();
                 if (prevIndexName == null || !prevIndexName.equalsIgnoreCase(indexName)) {
                     sectionList.add(indexName);
                     sectionPositionList.add(pos);
                 }
                 prevIndexName = indexName;
                 // Assigned after a possible add, so size minus one is the index of the section
                 // this item belongs to.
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
     * Linear scan of the section start positions, run for every bound row and every pinned-header
     * state query.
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

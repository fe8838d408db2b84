// Stand-in for the foound AmazingAdapter: a section-indexed BaseAdapter whose rows come from
// getAmazingView; the header and paging hooks are left to subclasses and never called here.
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

	public AmazingAdapter() {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getAmazingView(position, convertView, parent);
	}

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	protected abstract void onNextPageRequested(int page);

	public abstract void configurePinnedHeader(View header, int position, int alpha);
}

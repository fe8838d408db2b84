package org.tordemex.library.utils;

import android.view.View;

public class PinnedHeaderListView {

	/**
	 * Implemented by adapters of lists with a pinned section header.
	 */
	public interface PinnedHeaderInterface {
		int getPinnedHeaderState(int position);

		View getPinnedHeaderView(int position);
	}
}

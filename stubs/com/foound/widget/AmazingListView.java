// Stand-in for the foound AmazingListView: a plain ListView; no pinned header or paging.
package com.foound.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class AmazingListView extends ListView {

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}

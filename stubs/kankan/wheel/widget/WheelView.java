// Stand-in for the kankan WheelView: a plain vertical list of the adapter's item views, with no
// scrolling wheel; clicking an item makes it the current one.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private int mVisibleItems = 5;
	private int mCurrentItem = 0;

	public WheelView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Kept only; every item is shown. */
	public void setVisibleItems(int count) {
		mVisibleItems = count;
	}

	/** Shows one child view per item and makes item 0 current. */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mCurrentItem = 0;
		removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			View item = adapter.getItem(i, null, this);
			final int index = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					chooseItem(index);
				}
			});
			addView(item);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private void chooseItem(int index) {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners))
			listener.onScrollingStarted(this);
		mCurrentItem = index;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners))
			listener.onScrollingFinished(this);
	}
}

// Stand-in for the kankan wheel's text adapter: inflates the item layout and puts each item's text
// in the chosen TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	protected Context context;
	private final int mItemResource;
	private int mItemTextResource = 0;

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		mItemResource = itemResource;
	}

	/** The id of the TextView, inside the item layout, that shows the item's text. */
	public void setItemTextResource(int id) {
		mItemTextResource = id;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = LayoutInflater.from(context).inflate(mItemResource, parent, false);
		TextView textView = null;
		if (mItemTextResource != 0)
			textView = (TextView) view.findViewById(mItemTextResource);
		else if (view instanceof TextView)
			textView = (TextView) view;
		if (textView != null)
			textView.setText(getItemText(index));
		return view;
	}
}

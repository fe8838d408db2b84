// Stand-in for the dina UITableView widget: a plain vertical list of rows (icon, title, optional
// summary) built on commit(); a row click reports the row's index.
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private static class Item {
		final int iconRes;
		final String title;
		final String summary;

		Item(int iconRes, String title, String summary) {
			this.iconRes = iconRes;
			this.title = title;
			this.summary = summary;
		}
	}

	private final List<Item> mItems = new ArrayList<Item>();
	private ClickListener mClickListener;

	public UITableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	/** Queues a row with an icon; a null summary gives a title-only row. */
	public void addItem(int iconRes, String title, String summary) {
		mItems.add(new Item(iconRes, title, summary));
	}

	/** Queues a row without an icon. */
	public void addItem(String title, String summary) {
		mItems.add(new Item(0, title, summary));
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/** Drops the queued items and the rows built from them. */
	public void clear() {
		mItems.clear();
		removeAllViews();
	}

	/** Builds one row per queued item, replacing any rows built before. */
	public void commit() {
		removeAllViews();
		for (int i = 0; i < mItems.size(); i++)
			addView(createRow(i, mItems.get(i)));
	}

	private View createRow(final int index, Item item) {
		Context context = getContext();
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding, padding, padding);

		if (item.iconRes != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(item.iconRes);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.rightMargin = padding;
			row.addView(icon, iconParams);
		}

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(item.title);
		texts.addView(title);
		if (item.summary != null) {
			TextView summary = new TextView(context);
			summary.setText(item.summary);
			texts.addView(summary);
		}
		row.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null)
					mClickListener.onClick(index);
			}
		});
		return row;
	}
}

package com.sylatia.lvpailib.pickerui.picker;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel-like list of five rows of equal height: the item in the middle row is the chosen one, drawn
 * darker and larger. Blank rows above and below let the first and last items reach the middle, a scroll
 * settles with a whole row in the middle, and a tapped item scrolls to the middle and is reported.
 */
public class PickerUIListView extends ListView {

	public interface PickerUIItemClickListener {
		void onItemClickItemPickerUI(int which, int index, String valueResult);
	}

	private static final int VISIBLE_ROWS = 5;
	private static final int BLANK_ROWS = VISIBLE_ROWS / 2;

	private final int mRowHeight;
	private List<String> mItems = new ArrayList<String>();
	private int mWhich;
	// Index in mItems of the item in the middle row.
	private int mCenter;
	private PickerUIItemClickListener mListener;

	public PickerUIListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		setDivider(null);
		setVerticalScrollBarEnabled(false);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getChildCount() > 0 && getChildAt(0).getTop() != 0) {
					int top = getChildAt(0).getTop();
					smoothScrollToPositionFromTop(getFirstVisiblePosition() + (-top > mRowHeight / 2 ? 1 : 0), 0);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				markCenter();
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - BLANK_ROWS;
				if (index < 0 || index >= mItems.size()) {
					return;
				}
				// With item index in the top row, item index is in the middle row.
				smoothScrollToPositionFromTop(index, 0);
				if (mListener != null) {
					mListener.onItemClickItemPickerUI(mWhich, index, mItems.get(index));
				}
			}
		});
	}

	/**
	 * Shows the items with the one at position in the middle row, scrolling there smoothly or at once;
	 * which is handed back to the click listener.
	 */
	public void setItems(final Activity activity, List<String> items, int which, int position, boolean smooth) {
		mItems = items;
		mWhich = which;
		mCenter = position;
		setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size() + 2 * BLANK_ROWS;
			}

			@Override
			public String getItem(int position) {
				int index = position - BLANK_ROWS;
				return index >= 0 && index < mItems.size() ? mItems.get(index) : "";
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) convertView;
				if (row == null) {
					row = new TextView(activity);
					row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeight));
					row.setGravity(Gravity.CENTER);
					row.setSingleLine();
				}
				row.setText(getItem(position));
				style(row, position - BLANK_ROWS == mCenter);
				return row;
			}
		});
		if (smooth) {
			smoothScrollToPositionFromTop(position, 0);
		} else {
			setSelectionFromTop(position, 0);
		}
	}

	/** Index of the item in the middle row. */
	public int getItemInListCenter() {
		return mCenter;
	}

	public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(VISIBLE_ROWS * mRowHeight, MeasureSpec.EXACTLY));
	}

	/** Finds the item in the middle row and restyles the rows in sight. */
	private void markCenter() {
		int middle = getHeight() / 2;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getTop() <= middle && child.getBottom() > middle) {
				mCenter = Math.max(0, Math.min(mItems.size() - 1, getFirstVisiblePosition() + i - BLANK_ROWS));
			}
		}
		for (int i = 0; i < getChildCount(); i++) {
			style((TextView) getChildAt(i), getFirstVisiblePosition() + i - BLANK_ROWS == mCenter);
		}
	}

	private static void style(TextView row, boolean center) {
		row.setTextColor(center ? 0xFF333333 : 0xFFAAAAAA);
		row.setTextSize(center ? 18 : 15);
	}
}

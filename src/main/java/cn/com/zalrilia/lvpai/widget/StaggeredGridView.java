/*
 * Wraps one inner Grid view inside a ScrollView. The outer class keeps the adapter, the margin and
 * the click listener, while Grid does the measuring and placing. fillItems syncs Grid's children
 * with the adapter whenever the adapter is set or reports a change, then requests layout. Grid's
 * onMeasure computes every child's position into two arrays that onLayout then reads, so layout
 * depends on the last measure.
 */
package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import java.util.Arrays;

/**
 * A scrolling waterfall grid: the adapter's items, in two columns of equal width, each item going
 * under the column that is shortest so far, with itemMargin around and between them.
 */
public class StaggeredGridView extends ScrollView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private static final int COLUMNS = 2;

	private final Grid grid;
	private ListAdapter adapter;
	private int itemMargin;
	private OnItemClickListener onItemClickListener;

	/**
	 * Both a change and an invalidation rebuild the children from the adapter in place.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		grid = new Grid(context);
		addView(grid, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering the old adapter stops its later changes from refilling this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillItems();
	}

	public void setItemMargin(int margin) {
		itemMargin = margin;
		grid.requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** True when the first items are in view, so a pull down may start. */
	public boolean isAtTop() {
		return getScrollY() <= 0;
	}

	/** True when the last items are in view, so a pull up may start. */
	public boolean isAtBottom() {
		// Compares the bottom of the visible area, minus padding, with the grid's full height. A
		// grid shorter than the view therefore counts as being at the bottom.
		return getScrollY() + getHeight() - getPaddingTop() - getPaddingBottom() >= grid.getHeight();
	}

	/**
	 * Brings the item views in line with the adapter, passing each current view back as
	 * convertView.
	 */
	private void fillItems() {
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Child i is offered back to the adapter for reuse. If the adapter returns a different
			// view, that view replaces child i at the same index.
			View old = i < grid.getChildCount() ? grid.getChildAt(i) : null;
			View view = adapter.getView(i, old, grid);
			if (view != old) {
				if (old != null) {
					grid.removeViewAt(i);
				}
				grid.addView(view, i);
			}
			final int position = i;
			// The listener is set again on every fill, so the captured position always matches the
			// current index.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(StaggeredGridView.this, v, position, adapter.getItemId(position));
					}
				}
			});
		}
		// Children beyond the new count are dropped from the end, so an empty or null adapter
		// clears them all.
		while (grid.getChildCount() > count) {
			grid.removeViewAt(count);
		}
		grid.requestLayout();
	}

	private class Grid extends ViewGroup {
		private int[] lefts = new int[0];
		private int[] tops = new int[0];

		Grid(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Three margins (left, middle and right) are taken from the width before it is split.
			// For example, 720 px with a 10 px margin gives (720 - 30) / 2 = 345.
			int columnWidth = Math.max(0, (width - itemMargin * (COLUMNS + 1)) / COLUMNS);
			int[] heights = new int[COLUMNS];
			// Each column starts one margin down from the top.
			Arrays.fill(heights, itemMargin);
			int n = getChildCount();
			lefts = new int[n];
			tops = new int[n];
			for (int i = 0; i < n; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() == GONE) {
					continue;
				}
				// A fixed layout height is used exactly. A negative value, such as MATCH_PARENT or
				// WRAP_CONTENT, lets the child choose its own height.
				int h = child.getLayoutParams().height;
				child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), h >= 0
						? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				int col = 0;
				// Picks the lowest column, and on a tie the left one wins, so the first two items
				// go left and then right.
				for (int c = 1; c < COLUMNS; c++) {
					if (heights[c] < heights[col]) {
						col = c;
					}
				}
				lefts[i] = itemMargin + col * (columnWidth + itemMargin);
				tops[i] = heights[col];
				// For example, with margin 10, a 300 px item in column 0 moves that column's next
				// top from 10 to 320.
				heights[col] += child.getMeasuredHeight() + itemMargin;
			}
			int height = 0;
			for (int h : heights) {
				height = Math.max(height, h);
			}
			// The tallest column, which already includes a bottom margin, sets the height. With no
			// children the height is zero rather than one margin.
			setMeasuredDimension(width, n == 0 ? 0 : height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// The length check covers children added since the last measure, which have no
			// computed position yet.
			for (int i = 0; i < getChildCount() && i < lefts.length; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					child.layout(lefts[i], tops[i], lefts[i] + child.getMeasuredWidth(), tops[i] + child.getMeasuredHeight());
				}
			}
		}
	}
}

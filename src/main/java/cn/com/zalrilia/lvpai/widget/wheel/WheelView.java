/*
 * Keeps one current index plus a pixel offset. Drags from the gesture detector and every step of a
 * Scroller fling or snap go through doScroll, which turns the offset into whole-item moves of the
 * current item and leaves a remainder under one row. onDraw measures and draws only the adapter
 * views around the current item, each shifted by its distance from the middle plus the offset. On
 * release, justify either starts a short scroll to the nearest item or, when the offset is already
 * zero, ends the scrolling session that the touch began.
 */
package cn.com.zalrilia.lvpai.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import cn.com.zalrilia.lvpai.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel showing the adapter's items, the current one in the middle between two
 * lines. Dragging or flinging scrolls it; when it comes to rest it snaps to the nearest item.
 */
public class WheelView extends View {

	/** Items shown when the height is not fixed by the layout. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	private int currentItem;
	/**
	 * Height of one row, taken from the current item's view in onMeasure, or 40dp when there is
	 * none; onDraw, doScroll and justify divide or step by it.
	 */
	private int itemHeight;
	/** How far the items are moved from rest, in pixels; positive moves them down. */
	private int scrollingOffset;
	/**
	 * Last Y the scroller reported; both fling and snap start from 0, so computeScroll feeds only
	 * the change since then to doScroll.
	 */
	private int lastScrollY;
	/**
	 * Set on touch down and cleared once the wheel rests on an item, so listeners get one start
	 * and one finish per session.
	 */
	private boolean scrolling;

	private final Scroller scroller;
	private final GestureDetector detector;
	private final Paint linePaint = new Paint();
	/** Parent handed to the adapter when it builds item views. */
	private final LinearLayout itemsParent;
	/**
	 * Adapter views by index; onDraw replaces it with only those it drew, and a data change clears
	 * it so stale views are not reused.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemViews.clear();
			// Keeps the index but clamps it into the new count and drops the offset; changing
			// listeners are told if clamping moved it.
			setCurrentItem(currentItem);
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(Math.max(1, context.getResources().getDisplayMetrics().density));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int count = itemsCount();
				// The fling starts at 0 with lastScrollY reset, so its position reads as a
				// distance. Its bounds are the pixels to the last item (negative) and to the first
				// item (positive): item 2 of 5 with 40px rows gives -80 to 80.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0,
						-(count - 1 - currentItem) * itemHeight, currentItem * itemHeight);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Rows are counted from the middle row's top, less the offset: a tap 50px below it
				// with 40px rows and no offset picks currentItem + 1, and floor keeps a tap 10px
				// above it at -1 rather than 0.
				int index = currentItem + (int) Math.floor((e.getY() - centerTop() - scrollingOffset) / itemHeight);
				if (index >= 0 && index < itemsCount()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, index);
					}
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = itemsCount();
		// Keeps the previous index within the new adapter's range without telling the changing
		// listeners, unlike setCurrentItem.
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item (kept within the adapter's range) and tells the changing listeners.
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		// The offset is reset even when the index is unchanged, so a call during a drag puts the
		// rows back at rest.
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int centerTop() {
		// Top of the middle row, where the current item is drawn at rest and between whose edges
		// the two lines are drawn.
		return (getHeight() - itemHeight) / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemWidth = 0;
		itemHeight = 0;
		if (itemsCount() > 0) {
			// Only the current item's view is measured, so its size sets the width and the row
			// height used for every item.
			View v = itemView(currentItem);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			v.measure(unspecified, unspecified);
			itemWidth = v.getMeasuredWidth();
			itemHeight = v.getMeasuredHeight();
		}
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		// Asks for five rows of height, but an exact or at-most height from the layout wins
		// through resolveSize.
		setMeasuredDimension(resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	private View itemView(int index) {
		View v = itemViews.get(index);
		if (v == null) {
			v = adapter.getItem(index, null, itemsParent);
			itemViews.put(index, v);
		}
		return v;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (count > 0 && width > 0) {
			// Half the rows that fit, plus one so rows partly moved in by the offset are drawn
			// too: 200px with 40px rows gives 3, so items current-3 to current+3.
			int half = getHeight() / itemHeight / 2 + 1;
			int first = Math.max(0, currentItem - half), last = Math.min(count - 1, currentItem + half);
			SparseArray<View> shown = new SparseArray<View>();
			for (int i = first; i <= last; i++) {
				View v = itemView(i);
				shown.put(i, v);
				// Each view is measured and laid out at the content width and row height right
				// before it draws.
				v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				v.layout(0, 0, width, itemHeight);
				canvas.save();
				canvas.translate(getPaddingLeft(), centerTop() + (i - currentItem) * itemHeight + scrollingOffset);
				v.draw(canvas);
				canvas.restore();
			}
			// Only the views on screen are kept.
			itemViews = shown;
		}
		float top = centerTop();
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when ignoring the event, so the gesture is not passed on to views
		// beneath.
		if (!isEnabled() || itemsCount() == 0) {
			return true;
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			scroller.forceFinished(true);
			startScrolling();
		}
		detector.onTouchEvent(event);
		// After a fling, justify is left to computeScroll once the fling ends; otherwise the wheel
		// snaps now.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels, stepping the current item each time they pass a whole item
	 * and stopping at the first and last.
	 */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates towards zero: with 40px rows an offset of 95 gives 2 steps
		// back and a 15px remainder, and -95 gives 2 steps forward and -15.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		// Past the first or last item the steps are cut to land on it exactly; the remainder then
		// holds the excess, which the next check drops.
		if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		int offset = scrollingOffset - steps * itemHeight;
		// At the first item the rows may not move further down, and at the last not further up, so
		// the wheel stops hard at either end.
		if (pos == 0 && offset > 0 || pos == count - 1 && offset < 0) {
			offset = 0;
		}
		// setCurrentItem clears scrollingOffset, so the remainder is written back only after it.
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * Scrolls to the nearest item, or reports the end of scrolling when already on one.
	 */
	private void justify() {
		int offset = scrollingOffset;
		// Finishes the move to the neighbouring row once more than half of it has passed: with
		// 40px rows an offset of 25 gives delta 15, 10 gives -10, and -25 gives -15.
		int delta = offset > itemHeight / 2 ? itemHeight - offset
				: offset < -itemHeight / 2 ? -itemHeight - offset : -offset;
		if (delta != 0) {
			lastScrollY = 0;
			// A 300ms snap that computeScroll drives through doScroll, the same way as a fling.
			scroller.startScroll(0, 0, 0, delta, 300);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// A finished fling is followed by a snap, and a finished snap leaves the offset at
			// zero, so that justify reports the end of scrolling.
			if (scroller.isFinished()) {
				justify();
			} else {
				postInvalidate();
			}
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}
}

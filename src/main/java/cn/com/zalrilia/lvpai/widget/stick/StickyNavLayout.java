package cn.com.zalrilia.lvpai.widget.stick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

/**
 * A vertical layout of three parts: a top view, an indicator and the content (a ViewPager). The
 * content is as tall as the layout less the indicator, so the layout itself scrolls the top view
 * away; the indicator then stays just under the header given to setRl_layout, and further drags
 * scroll the content's own scrolling views. Dragging down while those are at their start brings
 * the top view back.
 */
public class StickyNavLayout extends LinearLayout {

	private RelativeLayout header;
	private ImageButton btnGoTop;
	private boolean canScroll = true;
	private int maxScroll;
	private int headerHeight;

	private final OverScroller scroller;
	private final int touchSlop, minFling, maxFling;
	private VelocityTracker velocityTracker;
	private float lastX, lastY;
	private boolean dragging;

	public StickyNavLayout(Context context) {
		this(context, null);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		scroller = new OverScroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	/**
	 * The header lies over the top of this layout: its background fades in as the top view
	 * scrolls away and the indicator sticks under it. btnGoTop shows once the top view is gone
	 * and scrolls back to it.
	 */
	public void setRl_layout(RelativeLayout header, Context context, ImageButton btnGoTop) {
		this.header = header;
		this.btnGoTop = btnGoTop;
		btnGoTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scroller.startScroll(0, getScrollY(), 0, -getScrollY());
				invalidate();
			}
		});
		updateHeader();
		requestLayout();
	}

	public void setIsCanScrolled(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (getChildCount() < 3 || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			return;
		}
		headerHeight = header == null ? 0 : header.getMeasuredHeight();
		View content = getChildAt(getChildCount() - 1);
		content.measure(MeasureSpec.makeMeasureSpec(content.getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - headerHeight - getChildAt(1).getMeasuredHeight()),
						MeasureSpec.EXACTLY));
		maxScroll = Math.max(0, getChildAt(0).getMeasuredHeight() - headerHeight);
		setMeasuredDimension(getMeasuredWidth(), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The header may be measured after this layout; measure again once its height is known.
		if (header != null && header.getHeight() != headerHeight) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
		scrollTo(0, getScrollY());
	}

	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(0, Math.max(0, Math.min(y, maxScroll)));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateHeader();
	}

	private void updateHeader() {
		if (header != null && header.getBackground() != null) {
			header.getBackground().mutate().setAlpha(maxScroll == 0 ? 0 : 255 * getScrollY() / maxScroll);
		}
		if (btnGoTop != null) {
			btnGoTop.setVisibility(maxScroll > 0 && getScrollY() >= maxScroll ? VISIBLE : GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canScroll) {
			return false;
		}
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				dragging = false;
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = y - lastY;
				if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(x - lastX)) {
					boolean topGone = getScrollY() >= maxScroll;
					View content = getChildAt(getChildCount() - 1);
					if (!topGone || dy > 0 && !canScrollUp(content, (int) x + getScrollX() - content.getLeft(),
							(int) y + getScrollY() - content.getTop())) {
						dragging = true;
						lastY = y;
						return true;
					}
				}
				break;
		}
		return false;
	}

	/** Whether a view under the point (in v's coordinates) can still scroll towards its start. */
	private static boolean canScrollUp(View v, int x, int y) {
		if (v.canScrollVertically(-1)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) v;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				int cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
						&& cy < child.getHeight() && canScrollUp(child, cx, cy)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canScroll) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				scroller.forceFinished(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = y - lastY;
				if (!dragging && Math.abs(dy) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					scrollBy(0, (int) -dy);
					lastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					velocityTracker.computeCurrentVelocity(1000, maxFling);
					int vy = (int) velocityTracker.getYVelocity();
					if (Math.abs(vy) > minFling) {
						scroller.fling(0, getScrollY(), 0, -vy, 0, 0, 0, maxScroll);
						invalidate();
					}
				}
				// fall through
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}

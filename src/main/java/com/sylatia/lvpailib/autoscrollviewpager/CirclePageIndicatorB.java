/*
 * Reads the page count from the pager's adapter each time it measures or draws, and redraws on a
 * page selection or a data change. Size and positions come from the dot radius alone: each dot is
 * two radii wide with a two-radius gap, so n dots span 4n-2 radii.
 */
package com.sylatia.lvpailib.autoscrollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.sylatia.lvpailib.viewpagerindicator.PageIndicator;

/**
 * A row of dots, one for each page of the pager, centred; the current page's dot is solid white and
 * the others are half transparent.
 */
public class CirclePageIndicatorB extends View implements PageIndicator {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public CirclePageIndicatorB(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3dp radius, so three dots make a row of 10 radii, 30dp wide and 6dp tall before
		// padding.
		mRadius = 3 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		view.addOnPageChangeListener(this);
		if (view.getAdapter() != null) {
			view.getAdapter().registerDataSetObserver(mObserver);
		}
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Dots are one diameter apart.
		int count = getCount();
		// Zero pages give zero width rather than the -2 radii the formula alone would give.
		int w = (int) Math.ceil(Math.max(0, count * 4 - 2) * mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// The modulo keeps the highlight within the dots even when the pager reports an index of
		// count or more.
		int current = mViewPager.getCurrentItem() % count;
		// Left edge of the row, centring 4n-2 radii inside the padded width; each dot's centre is
		// then one radius plus 4 radii per index from it.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * 4 - 2) * mRadius) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == current ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(left + mRadius + i * 4 * mRadius, cy, mRadius, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

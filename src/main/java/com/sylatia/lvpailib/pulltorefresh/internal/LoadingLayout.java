package com.sylatia.lvpailib.pulltorefresh.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylatia.lvpailib.pulltorefresh.ILoadingLayout;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase.State;

/**
 * Header or footer of a pull-to-refresh view: the loading icon (a spinner while refreshing) beside
 * the label of the current state and the last-updated label.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ImageView mIcon;
	private final ProgressBar mProgress;
	private final TextView mLabel, mSubLabel;
	private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;
	private State mState = State.RESET;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		mIcon = new ImageView(context);
		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.DKGRAY);
		mSubLabel = new TextView(context);
		mSubLabel.setTextColor(Color.GRAY);
		mSubLabel.setTextSize(12);
		mSubLabel.setVisibility(GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		texts.addView(mLabel);
		texts.addView(mSubLabel);
		addView(mIcon);
		addView(mProgress);
		addView(texts);
		mPullLabel = header ? "下拉刷新" : "上拉加载更多";
		mReleaseLabel = header ? "松开立即刷新" : "松开立即加载";
		mRefreshingLabel = header ? "正在刷新..." : "正在加载...";
		setState(State.RESET);
	}

	/** Shows the label and icon of the given state. */
	public void setState(State state) {
		mState = state;
		boolean refreshing = state == State.REFRESHING;
		mProgress.setVisibility(refreshing ? VISIBLE : GONE);
		mIcon.setVisibility(refreshing ? GONE : VISIBLE);
		// The icon turns over once a release would refresh.
		mIcon.setRotation(state == State.RELEASE_TO_REFRESH ? 180 : 0);
		mLabel.setText(refreshing ? mRefreshingLabel : state == State.RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		setState(mState);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		setState(mState);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		setState(mState);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}
}

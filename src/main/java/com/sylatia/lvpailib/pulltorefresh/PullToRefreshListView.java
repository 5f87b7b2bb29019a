package com.sylatia.lvpailib.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/** Pull-to-refresh around a list. The list's first row is a header that the refresh owns, so the adapter's rows start at position 1, as the callers count them. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}
}

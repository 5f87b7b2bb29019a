/*
 * Plain-list counterpart of the expandable fragment, returning a pull-to-refresh list view built
 * on the hosting activity.
 */
package com.sylatia.haoxilib.ui.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.sylatia.haoxilib.ui.pulltorefresh.PullToRefreshListView;

public class PullToRefreshListFragment  extends PullToRefreshBaseListFragment<PullToRefreshListView> {

	@Override
	protected PullToRefreshListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
		// Needs an attached activity, since getActivity() supplies the context.
		return new PullToRefreshListView(getActivity());
	}

}

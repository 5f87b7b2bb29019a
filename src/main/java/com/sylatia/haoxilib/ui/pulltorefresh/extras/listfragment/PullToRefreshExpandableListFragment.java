/*
 * Supplies the content view for the generic pull-to-refresh list fragment: an expandable
 * pull-to-refresh list built on the hosting activity.
 */
package com.sylatia.haoxilib.ui.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.sylatia.haoxilib.ui.pulltorefresh.PullToRefreshExpandableListView;

public class PullToRefreshExpandableListFragment extends PullToRefreshBaseListFragment<PullToRefreshExpandableListView> {

	@Override
	protected PullToRefreshExpandableListView onCreatePullToRefreshListView(LayoutInflater inflater,
			Bundle savedInstanceState) {
		// The inflater and saved state go unused; the activity is the view's only input.
		return new PullToRefreshExpandableListView(getActivity());
	}

}

package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

/**
 * Pull-to-refresh around a StaggeredGridView; a pull may begin when the grid is at its top or bottom.
 */
public class PullToRefreshStaggeredGridView extends PullToRefreshBase<StaggeredGridView> {

    public PullToRefreshStaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected StaggeredGridView createRefreshableView(Context context, AttributeSet attrs) {
        return new StaggeredGridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().isAtTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return getRefreshableView().isAtBottom();
    }
}

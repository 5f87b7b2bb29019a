package cn.com.zalrilia.lvpai.util;

import android.content.Context;
import android.util.AttributeSet;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;

import cn.com.zalrilia.lvpai.widget.MScrollView;

/**
 * Pull-to-refresh around an MScrollView, whose scroll listener stays reachable through
 * getRefreshableView(); children declared inside it in a layout become the scroll view's content.
 */
public class MPullScrollView extends PullToRefreshBase<MScrollView> {

    public MPullScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected MScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new MScrollView(context, attrs);
    }
}

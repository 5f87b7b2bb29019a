/*
 * Provides a base screen for a titled, pull-to-refresh paged list. It uses a shared layout with a
 * header (title, back button, right button) and a PullToRefreshListView, and hands setup and
 * loading to subclass hooks. Subclasses set the adapter and pull mode in initViewSet, which runs
 * before the list is built, and load the page named by pageIndex in initData. A pull from the top
 * resets pageIndex to 1 and a pull from the bottom advances it; initData runs after either, and
 * the subclass calls onRefreshComplete when loading ends. Header and item clicks go to optional
 * listeners, and back falls back to finish().
 */
package cn.com.zalrilia.lvpai.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.interfaces.OnItemClickListener;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshListView;

public abstract class BaseListActivity extends MBaseActivity {
    /**
     * Values for setPullMode, which initListView maps to PullToRefreshBase.Mode. pullMode starts
     * at 0, so without a call the list refreshes from both ends.
     */
    protected static final int PULL_BOTH = 0;
    protected static final int PULL_FROM_START = 1;
    protected static final int PULL_FROM_END = 2;

    /**
     * 当前页码及每页条数
     */
    protected int pageIndex = 1;
    /**
     * pageIndex is the only paging state the refresh listener changes before it calls initData.
     * pageSize is never changed in this class.
     */
    protected int pageSize = 10;

    /**
     * 头部
     */
    private TextView title;

    private Button btnBack;

    private Button btnRight;

    private PullToRefreshListView mListView;

    private BaseAdapter mAdapter;

    private OnItemClickListener onItemClickListener;
    private OnBackClickListener onBackClickListener;
    private OnRightClickListener onRightClickListener;

    /**
     * Read only in initListView during onCreate, so setPullMode takes effect only if it is called
     * from initViewSet or earlier.
     */
    private int pullMode;

    protected Context mContext;

    /**
     * Replaces the default back action; with none set, the back button finishes the activity.
     */
    public interface OnBackClickListener {
        public void onClick(View view);
    }

    /**
     * Handler for the header's right button; with none set, taps do nothing.
     */
    public interface OnRightClickListener {
        public void onClick(View view);
    }

    /**
     * mAdapter is handed to the list only once, in initListView, so this must be called from
     * initViewSet; a later call never reaches the list.
     */
    public void setmAdapter(BaseAdapter mAdapter) {
        this.mAdapter = mAdapter;
    }

    /**
     * 设置刷新方式，分别为PULL_BOTH、PULL_FROM_START、PULL_FROM_END
     */
    public void setPullMode(int i) {
        pullMode = i;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置头部标题
     */
    public void setTitleText(String titleText) {
        // title is looked up in onCreate just before initViewSet, so this can be called from
        // initViewSet onward.
        title.setText(titleText);
    }

    /**
     * 设置头部右边按钮的文字及可见性
     */
    public void setBtnRightText(String btnRightText, int view) {
        btnRight.setText(btnRightText);
        // view is a visibility constant such as View.VISIBLE or View.GONE, passed straight to the
        // button.
        btnRight.setVisibility(view);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate (MBaseActivity) already calls initView, addEvent and initData once,
        // before this layout is set and before the header and list fields below are assigned. They
        // are called again at the end of this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_list_with_head);
        mContext = this;
        ActivityManager.getInstance().addActivity(this);
        myProgressDialog = new MyProgressDialog(this);
        title = (MyTextView) findViewById(R.id.title);
        btnBack = (Button) findViewById(R.id.back);
        btnRight = (Button) findViewById(R.id.btnRight);
        // Order matters: initViewSet runs before initListView so that the adapter and pull mode it
        // sets are used when the list is built, and initData runs last, after all listeners are
        // attached.
        initViewSet();
        initHeader();
        initListView();
        initView();
        addEvent();
        initData();
    }

    /**
     * 初始化头部
     */
    private void initHeader() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onBackClickListener == null) {
                    finish();
                } else {
                    onBackClickListener.onClick(view);
                }
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (onRightClickListener != null) {
                    onRightClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.mListView);
        mListView.setAdapter(mAdapter);
        PullToRefreshBase.Mode mode = null;
        // Example: setPullMode(PULL_FROM_END) yields Mode.PULL_FROM_END, so only a pull at the
        // bottom fires onRefresh and advances pageIndex.
        if (pullMode == PULL_BOTH)
            mode = PullToRefreshBase.Mode.BOTH;
        else if (pullMode == PULL_FROM_START)
            mode = PullToRefreshBase.Mode.PULL_FROM_START;
        else if (pullMode == PULL_FROM_END) {
            mode = PullToRefreshBase.Mode.PULL_FROM_END;
        }
        mListView.setMode(mode);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // isHeaderShown separates a top pull from a bottom pull: the top reloads from page
                // 1 and the bottom asks for the next page. Example: after two bottom pulls
                // pageIndex is 3, and a top pull sets it back to 1.
                if (refreshView.isHeaderShown()) {
                    pageIndex = 1;
                    initData();
                } else {
                    pageIndex++;
                    initData();
                }
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The timestamp is taken on every scroll callback, so the last-time label shows
                // the time of the latest scroll, not of the latest finished load.
                String updateTime = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        131584);

                // When the first row is visible the indicator shows refresh texts; anywhere else
                // it shows load-more texts.
                if (firstVisibleItem == 0) {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.refreshing));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltorefresh));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(
                            getResources().getString(R.string.releasetorefersh));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastrefreshtime) + updateTime);
                } else {
                    mListView.getLoadingLayoutProxy().setRefreshingLabel(getResources().getString(R.string.loading));
                    mListView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.pulltoloading));
                    mListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            getResources().getString(R.string.lastloadingtime) + updateTime);
                }

            }

        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the click unchanged to the project's own listener; with none set,
                // clicks are ignored.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

    }

    /**
     * Subclasses call this once loading for a pull has finished, so the list's pull indicator is
     * reset.
     */
    protected void onRefreshComplete() {
        mListView.onRefreshComplete();
    }

    /**
     * Runs after the header views are found and before the list is built, which makes it the place
     * for setmAdapter, setPullMode and the header setters.
     */
    public abstract void initViewSet();

    public abstract void initView();

    /**
     * Called at the end of onCreate and from each pull; on a pull, pageIndex is already set to the
     * requested page.
     */
    public abstract void initData();

    public abstract void addEvent();

}

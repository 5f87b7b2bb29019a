/*
 * Hosts the home screen through the base activity's hooks, which supply the layout, the fragment
 * container id and the initView, addEvent and initData steps. initView copies the screen metrics
 * into the application singleton, registers the fragment classes and builds a four-tab bar whose
 * clicks highlight a tab and show the fragment at that index. initData adds a MainFragment. The
 * back key goes through a double-click helper, and two slide animations set the tab bar's
 * visibility when they end.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.fragment.MainFragment;
import cn.com.zalrilia.lvpai.util.DoubleClickExitHelper;

import com.sylatia.haoxilib.utils.ScreenUtil;

/**
 * 主界面
 */
public class HomeActivity extends BaseFragmentActivity {


    @BindView(R.id.v_line)
    TextView v_line;

    @BindView(R.id.ll_tabs)
    LinearLayout ll_tabs;
    private TabUtils tabUtils;
    /**
     * Holds one entry per tab in the bar built in initView; only index 0 has a class, and entries
     * 1 to 3 are null.
     */
    private Class[] fragments = {MainFragment.class, null,null,null};
    private DoubleClickExitHelper mDoubleClickExit;

    private int clickedTabIndex;
    private int[] tabsTitle;
    private Animation animBottomIn,animBottomOut;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.realtabcontent;
    }


    @Override
    public void initView() {
        // This must run before ll_tabs is used below, because binding is what assigns it.
        ButterKnife.bind(this);
        DisplayMetrics localDisplayMetrics = ScreenUtil.getScreenSize(this);
        MyApplication.getInstance().screenWidth = localDisplayMetrics.widthPixels;//设置屏幕宽
        MyApplication.getInstance().screenHeight = localDisplayMetrics.heightPixels;//设置屏幕高
        MyApplication.getInstance().density = localDisplayMetrics.density;//设置density
        setFragments(fragments);
        tabUtils = new TabUtils(HomeActivity.this, ll_tabs);
        // Titles line up with the four icons by index; the first three tabs all use R.string.main.
        tabsTitle = new int[]{R.string.main, R.string.main,R.string.main,R.string.me};
        tabUtils.initTabs(new int[]{R.drawable.tab_main, R.drawable.tab_category,R.drawable.tab_shop,R.drawable.tab_mine}, tabsTitle, new TabUtils.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(int position) {
                clickedTabIndex = position;
                tabUtils.setTabView(clickedTabIndex);
                showTargetFragment(clickedTabIndex);
            }
        });
        // Marks tab 0 as selected without going through the click listener, so clickedTabIndex
        // keeps its default 0 and no fragment switch is requested.
        tabUtils.setTabView(0);
        initTabAnim();
    }

    @Override
    public void addEvent() {
        mDoubleClickExit = new DoubleClickExitHelper(this);
    }

    @Override
    public void initData() {
        addFragment(new MainFragment());
    }

    private void initTabAnim(){
        // The listeners below change ll_tabs' visibility only when an animation ends, so the bar
        // keeps its earlier visibility while the motion runs.
        animBottomIn = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
        animBottomOut = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
        animBottomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_tabs.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animBottomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ll_tabs.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the newest extras, not
        // those that first created the activity.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper's return value decides whether the back press is consumed; mDoubleClickExit
        // is created in addEvent, which must have run before any key arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return mDoubleClickExit.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}

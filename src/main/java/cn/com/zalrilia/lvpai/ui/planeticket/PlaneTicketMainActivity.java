/*
 * Hosts the flight section as three tabs: search, orders and passengers. initView binds the views,
 * hands the fragment classes to the base class and builds the tab strip with TabUtils; a tab click
 * then swaps the header and the shown fragment by index. The order and passenger tabs first send a
 * user who is not logged in to LoginActivity, and the passenger tab opens its own activity instead
 * of a fragment. Activity results with RESULT_OK are passed on to the fragment currently shown.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Intent;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListFragment;
import cn.com.zalrilia.lvpai.ui.planeticket.passenger.PassengerListManageActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.planefragment.PlaneOrderFragment;
import cn.com.zalrilia.lvpai.ui.planeticket.planefragment.PlaneTicketSearchFragment;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

/**
 * 国内机票页面主界面
 */
public class PlaneTicketMainActivity extends BaseFragmentActivity {
    private static final int TAB_SEARCH_INDEX = 0;//查询tab
    private static final int TAB_ORDER_INDEX = 1;//订单tab
    private static final int TAB_PASSENGER_INDEX = 2;//乘机人tab

    @BindView(R.id.ll_tabs)
    LinearLayout ll_tabs;

    private TabUtils tabUtils;//切换tab 工具类
    /**
     * Only ever set to the search or order index, because the passenger tab opens an activity and
     * leaves it unchanged.
     */
    private int clickedTabIndex;//被点击 tab 下角标
    private int[] tabsTitle;//tab的标题

    @Override
    protected int getContentViewId() {
        return R.layout.activity_plane_ticket_main;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.content_frame;
    }

    /**
     * The order must match the TAB_*_INDEX constants, since showTargetFragment is given the tab
     * index.
     */
    private Class[] fragments = new Class[]{
            PlaneTicketSearchFragment.class,
            PlaneOrderFragment.class,
            PassengerListFragment.class};

    @Override
    public void initView() {
        // Has to run before TabUtils is built, because it fills ll_tabs.
        ButterKnife.bind(this);
        //获取tab标题资源数组
        tabsTitle = new int[]{R.string.tab_search, R.string.tab_order, R.string.tab_passenger};
        //初始化界面 标题
        initHeader(this, tabsTitle[TAB_SEARCH_INDEX]);
        //设置切换的fragment
        setFragments(fragments);
        //创建tab切换工具类对象
        tabUtils = new TabUtils(this, ll_tabs);
        //初始化tab
        tabUtils.initTabs(new int[]{
                        R.drawable.tab_plane_search,
                        R.drawable.tab_plane_order,
                        R.drawable.tab_plane_passenger},
                tabsTitle, new TabUtils.OnTabItemClickListener() {
                    @Override
                    public void onTabItemClick(int position) {
                        if (position == TAB_ORDER_INDEX
                                || position == TAB_PASSENGER_INDEX) {
                            UserInfoResult userInfoResult = UserInfoUtils.getLoginInfo(PlaneTicketMainActivity.this);
                            // A missing login, an empty user id or the id "0" all count as logged
                            // out; the shown tab then stays as it was.
                            if (userInfoResult == null || StringUtils.isEmpty(userInfoResult.getUserid()) || userInfoResult.getUserid().equals("0")) {
                                UIHelper.startActivity(PlaneTicketMainActivity.this, LoginActivity.class);
                                return;
                            }
                        }
                        if (position == TAB_PASSENGER_INDEX) {
                            UIHelper.startActivity(PlaneTicketMainActivity.this, PassengerListManageActivity.class);
                        } else {
                            clickedTabIndex = position;
                            if (clickedTabIndex == TAB_ORDER_INDEX) {
                                // The order tab's header uses tab_order_list rather than its tab
                                // title.
                                initHeader(PlaneTicketMainActivity.this, getResources().getString(R.string.tab_order_list));
                            } else {
                                initHeader(PlaneTicketMainActivity.this, tabsTitle[clickedTabIndex]);
                            }
                            tabUtils.setTabView(clickedTabIndex);
                            showTargetFragment(clickedTabIndex);
                        }
                    }
                });
        //对showed tab进行显示处理
        tabUtils.setTabView(TAB_SEARCH_INDEX);
    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {
        //加载第一个fragment 实现数据加载
        addFragment(new PlaneTicketSearchFragment());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code are not forwarded; the fragment found by the inherited tag
        // receives the rest.
        if (resultCode == RESULT_OK) {
            //当前显示的fragment
            getCurrentFragment(tag).onActivityResult(requestCode, resultCode, data);
        }
    }

}

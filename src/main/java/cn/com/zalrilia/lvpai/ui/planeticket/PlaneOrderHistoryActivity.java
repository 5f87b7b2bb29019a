/*
 * Shows the history of one ticket order: it reads the order ID and number from the Intent, titles
 * the header with the number, hides the tab row of the layout, and adds PlaneOrderHistoryFragment,
 * built from the order ID, into content_frame.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.view.View;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.ui.planeticket.planefragment.PlaneOrderHistoryFragment;

public class PlaneOrderHistoryActivity extends BaseFragmentActivity {
    private String ticketOrderID;
    private String orderNo;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_plane_ticket_main;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.content_frame;
    }

    @Override
    public void initView() {

        ticketOrderID = getIntent().getStringExtra("ticketOrderID");
        orderNo = getIntent().getStringExtra("orderNo");
        // A missing "orderNo" extra makes the title read "订单号null" through string concatenation.
        initHeader(PlaneOrderHistoryActivity.this, "订单号" + orderNo);
        // The tab row is hidden because only one fragment is shown here.
        findViewById(R.id.ll_tabs).setVisibility(View.GONE);
    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {
        addFragment(PlaneOrderHistoryFragment.newInstance(ticketOrderID));

    }
}

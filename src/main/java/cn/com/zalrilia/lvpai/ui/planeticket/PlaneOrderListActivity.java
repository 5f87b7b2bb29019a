/*
 * Only sets the plane ticket order list layout; the event, data and post-request hooks do nothing.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.MBaseActivity;

public class PlaneOrderListActivity extends MBaseActivity {
    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_order_list);
    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void doOnPostExecute() {

    }
}

/*
 * Shows the flight screen with its layout and header title only; addEvent and initData are empty.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;

/**
 * 描述 : 机票 - 航班
 */
public class PlaneFlightActivity extends AppBaseActivity {
    @Override
    public void initView() {
        setContentView(R.layout.activity_plane_flight);
        initHeader(PlaneFlightActivity.this, R.string.title_plane_flight);
    }

    @Override
    public void addEvent() {

    }

    @Override
    public void initData() {

    }
}

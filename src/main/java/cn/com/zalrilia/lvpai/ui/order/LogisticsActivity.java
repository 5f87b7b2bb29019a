/*
 * Shows the shipping tracking for one order item: it takes the order item id from the launching
 * intent, asks the server through requestData for route orderdetail/QueryKuaidi, then puts the
 * tracking number into the top text view and the list of tracking entries into the list adapter.
 */
package cn.com.zalrilia.lvpai.ui.order;

import android.view.View;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.LogisticsAdapter;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
* 物流信息
*/
public class LogisticsActivity extends AppBaseActivity {
	private String orderid;
	private LogisticsAdapter adapter;
	private MyTextView tvNumber;

	@Override
	public void initView() {
		setContentView(R.layout.logistics);
		initHeader(this, "物流信息");
		// 1.接收数据
		orderid = this.getIntent().getStringExtra("orderid");
		// 2.查找控件
		tvNumber = (MyTextView) findViewById(R.id.number);
		ListView listView = (ListView) findViewById(R.id.infolist);
		adapter = new LogisticsAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void addEvent() {
	}

	@Override
	public void initData() {
		// 1.加载实体数据
		Map<String, Object> map = new HashMap<String, Object>();// 接口传参参数
		// 2.根据实体数据参数,拼装成参数对象(map)
		map.put("r", "orderdetail/QueryKuaidi");
		map.put("orderdetailid", orderid);
		// 3.调用Datarequest
		requestData(map, new OnRequestListener() {
			@Override
			public void onSuccess(Map<String, Object> mapReturn) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) mapReturn.get("results");
				tvNumber.setText("物流单号："+map.get("nu"));
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> listData = (List<Map<String, Object>>) map.get("data");
				adapter.setData(listData);
			}

			@Override
			public void onFail(Map<String, Object> mapReturn) {
			}

			@Override
			public void onCompleted() {
				// Hides the progress indicator once the request has finished.
				dismissProgress();
			}
		}, true, 1);
	}

	public void onBack(View v) {
		finish();
	}

}

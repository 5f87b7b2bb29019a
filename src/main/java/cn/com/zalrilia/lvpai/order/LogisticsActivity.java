/*
 * Shows shipment tracking for one order item. On creation an AsyncTask requests
 * orderdetail/QueryKuaidi with the orderid extra, showing the progress dialog while it runs. On
 * success it displays results.nu as the tracking number and gives the results.data list to the
 * adapter; otherwise it shows errorStr. onDestroy cancels the task and closes the dialog.
 */
package cn.com.zalrilia.lvpai.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 物流详情
 */
public class LogisticsActivity extends BaseActivity{
	
	private AsyncTask<String, String, Map<String, Object>> task;
	private String orderid;
	private MyTextView tvNumber;
	private ListView listView;
	/**
	 * Holds the list of tracking entries shown in infolist; it is filled once, by onPostExecute.
	 */
	private LogisticsAdapter adapter;
	
	private MyProgressDialog dg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		
		orderid = this.getIntent().getStringExtra("orderid");
		
		initView();
		initData();
	}
	
	private void initView(){
		tvNumber = (MyTextView)findViewById(R.id.number);
		listView = (ListView)findViewById(R.id.infolist);
		adapter = new LogisticsAdapter(this);
		listView.setAdapter(adapter);
	}
	
	private void initData(){
		task = new AsyncTask<String, String, Map<String, Object>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("r", "orderdetail/QueryKuaidi");
				m.put("orderdetailid", orderid);
				try {
					return JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, m, null);
				} catch (Exception e) {
					// Turning the exception into a map lets onPostExecute handle network and
					// server errors the same way, through errorCode and errorStr.
					return ErrorToastUtils.errorString2map(e.getMessage());
				}
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// errorCode is compared as a string, so integer 0 and "0" both mean success.
				if ("0".equals("" + result.get("errorCode"))) {
					Map<String, Object> results = (Map<String, Object>) result
							.get("results");
					tvNumber.setText("物流单号：" + results.get("nu"));
					// Each entry of data is one tracking record map, passed unchanged to the
					// adapter.
					List<Map<String, Object>> list = (List<Map<String, Object>>) results.get("data");
					adapter.setData(list);
					
				}else{
					showToast(""+ result.get("errorStr"));
				}
			}
			
		};
		task.execute("");
	}
	
	public void onBack(View v){
		finish();
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the views are
			// not touched after the activity is gone.
			task.cancel(true);
		}
		// Dismissing a dialog that is still showing keeps its window from outliving the activity.
		if (dg != null && dg.isShowing()) {
			dg.dismiss();
		}
		super.onDestroy();
	}

}

/*
 * Detail screen for one photo base, identified by the "baseid" intent extra. A background request
 * for route "photobase/detail" fills the title, auto-scrolling photo pager, description, phone and
 * address, and a progress dialog stays up until the result arrives. The photograph and series rows
 * open list screens with the same id as "photobaseid". The phone and address rows get click
 * listeners only after a successful load, because their handlers read the loaded data.
 */
package cn.com.zalrilia.lvpai.base;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.adapter.ImagePagerAdapter;
import cn.com.zalrilia.lvpai.ui.commonactivity.MapDetailActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotosShowActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Created and executed once, from initData.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	private String baseid;
	private MyProgressDialog dg;
	private AutoScrollViewPager viewPager;
	private MyTextView tvTitle;
	private MyTextView tvContent;
	private MyTextView tvTel;
	private MyTextView tvAddress;
	private ImagePagerAdapter adapter;
	/**
	 * Null until a successful response arrives; the tel and address cases in onClick read it,
	 * which is why their listeners are attached in onPostExecute.
	 */
	private Map<String, Object> dataMap;
	private LinearLayout telLayout;
	private LinearLayout addressLayout;
	private LinearLayout photograph;
	private LinearLayout serieses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_detail);
		MyApplication.getInstance().addActivity(this);
		// Sent unchanged as the request's "id", so a missing extra is sent as null.
		baseid = getIntent().getStringExtra("baseid");
		dg = new MyProgressDialog(this);
		initView();
		initData();
	}

	private void initView() {
		tvTitle = (MyTextView) findViewById(R.id.title);
		tvContent = (MyTextView) findViewById(R.id.content);
		tvTel = (MyTextView) findViewById(R.id.tel);
		tvAddress = (MyTextView) findViewById(R.id.address);
		telLayout = (LinearLayout) findViewById(R.id.tel_layout);
		addressLayout = (LinearLayout) findViewById(R.id.address_layout);

		photograph = (LinearLayout) findViewById(R.id.photograph);
		photograph.setOnClickListener(this);
		serieses = (LinearLayout) findViewById(R.id.serieses);
		serieses.setOnClickListener(this);
		viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		adapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(adapter);
		// The pager advances every 2000 ms.
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();
	}

	private void initData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> obj = new HashMap<String, Object>();
				Map<String, Object> resultMap = null;
				obj.put("r", "photobase/detail");
				obj.put("id", baseid);
				try {
					resultMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, obj, null);
				} catch (Exception e) {
					resultMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return resultMap;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				// Prefixing "" turns any value, null included, into a string; for example an
				// Integer 0 becomes "0", the only code treated as success.
				String errorcode = "" + result.get("errorCode");
				if ("0".equals(errorcode)) {

					dataMap = (Map<String, Object>) result
							.get("results");
					tvTitle.setText("" + dataMap.get("storename"));
					// Cast unchecked to List<String>; if the JSON has a different shape, the
					// adapter is handed the wrong type.
					List<String> photos = (List<String>) dataMap.get("photosLocal");
					adapter.setData(photos);
					tvContent.setText("" + dataMap.get("content"));
					// The label prefix is for display only; the dial intent uses the raw
					// contactCell value.
					tvTel.setText("电话：" + dataMap.get("contactCell"));
					tvAddress.setText("" + dataMap.get("address"));
					telLayout.setOnClickListener(BaseDetailActivity.this);
					addressLayout.setOnClickListener(BaseDetailActivity.this);
				} else
					showToast("" + result.get("errorStr"));
			}

		};
		task.execute("");
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photograph:
			Intent pIntent = new Intent(BaseDetailActivity.this,
					PhotosShowActivity.class);
			pIntent.putExtra("photobaseid", baseid);
			startActivity(pIntent);
			break;
		case R.id.serieses:
			Intent sIntent = new Intent(BaseDetailActivity.this,
					SeriesListActivity.class);
			sIntent.putExtra("photobaseid", baseid);
			startActivity(sIntent);
			break;
		case R.id.tel_layout:
			// ACTION_DIAL opens the dialer with the number filled in and does not place the call
			// itself.
			Intent intent = new Intent("android.intent.action.DIAL", Uri
					.parse("tel:" + dataMap.get("contactCell")));
			startActivity(intent);
			break;
		case R.id.address_layout:
			// Coordinates are passed as strings under "lat" and "log"; a missing field arrives as
			// the text "null".
			Intent mapIntent = new Intent(this,MapDetailActivity.class);
			mapIntent.putExtra("lat", "" + dataMap.get("latBaidu"));
			mapIntent.putExtra("log", "" + dataMap.get("lngBaidu"));
			mapIntent.putExtra("title", "" + dataMap.get("storename"));
			startActivity(mapIntent);
			break;
		default:
			break;
		}
	}
}

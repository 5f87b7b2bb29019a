/*
 * Shows the details of one item whose id comes from the launching intent. It first asks for a
 * location fix, and either the first non-null fix or a 12-second timeout starts the item/detail
 * request; the coordinates are sent only if a fix arrived. When the request succeeds, the reply
 * fills the image pager, the text views, the photo list and the HTML description. Only then does
 * it register the click and tab listeners. Adding to the cart and buying both need a logged-in
 * user; otherwise LoginActivity opens for a result, and onActivityResult resumes the action whose
 * button started it. The shared fields aMapLocation, dataMap and isTop link these steps.
 */
package cn.com.zalrilia.lvpai.series;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.activity.BaseActivity;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.ListViewUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.countmanager.LoginActivity;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.customview.ScrollViewContainer;
import cn.com.zalrilia.lvpai.customview.TestWebView;
import cn.com.zalrilia.lvpai.map.MapDetailActivity;
import cn.com.zalrilia.lvpai.order.OrderActivity;
import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementing Runnable lets the activity itself be the location timeout that is posted to
 * handler. The click and radio listeners are registered only after a successful detail load.
 */
public class SeriesDetailActivity extends BaseActivity implements
		AMapLocationListener, Runnable, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private AutoScrollViewPager viewPager;
	private RelativeLayout topLayout;
	private ImagePagerAdapter adapter;
	private ImageButton btnBack;
	private MyTextView title;
	private ImageButton btnShare;
	private RadioGroup group;
	/**
	 * A container of pages whose scroll listener reports the current page index; index 0 is
	 * treated as the first page.
	 */
	private ScrollViewContainer scrollViewContainer;
	private RadioButton btndetail;
	private RadioButton btnattribute;
	private RadioButton btnphoto;
	private LinearLayout detail;
	private LinearLayout attribute;
	private LinearLayout photo;

	/**
	 * One progress dialog shared by the location step, the detail load, the cart add and the buy.
	 * Each step shows it and dismisses it.
	 */
	private ProgressDialog dg;

	/**
	 * Read from the intent extra "id" and sent as the item id of the item/detail request.
	 */
	private String id;
	private MyTextView tvname;
	private MyTextView tvprice;
	private MyTextView tvpriceOriginal;
	private MyTextView tvsellcount;
	private MyTextView tvarea;
	private MyTextView tvstorename;
	private RelativeLayout addressLayout;
	private MyTextView tvaddress;
	private MyTextView tvdistance;
	private MyTextView tvpriceoriginal;
	private MyTextView tvscene;
	private MyTextView tvstyles;
	private MyTextView tvclothing;
	private MyTextView tvphototype;
	private MyTextView tvareamain;
	private MyTextView tvareasecond;
	private MyTextView tvPicDetail;
	private ListView lvphotosize;
	private PhotosAdapter photoAdapter;
	private TestWebView wvdescriptions;
	private Button btnshop;
	private Button btnbuy;

	/**
	 * Holds the "results" map of a successful detail reply and stays null until then. doShopping
	 * and doBuy return early while it is null, and onClick reads it.
	 */
	private Map<String, Object> dataMap;
	/**
	 * The request codes for LoginActivity; onActivityResult uses them to tell whether a login came
	 * from buying or from shopping.
	 */
	private final int LOGIN = 1;
	private final int LOGIN_SHOPPING = 2;

	/**
	 * Set by getLocation and set back to null by stopLocation, so a later stopLocation call skips
	 * the removal.
	 */
	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation; // 定位如果有结果,保存此处
	/**
	 * Created on the main thread, so the timeout in run executes there as well.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_detail);
		MyApplication.getInstance().addActivity(this);

		dg = new ProgressDialog(this);

		id = getIntent().getStringExtra("id");
		// A missing id closes the screen, since the detail request needs it.
		if (id == null) {
			finish();
		}

		initView();
		// The detail load is not started here; it starts only from onLocationChanged(AMapLocation)
		// or from run.
		getLocation();
	}

	private void initView() {
		topLayout = (RelativeLayout) findViewById(R.id.top);
		// The header starts fully transparent over the pager, and the container listener below
		// switches it between 0 and 255.
		topLayout.getBackground().setAlpha(0);
		viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
		adapter = new ImagePagerAdapter(this);
		viewPager.setAdapter(adapter);

		adapter.setInfiniteLoop(true);
		// Images advance every 2000 ms, and the infinite-loop setting lets the pager wrap from the
		// last image back to the first.
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();

		btnBack = (ImageButton) findViewById(R.id.back);
		title = (MyTextView) findViewById(R.id.title);
		btnShare = (ImageButton) findViewById(R.id.share);

		group = (RadioGroup) findViewById(R.id.group);
		scrollViewContainer = (ScrollViewContainer) findViewById(R.id.scrollViewContainer);
		// Any page index other than 0 makes the header opaque, so the title stays readable over
		// the lower page.
		scrollViewContainer
				.setOnScroolChangeListener(new ScrollViewContainer.ScrollInterface() {
					@Override
					public void onSChanged(int mCurrentViewIndex) {
						// 上下滑动监听
						if (mCurrentViewIndex == 0) {
							topLayout.getBackground().setAlpha(0);
						} else {
							topLayout.getBackground().setAlpha(255);
						}
					}
				});

		btndetail = (RadioButton) findViewById(R.id.btn_detail);
		btndetail.setTypeface(MyApplication.getInstanceTypeface());
		btnattribute = (RadioButton) findViewById(R.id.btn_attribute);
		btnattribute.setTypeface(MyApplication.getInstanceTypeface());
		btnphoto = (RadioButton) findViewById(R.id.btn_photo);
		btnphoto.setTypeface(MyApplication.getInstanceTypeface());

		detail = (LinearLayout) findViewById(R.id.detail);
		attribute = (LinearLayout) findViewById(R.id.attribute);
		photo = (LinearLayout) findViewById(R.id.photo);
		tvname = (MyTextView) findViewById(R.id.name);
		tvprice = (MyTextView) findViewById(R.id.price);
		tvpriceOriginal = (MyTextView) findViewById(R.id.priceOriginal);
		tvsellcount = (MyTextView) findViewById(R.id.sellcount);
		tvarea = (MyTextView) findViewById(R.id.area);
		tvstorename = (MyTextView) findViewById(R.id.store_name);
		addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
		tvaddress = (MyTextView) findViewById(R.id.address);
		tvdistance = (MyTextView) findViewById(R.id.distance);
		tvpriceoriginal = (MyTextView) findViewById(R.id.price_original);
		tvscene = (MyTextView) findViewById(R.id.scene);
		tvstyles = (MyTextView) findViewById(R.id.styles);
		tvclothing = (MyTextView) findViewById(R.id.clothing);
		tvphototype = (MyTextView) findViewById(R.id.photo_type);
		tvareamain = (MyTextView) findViewById(R.id.area_main);
		tvareasecond = (MyTextView) findViewById(R.id.areasecond);
		tvPicDetail = (MyTextView) findViewById(R.id.pic_detail);
		lvphotosize = (ListView) findViewById(R.id.photosize);
		// The adapter stays empty until a detail reply with base info supplies the photo list.
		photoAdapter = new PhotosAdapter(this);
		lvphotosize.setAdapter(photoAdapter);
		
		wvdescriptions = (TestWebView) findViewById(R.id.descriptions);

		btnshop = (Button) findViewById(R.id.shopping);
		btnshop.setTypeface(MyApplication.getInstanceTypeface());
		btnbuy = (Button) findViewById(R.id.buy);
		btnbuy.setTypeface(MyApplication.getInstanceTypeface());
	}
	
	private void getLocation() {
		dg.setMessage("定位中……");
		dg.show();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// lbs或GPS均可，后两个参数为定位周期与到上一次定位点的最小距离(米)
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10f, this);
		
		handler.postDelayed(this, 12000);// 设置超过12秒还没有定位到就停止定位
	}

	/**
	 * Shared by initData, doShopping and doBuy; each call replaces the reference with a new task.
	 */
	AsyncTask<String, String, Map<String, Object>> task;

	private void initData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clears the location message that getLocation left on the shared dialog.
				dg.setMessage("");
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {

				Map<String, Object> jsonPostMap = new HashMap<String, Object>();
				jsonPostMap.put("r", "item/detail");
				jsonPostMap.put("id", id);
				// Coordinates are added only when a fix arrived before the timeout; after a
				// timeout the request goes without them.
				if (aMapLocation != null) {
					jsonPostMap.put("latbaiduhere", aMapLocation.getLatitude());
					jsonPostMap.put("lngbaiduhere", aMapLocation.getLongitude());
				}

				Map<String, Object> sMap;
				try {
					sMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, jsonPostMap,
							null);
				} catch (Exception e) {
					// Turns the exception message into a result map, so a failed request still
					// hands onPostExecute a map instead of throwing on the background thread.
					sMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return sMap;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				// Prefixing "" turns any value into text: an Integer 0 becomes "0" and matches,
				// while a missing key gives "null" and goes to the toast branch.
				String errorCode = "" + result.get("errorCode");
				if ("0".equals(errorCode)) {
					// Stored in the field so that onClick and the cart and buy tasks can read it
					// later.
					dataMap = (Map<String, Object>) result.get("results");

					if (dataMap != null) {
						List<String> urls = (List<String>) dataMap
								.get("photosLocal");
						// The photosLocal URLs feed the auto-scrolling pager.
						adapter.setData(urls);
						
						title.setText("" + dataMap.get("itemName"));
						tvname.setText("" + dataMap.get("itemName"));
						tvprice.setText("￥" + dataMap.get("price"));
						tvpriceOriginal
								.setText("￥" + dataMap.get("priceOriginal"));
						// setFlags replaces every paint flag with strike-through only, so
						// anti-aliasing has to be switched back on in the next line.
						tvpriceOriginal.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);// 中间线
						tvpriceOriginal.getPaint().setAntiAlias(true);// 抗锯齿
						tvprice.setTypeface(Typeface.DEFAULT);
						tvsellcount.setText(dataMap.get("sellCount") + "人已付款");
						tvpriceoriginal.setText("原价(元)："
								+ dataMap.get("priceOriginal"));
						// The null checks show an empty value after the label instead of the text
						// "null".
						tvscene.setText("拍摄场景数："
								+ (dataMap.get("sceneLocal") == null ? ""
										: dataMap.get("sceneLocal")));
						tvstyles.setText("拍摄风格："
								+ (dataMap.get("photoStyles") == null ? ""
										: dataMap.get("photoStyles")));
						tvclothing.setText("提供服装数："
								+ (dataMap.get("clothingLocal") == null ? ""
										: dataMap.get("clothingLocal")));
						tvphototype.setText("拍摄场景："
								+ (dataMap.get("photoType") == null ? ""
										: dataMap.get("photoType")));
						tvPicDetail.setText("" + dataMap.get("photoMaxLocal"));
						// Read here but passed to the adapter only inside the base-info branch
						// below.
						List<Map<String, Object>> photoList = (List<Map<String, Object>>) dataMap
								.get("photoAlbumIDsLocal");

						// contentLocal is rendered as HTML in the description web view.
						loadingWebView("" + dataMap.get("contentLocal"));

						Map<String, Object> baseinfoMap = (Map<String, Object>) dataMap
								.get("photobaseIDLocal");
						// Without base info, the store, address, area and distance views and the
						// photo list keep their layout defaults.
						if (baseinfoMap != null) {
							tvarea.setText("" + baseinfoMap.get("areaMainLocal"));
							tvstorename.setText("" + baseinfoMap.get("storename"));
							tvaddress.setText("" + baseinfoMap.get("address"));
							tvdistance.setText("("
									+ baseinfoMap.get("localDistanceLocal") + ")");
							tvareamain
									.setText("拍摄地(省/地区)："
											+ baseinfoMap.get("areaMainLocal"));
							tvareasecond.setText("拍摄地(省/地区)："
									+ baseinfoMap.get("areaSecondLocal"));

							photoAdapter.setData(photoList);
							// Called after setData so that the height computation sees the new
							// rows.
							ListViewUtils.setTotalHeightofListView(lvphotosize);
						}

						// The listeners are attached only after a successful load, so taps before
						// that do nothing, and onClick can read dataMap directly.
						addressLayout.setOnClickListener(SeriesDetailActivity.this);
						btnshop.setOnClickListener(SeriesDetailActivity.this);
						btnbuy.setOnClickListener(SeriesDetailActivity.this);

						// Checking the tab before registering the listener means onCheckedChanged
						// is not called for this first selection.
						group.check(R.id.btn_detail);
						group.setOnCheckedChangeListener(SeriesDetailActivity.this);

					}
					
				} else {
					showToast("" + result.get("errorStr"));
				}
				// The dialog is dismissed on both the success path and the error path.
				dg.dismiss();
			}
		};

		task.execute("");
	}

	/**
	 * Whether the description web view is scrolled to its top. It starts true and is also read
	 * when the detail tab is selected again.
	 */
	boolean isTop = true;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void loadingWebView(String content) {
		// 设置WebView属性
		wvdescriptions.getSettings().setJavaScriptEnabled(true);
		wvdescriptions.getSettings().setSupportZoom(true);
		wvdescriptions.getSettings().setBuiltInZoomControls(true);
		wvdescriptions.setWebChromeClient(new WebChromeClient());
		// The HTML string is loaded with a null base URL and a UTF-8 encoding.
		wvdescriptions.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		wvdescriptions.setOnCustomScroolChangeListener(new TestWebView.ScrollInterface() {
			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				// 滑动监听：WebView滚到顶部时才允许外层下拉
				if (wvdescriptions.getScrollY() == 0) {
					isTop = true;
				} else {
					isTop = false;
				}
				// The outer container may be pulled down only while the description is at its top,
				// so a drag inside the text scrolls the text first.
				scrollViewContainer.isCanPullDown(isTop);
			}
		});
		// Freshly loaded content starts at the top, so pulling down is allowed at once.
		scrollViewContainer.isCanPullDown(true);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.address_layout:
			// 地图界面
			Intent intent = new Intent(this, MapDetailActivity.class);
			Map<String, Object> baseInfo = (Map<String, Object>) dataMap
					.get("photobaseIDLocal");
			// Without base info the map screen is not opened at all.
			if (baseInfo == null) {
				break;
			}
			intent.putExtra("title", "" + baseInfo.get("storename"));
			// The coordinates are passed as strings; a missing key arrives as the text "null".
			intent.putExtra("lat", "" + baseInfo.get("latBaidu"));
			intent.putExtra("log", "" + baseInfo.get("lngBaidu"));
			startActivity(intent);

			break;
		case R.id.shopping:
			// 加入购物车
			onShopping();
			break;
		case R.id.buy:
			// 购买
			onBuy();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The detail tab restores the pull-down state from isTop. The other two tabs hold no web
		// view, so they always allow pulling down.
		switch (checkedId) {
		case R.id.btn_detail:
			scrollViewContainer.isCanPullDown(isTop);
			detail.setVisibility(View.VISIBLE);
			attribute.setVisibility(View.GONE);
			photo.setVisibility(View.GONE);
			break;
		case R.id.btn_attribute:
			scrollViewContainer.isCanPullDown(true);
			detail.setVisibility(View.GONE);
			attribute.setVisibility(View.VISIBLE);
			photo.setVisibility(View.GONE);
			break;
		case R.id.btn_photo:
			scrollViewContainer.isCanPullDown(true);
			detail.setVisibility(View.GONE);
			attribute.setVisibility(View.GONE);
			photo.setVisibility(View.VISIBLE);
			break;

		}
	}

	public void onBack(View v) {
		finish();
	}

	public void onComment(View v) {
		// Resets the description to its start before moving the container back to its top page.
		wvdescriptions.scrollTo(0, 0);
		scrollViewContainer.toTop();
	}

	public void onFav(View v) {
		// Only the login check runs here; its result is not used.
		checkLogin();
	}

	public void onShopping() {
		if (checkLogin()) {
			doShopping();
		} else {
			// Uses LOGIN_SHOPPING so that a successful login resumes the cart add in
			// onActivityResult.
			startActivityForResult(
					new Intent(SeriesDetailActivity.this, LoginActivity.class),
					LOGIN_SHOPPING);
		}
	}

	public void onBuy() {
		if (checkLogin()) {
			doBuy();
		} else {
			// Uses LOGIN so that a successful login resumes the purchase.
			startActivityForResult(
					new Intent(SeriesDetailActivity.this, LoginActivity.class),
					LOGIN);
		}
	}

	private void doShopping() {

		// With no loaded detail there is no item id to send.
		if(dataMap == null) {
			return;
		}
		
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {

				Map<String, Object> jsonPostMap = new HashMap<String, Object>();
				jsonPostMap.put("r", "shoppingcart/add");
				// The item id comes from the detail reply's "id", not from the intent extra.
				jsonPostMap.put("itemid", "" + dataMap.get("id"));

				Map<String, Object> sMap;
				try {
					sMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, jsonPostMap,
							null);
				} catch (Exception e) {
					sMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return sMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// The dialog is dismissed before the result is read, on both the success and the
				// error path.
				dg.dismiss();
				String errorCode = "" + result.get("errorCode");

				if ("0".equals(errorCode)) {
					showToast("加入购物车成功！");
					
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};

		task.execute("");
	}

	private void doBuy() {

		// With no loaded detail there is no item id to order.
		if(dataMap == null) {
			return;
		}
		
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {

				Map<String, Object> jsonPostMap = new HashMap<String, Object>();
				jsonPostMap.put("r", "orderdetail/add");
				jsonPostMap.put("itemid", "" + dataMap.get("id"));

				Map<String, Object> sMap;
				try {
					sMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, jsonPostMap,
							null);
				} catch (Exception e) {
					sMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return sMap;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				String errorCode = "" + result.get("errorCode");

				if ("0".equals(errorCode)) {
					// 购买 - 跳转到订单
					Map<String, Object> orderdetail = (Map<String, Object>) result.get("results");
					
					Intent intent = new Intent(SeriesDetailActivity.this, OrderActivity.class);
					intent.putExtra("orderid", "" + orderdetail.get("id"));
					startActivity(intent);
					
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};

		task.execute("");
	}

	private boolean checkLogin() {
		// A user counts as logged in whenever stored login info is non-null.
		return UserInfoUtils.getLoginInfo(SeriesDetailActivity.this) != null;
	}

	@Override
	protected void onDestroy() {
		// Removes the pending timeout so that run cannot start a load after the screen is
		// destroyed.
		handler.removeCallbacks(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Leaving the screen stops location updates and dismisses the dialog.
		stopLocation();
	}

	private void stopLocation() {
		// Also dismisses the dialog that getLocation showed, since a fix or a timeout ends the
		// location step.
		if (dg != null && dg.isShowing())
			dg.dismiss();
		if (aMapLocManager != null) {
			// Updates are removed before the manager is destroyed, and the reference is then
			// cleared.
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}

		aMapLocManager = null;
	}

	/**
	 * These Android Location callbacks are required by the listener interface but do nothing; only
	 * the AMapLocation overload acts.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Runs initData only for a non-null fix, which also stops the updates. Null callbacks leave
	 * the load to the 12-second timeout.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			aMapLocation = location;
			stopLocation();
			initData();
		}
	}

	// 定位超时：仍未定位到时停止定位并直接加载数据
	@Override
	public void run() {
		// A non-null aMapLocation means a fix already arrived and started the load, so the
		// 12-second timeout does nothing then. The posted callback is not removed when a fix
		// arrives, so this check is what keeps the load from running twice.
		if (aMapLocation == null) {
			stopLocation();
			initData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onShopping requests LOGIN_SHOPPING and onBuy requests LOGIN, so a successful login goes
		// on with the action of the button that started it.
		switch (requestCode) {
		case LOGIN:
			// 登录返回
			if (resultCode == RESULT_OK) {
				doBuy();
			}
			break;
		case LOGIN_SHOPPING:
			if (resultCode == RESULT_OK) {
				doShopping();
			}
			break;

		default:
			break;
		}
	}

}

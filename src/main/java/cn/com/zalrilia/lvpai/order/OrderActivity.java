/*
 * Shows one order fetched from the server and drives its next step: paying, cancelling, booking a
 * shooting date, choosing photos, confirming, commenting or editing delivery details. initData
 * loads the order in an AsyncTask; its onPostExecute fills the views, keeps the result in dataMap,
 * and calls initButtonEvent and initCannelEvent to choose which controls show for the current
 * status. Each action reads its action code from dataMap's "localNextOrderAction" lists and posts
 * it through doOrderAction, which calls initData again on success. So dataMap must be loaded
 * before any of these handlers run. Alipay results come back from a worker thread through
 * mHandler, and child screens come back through onActivityResult; both can end in another
 * initData.
 */
package cn.com.zalrilia.lvpai.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.adapter.CalendarAdapter;
import cn.com.zalrilia.lvpai.ui.commonactivity.AreaSelectActivity;
import cn.com.zalrilia.lvpai.global.CheckUtils;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.ui.usercenter.ShopsActivity;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import cn.com.zalrilia.lvpai.ui.order.CommentActivity;
import cn.com.zalrilia.lvpai.ui.order.LogisticsActivity;
import cn.com.zalrilia.lvpai.ui.order.PayResult;
import cn.com.zalrilia.lvpai.ui.photo.PhotoNegativeActivity;
import cn.com.zalrilia.lvpai.ui.photocompleted.PhotoCompletedActivity;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：订单详情页面
 */
public class OrderActivity extends BaseActivity implements OnCheckedChangeListener, OnClickListener {

	/**
	 * Request codes for startActivityForResult. They must stay distinct from PHOTOCOMPLETED (5)
	 * and AREASELECTED (6), because onActivityResult switches on all four.
	 */
	private final int PHOTOMAKE = 0x0001;
	private final int COMMENTS = 0x0002;
	private Button btnorder;
	private Button btncomment;
	private Button btnphoto;
	private Button btnlogistics;
	private Button btnconfirm;
	private Button btnpay;

	private ToggleButton edit;
	private Button btnareaid;
	private LinearLayout configLayout;
	private LinearLayout datalayout;
	private MyTextView tvArraw;
	private MyTextView tvorder;
	private MyTextView tvscene;
	private MyTextView tvtime;
	private MyTextView tvprice;
	private MyTextView tvbase;
	private MyTextView tvstatus;
	private MyTextView tvnotice;
	private EditText etname;
	private EditText ettel;
	private EditText etaddress;
	private MyTextView tvphotodate;
	private ImageView img;
	private MyProgressDialog dg;

	/**
	 * Holds only the most recently started request. Each new request overwrites it, and earlier
	 * tasks keep running on their own.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * The "results" map from the last successful detail load. It stays null until the first
	 * success and is read by every action handler.
	 */
	private Map<String, Object> dataMap;
	private String orderid;
	private final int PHOTOCOMPLETED = 5;
	private Button btnpic;
	private PopupWindow payPop;
	/**
	 * Values of msg.what that mHandler switches on.
	 */
	private static final int SDK_PAY_FLAG = 3;
	private static final int SDK_CHECK_FLAG = 4;
	/**
	 * Area IDs returned by AreaSelectActivity. It is null when no area was picked or the picker
	 * was cancelled, and then isDataChange skips the area comparison.
	 */
	Map<String, Object> idMap;
	private final int AREASELECTED = 6;
	/**
	 * Month offset from the current month shown in the booking calendar. showConfirm resets it to
	 * zero, and the left arrow never takes it below zero. Both fields are static, so every
	 * instance of this activity shares them.
	 */
	private static int jumpMonth = 0; // 月份移动
	private static int jumpYear = 0; // 年份移动
	private Button btnCannel;
	private SwipeRefreshLayout mSwipeLayout;
	private TextView tvLine;
	private PopupWindow onlinepop;
	/**
	 * Set when Alipay reports "9000". It is read only when the online-payment popup is built, to
	 * hide the pay buttons.
	 */
	private boolean isPaySuccess = false;
	private TextView wallet;
	private PopupWindow offlinepop;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// The flag is set before the reload, so if status 26 rebuilds the online
					// popup, the popup shows the notice instead of the pay buttons.
					isPaySuccess = true;
					if (onlinepop != null && onlinepop.isShowing()) {
						onlinepop.dismiss();
					}
					// Reloads the order so the status text and buttons reflect the payment.
					initData();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认,可以查询商户订单列表中订单的支付状态
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(OrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败,包括用户中途取消支付操作,支付结果错误、系统异常等
						Toast.makeText(OrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows whatever object the message carries after a fixed prefix.
				Toast.makeText(OrderActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set and initView must run before initData, because initData's
		// onPostExecute writes into these views. orderid comes from the "orderid" intent extra and
		// goes into every request.
		setContentView(R.layout.order_detail);
		MyApplication.getInstance().addActivity(this);
		orderid = getIntent().getStringExtra("orderid");
		dg = new MyProgressDialog(this);
		initView();
		initData();
	}

	@SuppressLint("InlinedApi")
	private void initView() {
		btnCannel = (Button) findViewById(R.id.cannel);
		btnCannel.setTypeface(MyApplication.getInstanceTypeface());
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		img = (ImageView) findViewById(R.id.photos);
		tvorder = (MyTextView) findViewById(R.id.orderid);
		tvscene = (MyTextView) findViewById(R.id.scene);
		tvprice = (MyTextView) findViewById(R.id.price);
		tvbase = (MyTextView) findViewById(R.id.base);
		tvtime = (MyTextView) findViewById(R.id.time);
		tvLine = (TextView) findViewById(R.id.tv_line);
		datalayout = (LinearLayout) findViewById(R.id.datalayout);
		tvphotodate = (MyTextView) findViewById(R.id.photodate);
		edit = (ToggleButton) findViewById(R.id.tb_edit);
		edit.setTypeface(MyApplication.getInstanceTypeface());
		btnareaid = (Button) findViewById(R.id.areaid);
		btnareaid.setTypeface(MyApplication.getInstanceTypeface());
		tvArraw = (MyTextView) findViewById(R.id.arraw);
		etname = (EditText) findViewById(R.id.name);
		etname.setTypeface(MyApplication.getInstanceTypeface());
		ettel = (EditText) findViewById(R.id.tel);
		ettel.setTypeface(MyApplication.getInstanceTypeface());
		etaddress = (EditText) findViewById(R.id.address);
		etaddress.setTypeface(MyApplication.getInstanceTypeface());
		tvstatus = (MyTextView) findViewById(R.id.order_status);
		tvnotice = (MyTextView) findViewById(R.id.order_notice);
		btnpay = (Button) findViewById(R.id.pay);
		btnpay.setTypeface(MyApplication.getInstanceTypeface());
		btnpic = (Button) findViewById(R.id.select_pic);
		btnpic.setTypeface(MyApplication.getInstanceTypeface());
		btnorder = (Button) findViewById(R.id.order);
		btnorder.setTypeface(MyApplication.getInstanceTypeface());
		configLayout = (LinearLayout) findViewById(R.id.configLayout);
		btncomment = (Button) findViewById(R.id.comment);
		btncomment.setTypeface(MyApplication.getInstanceTypeface());
		btnphoto = (Button) findViewById(R.id.photo);
		btnphoto.setTypeface(MyApplication.getInstanceTypeface());
		btnlogistics = (Button) findViewById(R.id.logistics);
		btnlogistics.setTypeface(MyApplication.getInstanceTypeface());
		btnconfirm = (Button) findViewById(R.id.confirm);
		btnconfirm.setTypeface(MyApplication.getInstanceTypeface());
		// Sets the refresh spinner colours. The same green resource is passed twice to fill all
		// four slots.
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_green_light, android.R.color.holo_green_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Waits 800 ms, then reloads. initData's onPostExecute turns the spinner off on
				// both success and error.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						initData();
					}
				}, 800);
			}
		});
		// Only these five listeners are attached here. The pay and select_pic click listeners and
		// the edit toggle's checked listener are attached in initData's onPostExecute, after
		// dataMap exists.
		btnorder.setOnClickListener(this);
		btnCannel.setOnClickListener(this);
		btnphoto.setOnClickListener(this);
		edit.setOnClickListener(this);
		btnareaid.setOnClickListener(this);
	}

	/**
	 * 从网络加载数据
	 */
	private void initData() {
		// Fetches the order with route "orderdetail/detail" and the order id. Success fills every
		// view; failure only shows the server's errorStr.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/detail");
				map.put("id", orderid);
				Map<String, Object> maps;
				try {
					maps = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					// An exception is turned into a result map, so onPostExecute goes through the
					// same errorCode check as a server reply.
					maps = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return maps;
			}
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				mSwipeLayout.setRefreshing(false);
				// The code is compared as text, so a numeric 0 and the string "0" both count as
				// success. A missing code becomes "null" and takes the error branch.
				if ("0".equals("" + result.get("errorCode"))) {
					dataMap = (Map<String, Object>) result.get("results");
					// Item snapshot, photo base and status details come back as nested maps and
					// are read without null checks.
					Map<String, Object> itemMap = (Map<String, Object>) dataMap.get("itemSnapshotIDLocal");
					Map<String, Object> baseMap = (Map<String, Object>) dataMap.get("photobaseIDLocal");
					Map<String, Object> orderMap = (Map<String, Object>) dataMap.get("orderStatusLocal");
					ImageLoader.getInstance().displayImage("" + itemMap.get("photosLocalFirst"), img);
					tvorder.setText("" + dataMap.get("id"));
					tvscene.setText("套系：" + itemMap.get("itemName"));
					tvprice.setText("价格：" + dataMap.get("price"));
					tvbase.setText("" + baseMap.get("storename"));
					tvtime.setText("" + dataMap.get("createTime"));
					// The three area IDs go into paraMap, with "0" when the server has none.
					// isDataChange compares against these values, and doExchange sends them.
					if (dataMap.get("areaMain") != null) {
						paraMap.put("areamain", "" + dataMap.get("areaMain"));
					} else {
						paraMap.put("areamain", "0");
					}
					if (dataMap.get("areaSecond") != null) {
						paraMap.put("areasecond", "" + dataMap.get("areaSecond"));
					} else {
						paraMap.put("areasecond", "0");
					}
					if (dataMap.get("areaThird") != null) {
						paraMap.put("areathird", "" + dataMap.get("areaThird"));
					} else {
						paraMap.put("areathird", "0");
					}
					if (dataMap.get("areaMainLocal") != null) {
						// The area names are joined with full-width spaces; a missing second or
						// third name becomes an empty string. With no main area, the button shows
						// a prompt to pick one.
						btnareaid.setText(dataMap.get("areaMainLocal") + "　" + (dataMap.get("areaSecondLocal") == null ? "" : "" + dataMap.get("areaSecondLocal")) + "　" + (dataMap.get("areaThirdLocal") == null ? "" : "" + dataMap.get("areaThirdLocal")));
					} else {
						btnareaid.setText("请选择所在地区");
					}
					// Null fields become empty text here. isDataChange, however, compares against
					// the raw values turned into strings.
					etname.setText(dataMap.get("userName") == null ? "" : "" + dataMap.get("userName"));
					ettel.setText(dataMap.get("userPhone") == null ? "" : "" + dataMap.get("userPhone"));
					etaddress.setText(dataMap.get("userAddress") == null ? "" : "" + dataMap.get("userAddress"));
					// The shooting-date row and its divider show only when the order has a
					// photoDate.
					if (dataMap.get("photoDate") == null) {
						tvLine.setVisibility(View.GONE);
						datalayout.setVisibility(View.GONE);
					} else {
						tvLine.setVisibility(View.VISIBLE);
						datalayout.setVisibility(View.VISIBLE);
					}
					tvphotodate.setText("" + dataMap.get("photoDate"));
					// Attached after the text fields are filled, so filling them cannot trigger an
					// exchange. Attaching it again on later reloads just replaces the same
					// listener.
					edit.setOnCheckedChangeListener(OrderActivity.this);
					tvstatus.setText("订单状态：" + orderMap.get("statusStr"));
					tvnotice.setText("温馨提示：" + orderMap.get("statusDescription"));
					btnpay.setOnClickListener(OrderActivity.this);
					btnpic.setOnClickListener(OrderActivity.this);
					// The order status is passed as a string and parsed to an int in
					// initButtonEvent.
					initButtonEvent("" + dataMap.get("orderStatus"));
					initCannelEvent((Map<String, Object>) dataMap.get("localNextOrderAction"));
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * Only the first entry of cancelActions is used. Its btnStr labels the button, and the confirm
	 * dialog in onClick posts that same entry's orderaction. An empty list hides the button.
	 */
	private void initCannelEvent(Map<String, Object> status) {
		List<Map<String, Object>> actions = (List<Map<String, Object>>) status.get("cancelActions");
		if (actions.size() > 0) {
			btnCannel.setVisibility(View.VISIBLE);
			btnCannel.setText("" + actions.get(0).get("btnStr"));
		} else {
			btnCannel.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据订单状态初始化按钮
	 */
	protected void initButtonEvent(String status) {
		// Every status-dependent control is hidden first, so a reload after a status change leaves
		// no stale button. btnCannel is handled separately by initCannelEvent.
		btnpay.setVisibility(View.GONE);
		btnpic.setVisibility(View.GONE);
		btnorder.setVisibility(View.GONE);
		configLayout.setVisibility(View.GONE);
		btncomment.setVisibility(View.GONE);
		btnphoto.setVisibility(View.GONE);
		// A status that is not numeric, such as "null" when orderStatus is absent, makes parseInt
		// throw NumberFormatException. Codes not listed below leave every control hidden.
		switch (Integer.parseInt(status)) {
		case 21:
			btnpay.setVisibility(View.VISIBLE);
			break;
		case 23:
			btnpay.setVisibility(View.VISIBLE);
			break;
		// Statuses 26 and 28 open full-screen popups instead of showing a button.
		case 26:
			showPayOnlinePop();
			break;
		case 28:
			showPayOfflinePop();
			break;
		case 41:
			btnorder.setVisibility(View.VISIBLE);
			break;
		case 81:
			btnpic.setVisibility(View.VISIBLE);
			break;
		case 96:
			btnphoto.setVisibility(View.VISIBLE);
			break;
		case 121:
			configLayout.setVisibility(View.VISIBLE);
			break;
		case 131:
			btncomment.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 改变订单状态
	 * 
	 * @param orderaction 状态编码
	 */
	private void doOrderAction(final String orderaction) {
		// Posts a single action code for this order and reloads the whole order on success, so the
		// buttons follow the new status.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/update");
				map.put("id", orderid);
				map.put("orderaction", orderaction);
				Map<String, Object> maps;
				try {
					// Passes 0 where the detail load passes 1; every update call in this class
					// uses 0.
					maps = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					maps = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return maps;
			}
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					initData();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * The caller supplies extra fields. The route and id are written into the caller's own map on
	 * the worker thread before it is sent.
	 */
	private void doOrderAction(final Map<String, Object> ordermap) {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				ordermap.put("r", "orderdetail/update");
				ordermap.put("id", orderid);
				Map<String, Object> maps;
				try {
					maps = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, ordermap, null);
				} catch (Exception e) {
					maps = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return maps;
			}
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					initData();
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking the toggle unlocks the delivery fields and shows the arrow. Unchecking locks
		// them again and submits through doExchange, so edits are saved only when the toggle is
		// turned off.
		if (isChecked) {
			tvArraw.setVisibility(View.VISIBLE);
			etname.setEnabled(true);
			ettel.setEnabled(true);
			etaddress.setEnabled(true);
		} else {
			tvArraw.setVisibility(View.GONE);
			etname.setEnabled(false);
			ettel.setEnabled(false);
			etaddress.setEnabled(false);
			doExchange();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay:
			showPayPop();
			break;
		case R.id.cannel:
			// Asks for confirmation before the cancel or refund action is posted.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("您是否确定取消订单或退款？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the first cancelActions entry from dataMap when the user confirms.
					// This is the same entry whose label initCannelEvent put on the button.
					List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("cancelActions");
					doOrderAction("" + actions.get(0).get("orderaction"));
				}
			});
			builder.create().show();
			break;
		case R.id.areaid:
			// The area picker opens only while the edit toggle is checked.
			if (edit.isChecked()) {
				Intent areaIntent = new Intent(this, AreaSelectActivity.class);
				startActivityForResult(areaIntent, AREASELECTED);
			}
			break;
		case R.id.select_pic:
			Intent intent = new Intent(this, PhotoNegativeActivity.class);
			intent.putExtra("orderid", orderid);
			startActivityForResult(intent, PHOTOMAKE);
			break;
		case R.id.order:
			showConfirm();
			break;
		case R.id.photo:
			Intent intent2 = new Intent(this, PhotoCompletedActivity.class);
			intent2.putExtra("id", orderid);
			startActivityForResult(intent2, PHOTOCOMPLETED);
			break;
		}
	}

	/**
	 * Builds a month calendar dialog for booking a shooting date. The offsets are reset so the
	 * dialog always opens on the current month. Each arrow press creates a new adapter for the new
	 * offset, updates the header and fetches that month's daily counts.
	 */
	private void showConfirm() {
		jumpMonth = 0;
		jumpYear = 0;
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		final View calendar = getLayoutInflater().inflate(R.layout.calendar, null);
		dialog.setView(calendar);
		ImageButton tvLeft = (ImageButton) calendar.findViewById(R.id.left_img);
		tvLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving back is blocked at the current month, so jumpMonth never goes below zero.
				if (jumpMonth == 0) {
					showToast("暂无上月信息");
				} else {
					addGridView(calendar);
					jumpMonth = jumpMonth - 1;
					calV = new CalendarAdapter(OrderActivity.this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, null);
					gridView.setAdapter(calV);
					addTextToTopTextView(topText);
					getCalenderData();
				}
			}
		});
		ImageButton tvRight = (ImageButton) calendar.findViewById(R.id.right_img);
		tvRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addGridView(calendar);
				jumpMonth = jumpMonth + 1;
				calV = new CalendarAdapter(OrderActivity.this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, null);
				gridView.setAdapter(calV);
				addTextToTopTextView(topText);
				getCalenderData();
			}
		});
		Button btnCommit = (Button) calendar.findViewById(R.id.commit);
		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter reports the picked day. Without one, the dialog stays open with a
				// prompt. Otherwise year, month and day are joined with hyphens, with no zero
				// padding, and sent as the new date.
				if (calV.getDateBySelectedItem() == null) {
					showToast("请选择预约日期");
				} else {
					photodateConfirm(calV.getShowYear() + "-" + calV.getShowMonth() + "-" + calV.getDateBySelectedItem());
					dialog.dismiss();
				}
			}
		});
		// The adapter is created before the header text is set, because addTextToTopTextView reads
		// the year and month from it.
		calV = new CalendarAdapter(OrderActivity.this, getResources(), jumpMonth, jumpYear, year_c, month_c, day_c, null);
		addGridView(calendar);
		gridView.setAdapter(calV);
		topText = (TextView) calendar.findViewById(R.id.tv_month);
		addTextToTopTextView(topText);
		getCalenderData();
		dialog.show();
	}

	/**
	 * Turns the month offset into a calendar year and month. For example, month_c 11 with
	 * jumpMonth 3 gives 14, which is not a multiple of 12, so the year is year_c + 1 and the month
	 * is 14 % 12 = 2. Month_c 10 with jumpMonth 2 gives 12, so the year is year_c + 12/12 − 1 =
	 * year_c and the month is 12.
	 */
	private void getCalenderData() {
		stepYear = year_c + jumpYear;
		stepMonth = month_c + jumpMonth;
		if (stepMonth > 0) {
			if (stepMonth % 12 == 0) {
				stepYear = year_c + stepMonth / 12 - 1;
				stepMonth = 12;
			} else {
				stepYear = year_c + stepMonth / 12;
				stepMonth = stepMonth % 12;
			}
		} else {
			// The branch for sums of zero or less steps back a year and wraps the remainder into 1
			// to 12.
			stepYear = year_c - 1 + stepMonth / 12;
			stepMonth = stepMonth % 12 + 12;
			if (stepMonth % 12 == 0) {

			}
		}
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "photobasedailycount/list");
				// Page 1 with size 999 asks for the whole month's daily counts in one response.
				map.put("page", 1);
				map.put("size", 999);
				map.put("photobaseid", dataMap.get("photobaseID"));
				// Sent as year-month with no zero padding, built from the values computed above.
				map.put("photomonth", stepYear + "-" + stepMonth);
				Map<String, Object> maps;
				try {
					maps = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					maps = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return maps;
			}
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					List<Map<String, Object>> maps = (List<Map<String, Object>>) result.get("results");
					// An empty or missing list leaves the adapter's day details unchanged.
					if (maps != null && maps.size() > 0) {
						Map<String, Object> dayDetailMap = new HashMap<String, Object>();
						// Each entry is keyed by its day number as text, so the adapter can look
						// up each grid cell. A later entry with the same day replaces an earlier
						// one.
						for (Map<String, Object> map : maps) {
							Map<String, Object> photoDayLocal = (Map<String, Object>) map.get("photoDayLocal");
							dayDetailMap.put("" + photoDayLocal.get("day"), map);
						}
						Log.e("dayDetailMap", "" + dayDetailMap);
						calV.setDayDertailsInfo(dayDetailMap);
					}
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * Today's date as numbers, filled by the constructor. Field initializers run before the
	 * constructor body, so these zeros are replaced before onCreate.
	 */
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";

	/**
	 * The "yyyy-M-d" pattern has no zero padding, so each part after the split parses directly as
	 * the year, month and day.
	 */
	public OrderActivity() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		currentDate = sdf.format(date); // 当期日期
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
	}

	/**
	 * Year and month computed by getCalenderData, read by its background request.
	 */
	int stepYear;
	int stepMonth;
	private CalendarAdapter calV = null;
	private GridView gridView = null;
	private TextView topText = null;

	/**
	 * 添加头部的年份和月份
	 * 
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// Builds the header as year, "年", month, "月" and a tab, using the adapter's displayed
		// month.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年").append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	/**
	 * 添加gridview
	 */
	private void addGridView(View calendar) {
		// Looks the grid up again in the dialog view, so the new adapter is set on the grid inside
		// this dialog.
		gridView = (GridView) calendar.findViewById(R.id.gridview);
	}

	/**
	 * 确认修改订单预定日期
	 * 
	 * @param date 新预定日期
	 */
	protected void photodateConfirm(String date) {
		// Sends the fixed action code "51" together with the chosen date through the map form of
		// doOrderAction.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderaction", "51");
		map.put("photodate", date);
		doOrderAction(map);
	}

	/**
	 * The popup is built on first use, and the field is cleared when it is dismissed, so every
	 * opening builds a fresh view. Each of the three choices dismisses it before posting its
	 * action.
	 */
	private void showPayPop() {
		if (payPop == null) {
			View view = getLayoutInflater().inflate(R.layout.payment_pop, null);
			payPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			Button btnonline = (Button) view.findViewById(R.id.online);
			btnonline.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					payPop.dismiss();
					doPayOnline();
				}
			});
			Button btnoffline = (Button) view.findViewById(R.id.offline);
			btnoffline.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					payPop.dismiss();
					doPayOffline();
				}
			});
			wallet = (TextView) view.findViewById(R.id.pay_wallet);
			wallet.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					payPop.dismiss();
					doPayWallet();
				}
			});

			payPop.setTouchable(true);
			payPop.setOutsideTouchable(true);
			// A transparent background drawable is set along with outside-touchable, so touches
			// outside the popup can close it.
			payPop.setBackgroundDrawable(new ColorDrawable(0));
			payPop.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					payPop = null;
				}
			});
		}

		// Opens the popup, or closes it if it is already showing.
		if (payPop.isShowing()) {
			payPop.dismiss();
		} else {
			payPop.showAtLocation((View) findViewById(R.id.index), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Online, offline and wallet payment take entries 0, 1 and 2 of nextActions. The server's list
	 * must follow that order, and a shorter list throws IndexOutOfBoundsException.
	 */
	protected void doPayOnline() {
		List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
		doOrderAction("" + actions.get(0).get("orderaction"));
	}

	protected void doPayOffline() {
		List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
		doOrderAction("" + actions.get(1).get("orderaction"));
	}

	protected void doPayWallet() {
		List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
		doOrderAction("" + actions.get(2).get("orderaction"));
	}

	/**
	 * Full-screen popup for status 26. Pay starts the Alipay flow. Paychannel posts the first next
	 * action. Refresh reloads the order. Like the other popups, it is rebuilt after each
	 * dismissal.
	 */
	private void showPayOnlinePop() {
		if (onlinepop == null) {
			View view = getLayoutInflater().inflate(R.layout.pay_online_bg, null);
			onlinepop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			LinearLayout notice = (LinearLayout) view.findViewById(R.id.notice);
			Button btnshop = (Button) view.findViewById(R.id.pay);
			btnshop.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					doAlipay();
				}
			});
			;
			Button btnChannel = (Button) view.findViewById(R.id.paychannel);
			btnChannel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					onlinepop.dismiss();
					List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
					doOrderAction("" + actions.get(0).get("orderaction"));
				};
			});
			Button btnrefresh = (Button) view.findViewById(R.id.refresh);
			btnrefresh.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onlinepop.dismiss();
					initData();
				}
			});
			// The buttons shown depend on isPaySuccess as it is when the popup is built; a popup
			// that is already showing is not updated.
			if (isPaySuccess) {
				btnshop.setVisibility(View.GONE);
				btnChannel.setVisibility(View.GONE);
				notice.setVisibility(View.VISIBLE);
			} else {
				btnshop.setVisibility(View.VISIBLE);
				btnChannel.setVisibility(View.VISIBLE);
				notice.setVisibility(View.GONE);
			}
			onlinepop.setTouchable(true);
			onlinepop.setOutsideTouchable(true);
			onlinepop.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					onlinepop = null;
				}
			});
		}

		if (onlinepop.isShowing()) {
			onlinepop.dismiss();
		} else {
			onlinepop.showAtLocation((View) findViewById(R.id.index), Gravity.CENTER, 0, 0);
		}
	}

	/**
	 * Requests the payment string for this order, using key "orderdetailid" rather than "id", and
	 * passes the results value to pay().
	 */
	private void doAlipay() {
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}
			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/GetPayInfo");
				map.put("orderdetailid", orderid);
				Map<String, Object> maps;
				try {
					maps = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					maps = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return maps;
			}
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					final String orderInfo = "" + result.get("results");
					pay(orderInfo);
				} else {
					showToast("" + result.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * PayTask.pay blocks until the user finishes in the Alipay SDK, so it runs on a new thread.
	 * Its result string returns through mHandler with SDK_PAY_FLAG, where the UI is updated.
	 */
	public void pay(final String payInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(OrderActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * Full-screen popup for status 28. It shows the order's checkCode as read from dataMap when
	 * the popup is built, and offers refresh, the shop list and changing the payment channel.
	 */
	private void showPayOfflinePop() {
		if (offlinepop == null) {
			View view = getLayoutInflater().inflate(R.layout.pay_offline_bg, null);
			offlinepop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			MyTextView tvCode = (MyTextView) view.findViewById(R.id.checkcode);
			tvCode.setText("确认码[" + dataMap.get("checkCode") + "]");
			Button btnRefresh = (Button) view.findViewById(R.id.refresh);
			btnRefresh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					offlinepop.dismiss();
					initData();
				}
			});
			Button btnshop = (Button) view.findViewById(R.id.shops);
			btnshop.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Opens the shop list with mark "order" and leaves the popup in place.
					startActivity(new Intent(OrderActivity.this, ShopsActivity.class).putExtra("mark", "order"));
				}
			});
			Button btnChannel = (Button) view.findViewById(R.id.paychannel);
			btnChannel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					offlinepop.dismiss();
					List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
					doOrderAction("" + actions.get(0).get("orderaction"));
				};
			});
			offlinepop.setTouchable(true);
			offlinepop.setOutsideTouchable(true);
			offlinepop.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					offlinepop = null;
				}
			});
		}
		if (offlinepop.isShowing()) {
			offlinepop.dismiss();
		} else {
			offlinepop.showAtLocation((View) findViewById(R.id.index), Gravity.CENTER, 0, 0);
		}
	}

	public void onLogistics(View view) {
		// Opens the logistics screen for this order.
		Intent intent = new Intent(this, LogisticsActivity.class);
		intent.putExtra("orderid", orderid);
		startActivity(intent);
	}

	public void onComfirm(View view) {
		// Posts the first next action as confirmation and reloads on success.
		List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
		doOrderAction("" + actions.get(0).get("orderaction"));
	}

	/**
	 * Gives the comment screen the first next action's code. A RESULT_OK return reloads the order.
	 */
	public void onComment(View view) {
		List<Map<String, Object>> actions = (List<Map<String, Object>>) ((Map<String, Object>) dataMap.get("localNextOrderAction")).get("nextActions");
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("orderaction", "" + actions.get(0).get("orderaction"));
		startActivityForResult(intent, COMMENTS);
	}

	public void onBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo selection, comment and finished-photo screens all trigger a reload on RESULT_OK.
		// The area picker instead updates idMap and the area button text locally.
		switch (requestCode) {
		case PHOTOMAKE:
			if (resultCode == RESULT_OK) {
				initData();
			}
			break;
		case COMMENTS:
			if (resultCode == RESULT_OK) {
				initData();
			}
			break;
		case PHOTOCOMPLETED:
			if (resultCode == RESULT_OK) {
				initData();
			}
			break;
		case AREASELECTED:
			if (resultCode == RESULT_OK) {
				// The picker returns a Definedtypes wrapper whose map holds "areaIDList" (a map of
				// IDs) and "areaNameList" (the names).
				Definedtypes definedtypes = (Definedtypes) data.getExtras().getSerializable("area");
				Map<String, Object> map = definedtypes.getMap();
				idMap = (Map<String, Object>) map.get("areaIDList");
				List<String> nameList = (List<String>) map.get("areaNameList");
				String areaName = "";
				if (nameList != null) {
					for (String string : nameList) {
						// Each name is followed by a full-width space, so the text ends with one;
						// a null list gives empty text.
						areaName += string + "　";
					}
				}
				btnareaid.setText(areaName);
			} else {
				// A cancelled pick clears idMap, so isDataChange sends no area change.
				idMap = null;
			}
			break;
		}
	}

	/**
	 * Runs when the edit toggle is unchecked. An invalid phone number only shows a toast, and
	 * nothing is sent. Otherwise an update is posted only if isDataChange finds a difference.
	 * Success shows a toast and does not reload the order.
	 */
	private void doExchange() {
		if (!CheckUtils.isMobileNO("" + ettel.getText())) {
			showToast("您输入的手机号码有误！");
		} else {
			if (isDataChange()) {
				task = new AsyncTask<String, String, Map<String, Object>>() {
					@Override
					protected Map<String, Object> doInBackground(String... params) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("r", "orderdetail/update");
						map.put("id", orderid);
						// paraMap supplies the three area IDs. isDataChange has just updated them
						// from idMap, which is why it must run before this request is built.
						map.putAll(paraMap);
						map.put("useraddress", "" + etaddress.getText());
						map.put("username", "" + etname.getText());
						map.put("userphone", "" + ettel.getText());
						Map<String, Object> maps;
						try {
							maps = JsonUtils.getMapForUrlWithDefaultHeader(
									Constant.APPURL, 0, map, null);
						} catch (Exception e) {
							maps = ErrorToastUtils.errorString2map(e.getMessage());
						}
						return maps;
					}
					protected void onPostExecute(Map<String, Object> result) {
						super.onPostExecute(result);
						if ("0".equals("" + result.get("errorCode"))) {
							showToast("收货信息修改成功！");
						} else {
							showToast("" + result.get("errorStr"));
						}
					}
				};
				task.execute("");
			}
		}
	}
	/**
	 * Area IDs under the keys areamain, areasecond and areathird. They are seeded from each detail
	 * load and overwritten by isDataChange when a newly picked area differs.
	 */
	private Map<String, Object> paraMap = new HashMap<String, Object>();

	/**
	 * Compares each field as text with dataMap's value, so a null value reads as "null". The area
	 * checks also write the new IDs into paraMap as a side effect. For example, areasecond "0"
	 * against a null idMap areaSecond compares equal to "0", so it is not counted as a change.
	 */
	private boolean isDataChange() {
		boolean isChange = false;
		if (!("" + etname.getText()).equals("" + dataMap.get("userName"))) {
			isChange = true;
		}
		if (!("" + etaddress.getText()).equals("" + dataMap.get("userAddress"))) {
			isChange = true;
		}
		if (!("" + ettel.getText()).equals("" + dataMap.get("userPhone"))) {
			isChange = true;
		}
		if (idMap != null) {
			if (!("" + paraMap.get("areamain")).equals("" + idMap.get("areaMain"))) {
				paraMap.put("areamain", (idMap.get("areaMain") == null ? 0 : "" + idMap.get("areaMain")));
				isChange = true;
			}
			if (!("" + paraMap.get("areasecond")).equals((idMap.get("areaSecond") == null ? "0" : "" + idMap.get("areaSecond")))) {
				paraMap.put("areasecond", (idMap.get("areaSecond") == null ? 0 : "" + idMap.get("areaSecond")));
				isChange = true;
			}
			if (!("" + paraMap.get("areathird")).equals((idMap.get("areaThird") == null ? "0" : "" + idMap.get("areaThird")))) {
				paraMap.put("areathird", (idMap.get("areaThird") == null ? 0 : "" + idMap.get("areaThird")));
				isChange = true;
			}
		}
		return isChange;
	}
}

/*
 * Shows one order's details and drives the actions the server offers for it. onCreate reads the
 * order id and calls initData, which loads the order through OrderDetailEngine and stores its
 * "results" map in mData and its status in status. initData then fills the views and rebuilds the
 * confirmation buttons, the cancel button, the status-dependent buttons and the evaluation
 * buttons. Pay, cancel, confirm and comment clicks take an "orderaction" string from mData's
 * localNextOrderAction lists and send it through doOrderAction, whose engine callback runs
 * initData again. Pull-to-refresh, the ORDERDETAIL_ACTION broadcast, returning child screens and
 * an Alipay success message also reload, so every handler that reads mData needs one finished load
 * first.
 */
package cn.com.zalrilia.lvpai.ui.order;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.engine.OrderDetailEngine;
import cn.com.zalrilia.lvpai.engine.OrderDetailEngine.OnDoOrderActionListener;
import cn.com.zalrilia.lvpai.engine.OrderDetailEngine.OnRefreshAddressListener;
import cn.com.zalrilia.lvpai.engine.OrderDetailEngine.OnRefreshDataListener;
import cn.com.zalrilia.lvpai.engine.OrderDetailEngine.OnSetDataListener;
import cn.com.zalrilia.lvpai.engine.OrderDetailEngine.OncheckError;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.ui.photo.PhotoNegativeActivity;
import cn.com.zalrilia.lvpai.ui.photocompleted.PhotoCompletedActivity;
import cn.com.zalrilia.lvpai.ui.photocompleted.PhotoPreviewActivity;
import cn.com.zalrilia.lvpai.ui.usercenter.AddressListActivity;
import cn.com.zalrilia.lvpai.util.MPullScrollView;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MScrollView;
import cn.com.zalrilia.lvpai.widget.MTimer;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends BaseActivity implements
		MScrollView.OnScrollListener {

	/**
	 * confirmStatus values passed to commitPleased: PLEASE from the "满意" button, UNPLEASE through
	 * showUnPleaseDialog, matching the 2/3 meaning in that method's doc comment.
	 */
	public static final int PLEASE = 2;
	public static final int UNPLEASE = 3;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the order when any of
	 * these three comes back with a positive result. COMMENTS shares the value 2 with PLEASE, but
	 * the two are never compared with each other.
	 */
	private final int COMMENTS = 2;
	private final int PHOTOCOMPLETED = 5;
	private final int PHOTOMAKE = 1;
	/**
	 * message.what values handled by mHandler; the handler is handed to the engine's Alipay and
	 * WeChat popups in initButtonEvent.
	 */
	private static final int SDK_PAY_FLAG = 3;
	private static final int SDK_CHECK_FLAG = 4;
	/**
	 * Broadcast action OrderMessage is registered for in onCreate; any broadcast with it shows the
	 * progress dialog and reloads this order.
	 */
	public static final String ORDERDETAIL_ACTION = "cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER";
	private TextView order_status, order_notice;
	private ImageView mQuestion;
	private MPullScrollView mScrollView;
	private TextView tv_status;
	private TextView tv_label;
	private Button btnRight;
	private Button btn_pay, btn_paylastmoney;
	private Button btnpic, btnphoto;
	private Button btncomment;
	private MTimer tv_effectivetime;
	private RelativeLayout rl_top, rl_address, rl_diy, rl_total;
	private ImageView mImageView;
	private TextView tv_name, tv_phone, tv_address, tv_diy, tv_diy_price,
			tv_total;
	private TextView tv_series_name, tvseries_info, tv_createdTime,
			tv_payment, tv_payment_price, tv_call, tv_orderNO, tv_base,
			tv_date;
	private LinearLayout configLayout, appraise, llevaluationActions,
			ll_address;
	private Button btn_timeline;
	private RadioButton rdo_detail, rdo_timeline;

	/**
	 * Request code for the address picker opened from ll_address; onActivityResult matches it
	 * before the photo and comment codes.
	 */
	private int REQ_ADDRESS = 0X65;
	private Context context;
	/**
	 * status holds the orderStatus of the last load as a string and must be numeric, because
	 * initButtonEvent parses it with Integer.parseInt. An empty addressId or "0" counts as no
	 * delivery address, both for btn_pay and for showing the address block.
	 */
	private String orderid, msg, addressId, status;
	/**
	 * Remaining times read from the order; startTimes treats them as seconds, and initButtonEvent
	 * treats a value of zero or less as an expired order.
	 */
	private long effectiveTimestamp, effectivePhotoTimestamp;
	/**
	 * Sent to the engine with every doOrderAction call; set true by the cancel confirmation and
	 * the final-payment button, and false by btn_pay.
	 */
	private boolean iscanceled;
	/**
	 * The "results" map of the most recent load, replaced as a whole each time; null until the
	 * first load returns.
	 */
	private Map<String, Object> mData;
	private MyProgressDialog dg;
	/**
	 * Set only when Alipay reports status 9000, then passed into the next showAlipayPop or
	 * showWechatPop call.
	 */
	private boolean isPaySuccess;
	private MaterialDialog appraiseDialog;
	private MaterialDialog unpleaseDialog;
	/**
	 * Blocks a second satisfaction submit while one is pending; set before commitPleased and
	 * cleared in checkErrors.
	 */
	private boolean hasCommit;
	private OrderDetailEngine orderDetailAction;
	private OrderMessage orderMessage;
	/**
	 * Offline-payment dialog returned by the engine; initButtonEvent dismisses it on every reload
	 * so a reload in status 28 does not stack a second one.
	 */
	private MaterialDialog payOffMaterial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_direct);
		context = this;
		// Marks the application-wide currentActivity; onDestroy sets it back to an empty string.
		MyApplication.getInstance().addActivity(this);
		MyApplication.currentActivity = "5";
		// The progress dialog has to exist before the engine, which receives it, and it is shown
		// just before the first load.
		dg = new MyProgressDialog(this);

		// The WeChat API object is registered with the app id and passed to the engine, which uses
		// it for WeChat payment in status 27.
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		orderDetailAction = new OrderDetailEngine(context, dg, api);
		orderMessage = new OrderMessage();

		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ORDERDETAIL_ACTION);
		registerReceiver(orderMessage, intentFilter);

		// initView must run before initData, because initData hides btn_pay right away and its
		// callback writes to every view found here.
		initView();

		// "msg" is an optional notice shown in a dialog below; a non-empty "adValue" extra
		// replaces the "id" extra as the order id.
		msg = getIntent().getStringExtra("msg");
		String adValue = getIntent().getStringExtra("adValue");
		orderid = getIntent().getStringExtra("id");
		if (!StringUtils.isEmpty(adValue)) {
			orderid = adValue;
		}

		Log.i("BuyDirect", orderid);

		// The notice dialog has no negative button, and its positive button only dismisses it.
		if (!StringUtils.isEmpty(msg)) {
			final MaterialDialog dialog = UIHelper.getMaterialDialog(context,
					"温馨提示", msg);
			dialog.setNegativeButton(null)
					.setPositiveButton(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}).show();

		}

		dg.show();

		initData();
	}

	/**
	 * 控件初始化设置
	 */
	private void initView() {
		rdo_detail = (RadioButton) findViewById(R.id.rdo_detail);
		rdo_timeline = (RadioButton) findViewById(R.id.rdo_timeline);

		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		btn_timeline = (Button) findViewById(R.id.btn_timeline);
		// Opens the timeline screen. The name, image and info fields are added only when mData
		// already holds a non-empty itemSnapshotIDLocal; before the first load the bundle carries
		// just the id and a price converted from null.
		btn_timeline.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("id", orderid);
				if (mData != null && mData.containsKey("itemSnapshotIDLocal")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> maps = (Map<String, Object>) mData
							.get("itemSnapshotIDLocal");
					if (maps != null && maps.size() > 0) {
						b.putString("imgUrl", StringUtils.toString(maps
								.get("photosLocalFirst")));
						b.putString("name", StringUtils.toString(maps
								.get("itemName")));
						b.putString("info",
								StringUtils.toString(maps.get("info")));
					}
				}
				b.putString("price",
						StringUtils.toString(mData == null ? null : mData.get("price")));
				UIHelper.startActivity(OrderDetailActivity.this,
						OrderTimelineActivity.class, b);

			}
		});

		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_label = (TextView) findViewById(R.id.tv_label);
		tv_label.setVisibility(View.GONE);
		configLayout = (LinearLayout) findViewById(R.id.configLayout);

		btncomment = (Button) findViewById(R.id.comment);

		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MyTextView title = (MyTextView) findViewById(R.id.title);
		btnRight = (Button) findViewById(R.id.btnRight);
		title.setText("订单详情");
		// Cancel confirmation, non-cancelable. On confirm it sends the first cancelActions entry,
		// which initCannelEvent checked was present before it made btnRight visible.
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final MaterialDialog payOffDialog = UIHelper.getMaterialDialog(
						context, "温馨提示", "您是否确定取消订单或退款？");
				payOffDialog.setCanceledAble(false);
				payOffDialog.setPositiveButton(new OnClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onClick(View v) {
						payOffDialog.dismiss();
						List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
								.get("localNextOrderAction"))
								.get("cancelActions");
						// Set before the call so the engine receives true for a cancellation.
						iscanceled = true;

						String orderAction = localNextOrderActionList.get(0)
								.get("orderaction") + "";
						doOrderAction(orderAction);
					}
				}).show();
			}
		});
		mQuestion = (ImageView) findViewById(R.id.mQuestion);

		mScrollView = (MPullScrollView) findViewById(R.id.mScrollView);
		// Pulling down reloads the order; initData's callback calls onRefreshComplete to stop the
		// indicator.
		mScrollView
				.setOnRefreshListener(new OnRefreshListener<MScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<MScrollView> refreshView) {
						initData();
					}
				});

		MScrollView scrollView = mScrollView.getRefreshableView();
		// Lets onScroll recolor the top bar as the inner scroll view moves.
		scrollView.setOnScrollListener(this);

		order_status = (TextView) findViewById(R.id.order_status);
		order_notice = (TextView) findViewById(R.id.order_notice);
		btnpic = (Button) findViewById(R.id.select_pic);
		// Opens the negatives screen; the status extra is added only in status 82, and its
		// PHOTOMAKE result makes onActivityResult reload.
		btnpic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoNegativeActivity.class);
				intent.putExtra("id", orderid);
				if (!StringUtils.isEmpty(status) && status.equals("82")) {
					intent.putExtra("status", status);
				}
				startActivityForResult(intent, PHOTOMAKE);//启动并返回
			}
		});
		btnphoto = (Button) findViewById(R.id.photo);
		// Status 96 opens PhotoCompletedActivity with an "id" extra, and 97 opens
		// PhotoPreviewActivity with "orderid" and "status"; any other status makes the click do
		// nothing. Both return under PHOTOCOMPLETED.
		btnphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(status)) {
					if (status.equals("96")) {
						Intent intent = new Intent(context,
								PhotoCompletedActivity.class);
						intent.putExtra("id", orderid);
						startActivityForResult(intent, PHOTOCOMPLETED);//启动并返回
					} else if (status.equals("97")) {
						Intent intent = new Intent(context,
								PhotoPreviewActivity.class);
						intent.putExtra("orderid", orderid);
						intent.putExtra("status", status);
						startActivityForResult(intent, PHOTOCOMPLETED);//启动并返回
					}
				}
			}
		});

		// 底部地址栏
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		// Opens the address list; the chosen address comes back in onActivityResult under
		// REQ_ADDRESS. Whether this row reacts depends on setEnabled calls in initCannelEvent and
		// initButtonEvent.
		ll_address.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.startActivityForResult(OrderDetailActivity.this,
						AddressListActivity.class, "select", REQ_ADDRESS);
			}
		});

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);

		tv_effectivetime = (MTimer) findViewById(R.id.tv_effectivetime);
		tv_effectivetime.setVisibility(View.GONE);

		mImageView = (ImageView) findViewById(R.id.mImageView);
		tv_series_name = (TextView) findViewById(R.id.tv_series_name);
		tvseries_info = (TextView) findViewById(R.id.tvseries_info);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_payment_price = (TextView) findViewById(R.id.tv_payment_price);
		tv_diy = (TextView) findViewById(R.id.tv_diy);
		tv_diy_price = (TextView) findViewById(R.id.tv_diy_price);
		tv_total = (TextView) findViewById(R.id.tv_total);
		rl_diy = (RelativeLayout) findViewById(R.id.rl_diy);
		rl_total = (RelativeLayout) findViewById(R.id.rl_total);
		tv_call = (TextView) findViewById(R.id.tv_call);
		// The tag is the telephoneLocal value that initData copies from userIDLocal; until a load
		// sets it, the click does nothing.
		tv_call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tv_call.getTag() != null) {
					UIHelper.callPhoneStartActivity(OrderDetailActivity.this, tv_call.getTag().toString());
				}
			}
		});
		tv_orderNO = (TextView) findViewById(R.id.tv_orderNO);
		tv_createdTime = (TextView) findViewById(R.id.tv_createdTime);

		tv_base = (TextView) findViewById(R.id.tv_base);
		tv_date = (TextView) findViewById(R.id.tv_date);

		btn_pay = (Button) findViewById(R.id.btn_pay);
		// Payment needs a delivery address first; with an empty or "0" addressId only a toast is
		// shown.
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isEmpty(addressId)
						&& !addressId.equals("0")) {
					iscanceled = false;
					showPayPop();// 支付金额弹出框
				} else {
					ToastUtil.show(context, "请选择收货地址");
				}
			}
		});

		btn_paylastmoney = (Button) findViewById(R.id.btn_paylastmoney);
		// Unlike btn_pay, this sets iscanceled to true before the payment popup, and doOrderAction
		// forwards that value.
		btn_paylastmoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				iscanceled = true;
				showPayPop();
			}
		});

		appraise = (LinearLayout) findViewById(R.id.ll_appraise);
		llevaluationActions = (LinearLayout) findViewById(R.id.llevaluationActions);
		llevaluationActions.setVisibility(View.GONE);

	}

	/**
	 * 获取订单详情信息并展示
	 */
	private void initData() {
		// Hidden before each request so a stale pay button is not left showing; initButtonEvent
		// decides again once data arrives.
		btn_pay.setVisibility(View.GONE);
		orderDetailAction.getOrderDetailData(orderid, new OnSetDataListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void setViewData(Map<String, Object> result) {
				// Stops the pull-to-refresh indicator on every response, null or not.
				mScrollView.onRefreshComplete();
				if (result != null) {
					int errorCode = StringUtils.toInt(result.get("errorCode"));
					// A nonzero errorCode with a message opens a non-cancelable dialog whose OK
					// finishes the activity. The code below still renders whatever "results"
					// holds.
					if (errorCode != 0) {
						String str = StringUtils.toString(result.get("errorStr"));
						if (!StringUtils.isEmpty(str)) {
							final MaterialDialog dialog = MaterialDialog
									.getmInstance(context);
							dialog.setTitle("提示").setMessage(str);
							dialog.setCanceledAble(false);
							dialog.setNegativeButton(null)
									.setPositiveButton(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
											finish();
										}
									}, "确定").show();
						}
					}

					try {
						mData = (Map<String, Object>) result.get("results");
						if (mData != null) {
							// status must be set before initButtonEvent and the photo and
							// negatives click handlers read it.
							status = StringUtils.toString(mData.get("orderStatus"));
							// Confirmation buttons are rebuilt first; the method reads mData,
							// which was just assigned.
							initHotelAction();
							// 套餐
							if (mData.containsKey("itemSnapshotIDLocal")) {
								@SuppressWarnings("unchecked")
								Map<String, Object> maps = (Map<String, Object>) mData
										.get("itemSnapshotIDLocal");
								if (maps != null && maps.size() > 0) {
									UIHelper.setImageView(""
											+ maps.get("photosLocalFirst"),
											mImageView, R.drawable.default_img);
									tv_series_name.setText(""
											+ maps.get("itemName"));
									tvseries_info.setText("" + maps.get("info"));
								}
							}

							// 拍摄日期
							tv_date.setText(StringUtils.toString(mData.get("photoDate")));
							// 摄影门店
							if (mData.containsKey("photobaseIDLocal")) {
								@SuppressWarnings("unchecked")
								Map<String, Object> maps = (Map<String, Object>) mData
										.get("photobaseIDLocal");
								if (maps != null && maps.size() > 0) {
									tv_base.setText(StringUtils.toString(maps.get("storename")));
								}
							}
							// paymentType has two uses here: any value other than 3 strikes
							// through the DIY price, and in status 29 only the value 2 starts the
							// countdown.
							int paymentType = StringUtils.toInt(mData.get("paymentType"));
							// 底部信息
							int diyCount = 0;
							if (mData.containsKey("orderFactoryGoodsInfo")) {
								Map<String, Object> maps = (Map<String, Object>) mData
										.get("orderFactoryGoodsInfo");
								if (maps != null) {
									diyCount = StringUtils.toInt(maps.get("countTotal"));
									tv_diy.setText("DIY产品 " + diyCount + "件");
									tv_diy_price.setText("￥"
											+ maps.get("totalPrice"));
								}
							}

							// paymentType 不为3时DIY价格显示删除线
							if (paymentType != 3) {
								tv_diy_price
										.setTextColor(OrderDetailActivity.this
												.getResources().getColor(
														R.color.text_color));
								tv_diy_price.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
							}

							// 没有DIY产品时
							if (diyCount == 0) {
								rl_diy.setVisibility(View.GONE);
								rl_total.setVisibility(View.GONE);
							}

							tv_payment.setText(StringUtils.toString(mData.get("paymentTypeLabel")));
							tv_payment_price.setText("￥"
									+ StringUtils.toString(mData.get("price")));
							tv_total.setText("￥"
									+ StringUtils.toString(mData.get("sumPrice")));

							if (mData.containsKey("userIDLocal")) {
								@SuppressWarnings("unchecked")
								Map<String, Object> maps = (Map<String, Object>) mData
										.get("userIDLocal");
								if (maps != null) {
									tv_call.setTag(StringUtils.toString(maps.get("telephoneLocal")));
								}
							}
							// "" + value shows the id even when it is not a String; a missing id
							// shows "null".
							tv_orderNO.setText("" + mData.get("id"));
							tv_createdTime.setText(StringUtils.toString(mData.get("createTime")));

							if (mData.containsKey("orderStatusLocal")) {
								@SuppressWarnings("unchecked")
								Map<String, Object> maps = (Map<String, Object>) mData
										.get("orderStatusLocal");
								if (maps != null) {
									order_status.setText(StringUtils.toString(maps
											.get("statusStr")));
									// The header status text copies the status label set just
									// above.
									tv_status.setText(order_status.getText()
											.toString());
									order_notice.setText(StringUtils.toString(maps
											.get("statusDescription")));
								}
							}

							// 收货地址ID
							addressId = StringUtils.toString(mData.get("receivingAddressID"));
							if (mData.containsKey("receivingAddressIDInfo")) {
								@SuppressWarnings("unchecked")
								Map<String, Object> maps = (Map<String, Object>) mData
										.get("receivingAddressIDInfo");
								if (maps != null
										&& !StringUtils.isEmpty(addressId)
										&& !addressId.equals("0")) {
									mQuestion.setVisibility(View.GONE);
									tv_name.setText("收货人："
											+ StringUtils.toString(maps.get("consignee")));
									tv_phone.setText(StringUtils.toString(maps.get("telephone")));
									tv_address.setText("收货地址："
											+ StringUtils.toString(maps.get("areaLabel"))
											+ " "
											+ StringUtils.toString(maps.get("address")));

									rl_address.setVisibility(View.VISIBLE);
								}
							}

							// The countdown is reset before the status is checked, so a reload
							// never leaves an earlier timer running.
							tv_effectivetime.setVisibility(View.GONE);
							tv_effectivetime.stop();
							tv_label.setVisibility(View.GONE);
							int effectiveTimeType = StringUtils.toInt(mData.get("effectiveTimeType"));
							// 需要显示倒计时的状态
							if (!StringUtils.isEmpty(status)) {
								// Statuses 21, 23, 26, 27 and 28 count down effectiveTimestamp
								// when effectiveTimeType is 1, and the timer drives btn_pay.
								// initButtonEvent reads this same field later, so it must be
								// assigned here first.
								if (status.equals("21") || status.equals("23")
										|| status.equals("26")
										|| status.equals("27")
										|| status.equals("28")) {
									effectiveTimestamp = StringUtils.toLong(mData
											.get("effectiveTimestamp"));
									if (effectiveTimeType == 1
											&& effectiveTimestamp > 0) {
										tv_status.setVisibility(View.GONE);
										tv_label.setText("支付剩余时间：");
										tv_label.setVisibility(View.VISIBLE);
										startTimes(effectiveTimestamp, 1);
									} else {
										tv_effectivetime.stop();
										tv_effectivetime.setVisibility(View.GONE);
									}
								} else if (status.equals("29")) {
									// Status 29 uses effectivePhotoTimestamp with
									// effectiveTimeType 2, and the timer drives btn_paylastmoney.
									effectivePhotoTimestamp = StringUtils
											.toLong(mData
													.get("effectivePhotoTimestamp"));
									if (effectiveTimeType == 2
											&& effectivePhotoTimestamp > 0) {
										// depositTips comes from the response's top-level
										// extraInfo, not from "results", and its dialog opens
										// again on every reload in status 29.
										if (result.containsKey("extraInfo")) {
											@SuppressWarnings("unchecked")
											Map<String, Object> maps = (Map<String, Object>) result
													.get("extraInfo");
											if (maps != null
													&& maps.containsKey("depositTips")) {
												String depositTips = StringUtils
														.toString(maps
																.get("depositTips"));
												if (!StringUtils
														.isEmpty(depositTips)) {
													final MaterialDialog dialog = UIHelper
															.getMaterialDialog(
																	context,
																	"温馨提示",
																	depositTips);
													dialog.setNegativeButton(
															null)
															.setPositiveButton(
																	new OnClickListener() {
																		@Override
																		public void onClick(
																				View v) {
																			dialog.dismiss();

																		}
																	}).show();
												}
											}
										}
										// Only paymentType 2 starts the final-payment countdown;
										// with other types the timer stays hidden and
										// initButtonEvent still decides expiry from the timestamp.
										if (paymentType == 2) {
											tv_status.setVisibility(View.GONE);
											tv_label.setText("支付剩余时间：");
											tv_label.setVisibility(View.VISIBLE);
											startTimes(
													effectivePhotoTimestamp, 2);
										}
									} else {
										tv_effectivetime.stop();
										tv_effectivetime
												.setVisibility(View.GONE);
									}
								}
							}

							// Order matters here. initCannelEvent sets btnRight and ll_address
							// from cancelActions, then initButtonEvent disables ll_address and may
							// hide or show btnRight again by status, so its decisions win.
							initCannelEvent((Map<String, Object>) mData
									.get("localNextOrderAction"));
							initButtonEvent();

							// 评论操作
							llevaluationActions.removeAllViews();
							Map<String, Object> orderMap = (Map<String, Object>) mData
									.get("localNextOrderAction");
							if (orderMap != null
									&& orderMap
											.containsKey("evaluationActions")) {
								List<Map<String, Object>> evaluationActionsList = (List<Map<String, Object>>) orderMap
										.get("evaluationActions");
								llevaluationActions.setVisibility(View.VISIBLE);
								// Each evaluationActions entry becomes a full-width button labeled
								// actionLabel. Its actionType is captured for the click and also
								// stored as the tag.
								for (int i = 0; i < evaluationActionsList.size(); i++) {
									final Button button = new Button(context);
									LayoutParams llp = new LayoutParams(
											LayoutParams.MATCH_PARENT,
											LayoutParams.WRAP_CONTENT);
									button.setLayoutParams(llp);

									button.setBackgroundResource(R.drawable.btn_white_bg);

									button.setText(StringUtils
											.toString(evaluationActionsList
													.get(i).get("actionLabel")));
									final String type = StringUtils
											.toString(evaluationActionsList
													.get(i).get("actionType"));
									button.setTag(type);
									button.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											Bundle bd = new Bundle();
											bd.putString("actionType", type);
											bd.putString("orderId", orderid);
											bd.putString("title", button.getText().toString());
											if (type.equals("11")
													|| type.equals("21")
													|| type.equals("31")
													|| !type.equals("61")) {
											}

											// Opens OrderJudgeActivity with the action type, order
											// id and the button text as its title.
											UIHelper.startActivity(context, OrderJudgeActivity.class,	"fromdetail", bd);
										}
									});
									llevaluationActions.addView(button);
								}
							}
						}
					} catch (Exception e) {}
				}
			}
		});
	}

	/**
	 * 往appraise里面添加button，用户确认操作
	 */
	private void initHotelAction() {
		// Both are captured once for the click handlers below; "" + null would give the text
		// "null".
		final String orderId = "" + mData.get("id");
		final String uid = "" + mData.get("userID");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> orderDetailConfirm = (List<Map<String, Object>>) mData
				.get("orderDetailConfirm");

		// Cleared and rebuilt on each load, one button per orderDetailConfirm entry, with no
		// buttons when the list is missing or empty.
		appraise.removeAllViews();
		if (orderDetailConfirm != null && orderDetailConfirm.size() > 0) {
			for (int i = 0; i < orderDetailConfirm.size(); i++) {
				Button appraiseBtton = new Button(context);
				appraiseBtton.setText((String) orderDetailConfirm.get(i).get(
						"actionLabel"));
				appraiseBtton.setTextColor(context.getResources().getColor(
						R.color.bgColor_overlay_black));
				appraiseBtton.setBackgroundResource(R.drawable.btn_white_bg);
				LayoutParams appraseParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// dip2px turns 10 dp into pixels for the current screen, used for all four
				// margins.
				int magin = DisplayUtil.dip2px(context, 10);
				appraseParams.setMargins(magin, magin, magin, magin);
				appraiseBtton.setLayoutParams(appraseParams);
				appraise.addView(appraiseBtton);

				final Map<String, Object> orderDetailInfo = orderDetailConfirm
						.get(i);
				appraiseBtton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The field is reassigned on every click so that checkErrors can dismiss
						// the dialog that is currently open.
						appraiseDialog = MaterialDialog.getmInstance(context);
						appraiseDialog.setTitle("温馨提示");
						appraiseDialog.needLine(true);
						appraiseDialog.setMessage(""
								+ orderDetailInfo.get("actionDescription"));
						appraiseDialog.setCanceledAble(false);
						appraiseDialog
								.setNegativeButton(new OnClickListener() {

									@Override
									public void onClick(View v) {
										appraiseDialog.dismiss();
										// "不满意" closes this dialog and opens the complaint dialog,
										// prefilled with the entry's content, which submits
										// UNPLEASE.
										showUnPleaseDialog(
												uid,
												orderId,
												orderDetailInfo.get("id") + "",
												orderDetailInfo.get("type")
														+ "",
												UNPLEASE,
												orderDetailInfo
														.get("content") + "");
									}
								}, "不满意")
								.setPositiveButton(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// "满意" submits PLEASE with no suggestion; hasCommit makes
										// repeated taps send at most one request until checkErrors
										// answers.
										if (!hasCommit) {
											hasCommit = true;
											orderDetailAction
													.commitPleased(
															uid,
															orderId,
															orderDetailInfo.get("id")
																	+ "",
															orderDetailInfo
																	.get("type")
																	+ "",
															PLEASE, null,
															new OncheckError() {
																@Override
																public void checkError(
																		Map<String, Object> result) {
																	checkErrors(result);
																}
															});
										}
									}
								}, "满意").show();
					}
				});
			}
		}
	}

	/**
	 * 检验错误
	 * 
	 * @param result
	 *            返回结果
	 */
	private void checkErrors(Map<String, Object> result) {
		// The value is parsed from its string form, so an Integer or a String errorCode gives the
		// same number.
		int errorCode = Integer.parseInt(result.get("errorCode") + "");
		String errorStr = result.get("errorStr") + "";

		// On success each dialog that has ever been created is dismissed and the order is
		// reloaded. Neither field is cleared, so after both dialogs have been used one success
		// runs initData twice.
		if (errorCode == 0) {
			if (unpleaseDialog != null) {
				unpleaseDialog.dismiss();
				initData();
			}
			if (appraiseDialog != null) {
				appraiseDialog.dismiss();
				initData();
			}
		}
		// The server's errorStr is shown after success and failure alike, and hasCommit is cleared
		// so another submit can be made.
		Toast.makeText(context, errorStr, Toast.LENGTH_SHORT).show();
		hasCommit = false;
	}

	/**
	 * 显示抱怨窗口
	 * 
	 * @param uid
	 *            用户ID
	 * @param orderid
	 *            订单ID
	 * @param changeId
	 *            被抱怨的操作ID
	 * @param type
	 *            操作类型
	 * @param confirmStatus
	 *            2 代表满意 ; 3 代表不满意
	 * @param content
	 *            最初的描述
	 */
	private void showUnPleaseDialog(final String uid, final String orderid,
			final String changeId, final String type,
			final int confirmStatus, String content) {
		// The orderid parameter shadows the field: callers pass the id read from mData, not the
		// intent extra.
		unpleaseDialog = MaterialDialog.getmInstance(context);
		unpleaseDialog.setTitle("温馨提示");
		unpleaseDialog.setCanceledAble(false);
		final View suggestLayout = View.inflate(context,
				R.layout.unpleasedialog_item, null);
		unpleaseDialog.setContentView(suggestLayout);

		final EditText suggestET = (EditText) suggestLayout
				.findViewById(R.id.et_unplease_desc);
		// The text box starts with the earlier complaint text when there is one; whatever it holds
		// at submit is sent as the suggestion.
		if (!TextUtils.isEmpty(content)) {
			suggestET.setText(content);
		}
		unpleaseDialog.setNegativeButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; hasCommit is not touched, because it is set only when a
				// submit starts.
				unpleaseDialog.dismiss();
			}
		}, "取消").setPositiveButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String suggest = suggestET.getText().toString();
				if (!hasCommit) {
					hasCommit = true;
					orderDetailAction.commitPleased(uid, orderid, changeId,
							type, confirmStatus, suggest,
							new OncheckError() {
								@Override
								public void checkError(Map<String, Object> result) {
									checkErrors(result);
								}
							});
				}
			}
		}, "提交").show();

	}

	/**
	 * 取消订单按钮初始化，根据订单状态来决定是否显示此按钮
	 * 
	 * @param status
	 *            订单状态
	 */
	@SuppressWarnings("unchecked")
	private void initCannelEvent(Map<String, Object> status) {
		// The parameter is the localNextOrderAction map, not the order status; it and its
		// cancelActions list must be present. A non-empty list shows btnRight labeled with the
		// first entry's btnStr.
		final List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) status
				.get("cancelActions");
		if (localNextOrderActionList.size() > 0) {
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText(""
					+ localNextOrderActionList.get(0).get("btnStr"));
			ll_address.setEnabled(true);
		} else {
			btnRight.setVisibility(View.GONE);
			ll_address.setEnabled(false);
		}
	}

	/**
	 * 初始化按钮——根据订单状态，决定各个按钮显示或隐藏
	 */
	protected void initButtonEvent() {
		// Every action button is hidden, tv_status is shown and the address row is disabled first,
		// so each status case only turns on what it needs. A status not listed in the switch
		// leaves them all hidden.
		btn_pay.setVisibility(View.GONE);
		btnpic.setVisibility(View.GONE);
		configLayout.setVisibility(View.GONE);
		btncomment.setVisibility(View.GONE);
		btnphoto.setVisibility(View.GONE);
		btn_paylastmoney.setVisibility(View.GONE);

		tv_status.setVisibility(View.VISIBLE);
		ll_address.setEnabled(false);

		// Closes an offline-payment dialog left open by an earlier load before a new one may be
		// created.
		if (payOffMaterial != null) {
			payOffMaterial.dismiss();
		}

		switch (Integer.parseInt(status)) {
		case 21:
			// Zero or less counts as expired: the label reads "订单已过期" and payment and cancel are
			// hidden. Otherwise the pay button and address picker are enabled.
			if (effectiveTimestamp <= 0) {
				tv_effectivetime.setVisibility(View.GONE);
				tv_label.setText("订单已过期");
				tv_label.setVisibility(View.VISIBLE);

				btn_pay.setVisibility(View.GONE);
				btnRight.setVisibility(View.GONE);
				ll_address.setEnabled(false);
			} else {
				btn_pay.setVisibility(View.VISIBLE);
				ll_address.setEnabled(true);
			}
			tv_status.setVisibility(View.GONE);
			break;
		case 23:
			if (effectiveTimestamp <= 0) {
				tv_effectivetime.setVisibility(View.GONE);
				tv_label.setText("订单已过期");
				tv_label.setVisibility(View.VISIBLE);

				btn_pay.setVisibility(View.GONE);
				btnRight.setVisibility(View.GONE);
				ll_address.setEnabled(false);
			} else {
				btn_pay.setVisibility(View.VISIBLE);
				ll_address.setEnabled(true);
				// Unlike 21, status 23 shows btnRight whenever the order has not expired, whatever
				// initCannelEvent decided.
				btnRight.setVisibility(View.VISIBLE);
			}
			tv_status.setVisibility(View.GONE);
			break;
		case 26: // 支付宝支付
			if (effectiveTimestamp <= 0) {
				tv_effectivetime.setVisibility(View.GONE);
				tv_label.setText("订单已过期");
				tv_label.setVisibility(View.VISIBLE);

				btn_pay.setVisibility(View.GONE);
				btn_paylastmoney.setVisibility(View.GONE);
				ll_address.setEnabled(false);
			} else {
				// While not expired, every load in this status opens the engine's Alipay popup.
				// Its refresh callback reloads, and its action callback sends the first
				// nextActions entry.
				orderDetailAction.showAlipayPop(this, orderid, mHandler,
						isPaySuccess, new OnRefreshDataListener() {
							@Override
							public void refreshData() {
								initData();

							}
						}, new OnDoOrderActionListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void doMOrderAction() {
								List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
										.get("localNextOrderAction"))
										.get("nextActions");
								String orderAction = localNextOrderActionList
										.get(0).get("orderaction") + "";
								doOrderAction(orderAction);
							}
						});
				ll_address.setEnabled(true);
				btnRight.setVisibility(View.VISIBLE);
			}
			tv_status.setVisibility(View.GONE);
			break;
		case 27: // 微信支付
			if (effectiveTimestamp <= 0) {
				tv_effectivetime.setVisibility(View.GONE);
				tv_label.setText("订单已过期");
				tv_label.setVisibility(View.VISIBLE);

				btn_pay.setVisibility(View.GONE);
				btn_paylastmoney.setVisibility(View.GONE);
				ll_address.setEnabled(false);
			} else {
				// Same flow as 26 through the engine's WeChat popup; every load in this status
				// opens it again.
				orderDetailAction.showWechatPop(this, orderid, mHandler,
						isPaySuccess, new OnRefreshDataListener() {
							@Override
							public void refreshData() {
								initData();

							}
						}, new OnDoOrderActionListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void doMOrderAction() {
								List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
										.get("localNextOrderAction"))
										.get("nextActions");
								String orderAction = localNextOrderActionList
										.get(0).get("orderaction") + "";
								doOrderAction(orderAction);
							}
						});
				ll_address.setEnabled(true);
				btnRight.setVisibility(View.VISIBLE);
			}
			tv_status.setVisibility(View.GONE);
			break;
		case 28: // 线下付款
			if (effectiveTimestamp <= 0) {
				tv_effectivetime.setVisibility(View.GONE);
				tv_label.setText("订单已过期");
				tv_label.setVisibility(View.VISIBLE);

				btn_pay.setVisibility(View.GONE);
				btn_paylastmoney.setVisibility(View.GONE);
				ll_address.setEnabled(false);
			} else {
				// The order's checkCode goes to the offline-payment dialog, which is kept so the
				// next initButtonEvent can dismiss it; its refresh callback shows the progress
				// dialog before reloading.
				String checkCode = StringUtils.toString(mData.get("checkCode"));
				payOffMaterial = orderDetailAction.showPayOfflinePop(checkCode,
						new OnRefreshDataListener() {
							@Override
							public void refreshData() {
								dg.show();
								initData();

							}
						}, new OnDoOrderActionListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void doMOrderAction() {
								List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
										.get("localNextOrderAction"))
										.get("nextActions");
								String orderAction = localNextOrderActionList
										.get(0).get("orderaction") + "";
								doOrderAction(orderAction);
							}
						});
				ll_address.setEnabled(true);
				btnRight.setVisibility(View.VISIBLE);
			}
			tv_status.setVisibility(View.GONE);
			break;
		case 29: // 尾款支付
			// Status 29 decides expiry from effectivePhotoTimestamp and offers only the
			// final-payment button.
			if (effectivePhotoTimestamp <= 0) {
				tv_effectivetime.setVisibility(View.GONE);
				tv_label.setText("订单已过期");
				tv_label.setVisibility(View.VISIBLE);

				btn_paylastmoney.setVisibility(View.GONE);
				ll_address.setEnabled(false);
			} else {
				btn_paylastmoney.setVisibility(View.VISIBLE);
				ll_address.setEnabled(true);
			}
			tv_status.setVisibility(View.GONE);
			break;
		case 81: // 查看底片
			tv_effectivetime.setVisibility(View.GONE);
			tv_label.setVisibility(View.GONE);
			ll_address.setEnabled(false);
			btnpic.setVisibility(View.VISIBLE);
			break;
		// Status 82 shows the negatives button only; the negatives screen then receives the status
		// extra.
		case 82:
			btnpic.setVisibility(View.VISIBLE);
			break;
		case 96:
			tv_effectivetime.setVisibility(View.GONE);
			tv_label.setVisibility(View.GONE);
			ll_address.setEnabled(false);
			btnphoto.setVisibility(View.VISIBLE);
			break;
		case 97:
			tv_effectivetime.setVisibility(View.GONE);
			tv_label.setVisibility(View.GONE);
			ll_address.setEnabled(false);
			// Status 97 relabels the photo button, whose click opens PhotoPreviewActivity for this
			// status.
			btnphoto.setText("查看底片");
			btnphoto.setVisibility(View.VISIBLE);
			break;
		case 121: // 配置产品
			tv_effectivetime.setVisibility(View.GONE);
			tv_label.setVisibility(View.GONE);
			ll_address.setEnabled(false);
			configLayout.setVisibility(View.VISIBLE);
			break;
		case 131: // 评论
			tv_effectivetime.setVisibility(View.GONE);
			tv_label.setVisibility(View.GONE);
			ll_address.setEnabled(false);
			btncomment.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 计时方法
	 * 
	 * @param l
	 *            剩余时间
	 * @param btnType
	 *            时间确认，以及需要展示的按钮
	 */
	private void startTimes(long l, int btnType) {
		tv_effectivetime.setVisibility(View.VISIBLE);
		// Splits a count of seconds into parts by integer division. For l = 90061: day = 1, hour =
		// 25 − 24 = 1, min = 1501 − 1440 − 60 = 1, s = 90061 − 86400 − 3600 − 60 = 1.
		int day = (int) (l / (24 * 3600));
		int hour = (int) ((l / 3600) - (24 * day));
		int min = (int) ((l / 60) - (24 * day * 60) - (hour * 60));
		int s = (int) (l
				- (day * 24 * 60 * 60) - (hour * 60 * 60) - (min * 60));

		// Type 1 binds the timer to btn_pay and type 2 to btn_paylastmoney; any other type makes
		// the timer visible without starting it.
		if (btnType == 1) {
			tv_effectivetime.setDayAndTime(btn_pay, tv_label, day, hour, min, s);
			tv_effectivetime.start();
		} else if (btnType == 2) {
			tv_effectivetime.setDayAndTime(btn_paylastmoney, tv_label, day, hour, min, s);
			tv_effectivetime.start();
		}
	}

	/**
	 * 弹窗选择付款方式
	 */
	@SuppressWarnings("unchecked")
	private void showPayPop() {
		// The dialog's positive button is labeled "取消" and only closes it; the four buttons inside
		// payment_pop close it and pick a payment.
		View back = getLayoutInflater().inflate(R.layout.payment_pop, null);
		final MaterialDialog payOffDialog = UIHelper.showMaterialDialog(
				context, "请选择付款方式", back);
		payOffDialog.setPositiveButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payOffDialog.dismiss();
			}
		}, "取消");
		payOffDialog.show();

		// Buttons map to fixed nextActions positions: online 0, WeChat 1, offline 2, wallet 3. The
		// server's list order has to match.
		Button btnonline = (Button) back.findViewById(R.id.online);
		btnonline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payOffDialog.dismiss();
				doPayByOrderAction(0);
			}
		});

		Button wechatpay = (Button) back.findViewById(R.id.wechatpay);
		wechatpay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payOffDialog.dismiss();
				doPayByOrderAction(1);
			}
		});

		Button btnoffline = (Button) back.findViewById(R.id.offline);
		btnoffline.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				payOffDialog.dismiss();
				doPayByOrderAction(2);
			}
		});
		Button wallet = (Button) back.findViewById(R.id.pay_wallet);
		wallet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payOffDialog.dismiss();
				doPayByOrderAction(3);
			}
		});
	}

	/**
	 * 根据支付活动来执行操作
	 * 
	 * @param index
	 *            选中的支付方式
	 */
	@SuppressWarnings("unchecked")
	protected void doPayByOrderAction(int index) {
		// Needs a loaded mData whose nextActions holds at least index + 1 entries; a shorter list
		// throws IndexOutOfBoundsException.
		List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
				.get("localNextOrderAction")).get("nextActions");
		String orderAction = localNextOrderActionList.get(index)
				.get("orderaction") + "";
		doOrderAction(orderAction);
	}

	/**
	 * 执行订单操作，完成后刷新整个界面
	 * 
	 * @param orderAction
	 *            订单活动
	 */
	private void doOrderAction(String orderAction) {
		// The current iscanceled flag and addressId travel with the action; once the engine
		// reports completion the whole screen reloads. The last argument is passed as null.
		orderDetailAction.doOrderAction(orderAction, orderid, iscanceled,
				addressId, new OnRefreshDataListener() {
					@Override
					public void refreshData() {
						initData();
					}
				}, null);
	}

	/**
	 * 处理各个页面返回后的回调方法
	 * 
	 * @param requestCode
	 *            请求码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; canceled returns change nothing.
		if (resultCode == -1) {
			if (requestCode == REQ_ADDRESS) { // 如果是选择收货地址之后的回调
				if (data != null) {
					addressId = data.getStringExtra("id");
					tv_name.setText("收货人：" + data.getStringExtra("name"));
					tv_phone.setText(data.getStringExtra("phone"));
					tv_address.setText("收货地址：" + data.getStringExtra("address"));

					rl_address.setVisibility(View.VISIBLE);
					mQuestion.setVisibility(View.GONE);
				}
				// Runs even when no data came back, checking whatever addressId currently holds.
				validateAddressExist();			// 检验该地址是否存在
			} else if (requestCode == PHOTOMAKE || requestCode == PHOTOCOMPLETED
					|| requestCode == COMMENTS) {	// 底片、照片或评论页面返回后刷新
				initData();
			}
		}
	}

	/**
	 * 检验该地址ID是否存在——操作某些订单时有用
	 */
	private void validateAddressExist() {
		orderDetailAction.validateAddressExist(addressId,
				new OnRefreshAddressListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void doRefreshAddress(Map<String, Object> result) {
						// On success the address views are filled from the server's copy. When the
						// server returns no results, addressId is cleared, so btn_pay then asks
						// for an address again.
						if ("0".equals(result.get("errorCode") + "")) {
							Map<String, Object> returnObj = (Map<String, Object>) result
									.get("results");
							if (returnObj != null) {
								tv_name.setText("收货人："
										+ StringUtils.toString(returnObj
												.get("consignee")));
								tv_phone.setText(StringUtils.toString(returnObj
										.get("telephone")));
								tv_address.setText("收货地址："
										+ StringUtils.toString(returnObj
												.get("areaLabel"))
										+ StringUtils.toString(returnObj
												.get("address")));
							} else {
								addressId = "";
								tv_name.setText("");
								tv_phone.setText("");
								tv_address.setText("请选择收货地址");

								rl_address.setVisibility(View.GONE);
							}
						} else {
							// On an error code the block is hidden but addressId keeps its value.
							rl_address.setVisibility(View.GONE);
							tv_address.setText("请选择收货地址");
						}
					}
				});
	}

	// 物流
	public void onLogistics(View view) {
		// The View parameter matches the signature Android uses for click handlers named in a
		// layout's onClick attribute.
		Intent intent = new Intent(this, LogisticsActivity.class);
		intent.putExtra("orderid", orderid);
		startActivity(intent);
	}

	// 确认
	@SuppressWarnings("unchecked")
	public void onComfirm(View view) {
		// Confirmation always sends the first nextActions entry and needs a loaded mData.
		List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
				.get("localNextOrderAction")).get("nextActions");
		String orderAction = localNextOrderActionList.get(0)
				.get("orderaction") + "";
		doOrderAction(orderAction);
	}

	@SuppressWarnings("unchecked")
	public void onComment(View view) {
		// Passes the first nextActions orderaction to CommentActivity; a RESULT_OK return under
		// COMMENTS reloads the order.
		List<Map<String, Object>> localNextOrderActionList = (List<Map<String, Object>>) ((Map<String, Object>) mData
				.get("localNextOrderAction")).get("nextActions");
		Intent intent = new Intent(this, CommentActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("orderaction",
				localNextOrderActionList.get(0).get("orderaction") + "");
		startActivityForResult(intent, COMMENTS);//启动并返回
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleans up what onCreate and the countdown set up: the currentActivity marker, the
		// receiver and the running timer.
		MyApplication.currentActivity = "";
		unregisterReceiver(orderMessage);
		tv_effectivetime.stop();
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.getRunningTasks(10);
	}

	/**
	 * 支付结果回调（支付宝）
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj must be the Alipay result string, which PayResult parses. Per the
				// comment below, 9000 marks success and 8000 only shows that confirmation is
				// pending.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Recorded before the reload so the next initButtonEvent passes true into the
					// payment popups.
					isPaySuccess = true;
					initData();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(OrderDetailActivity.this, "支付结果确认中",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(OrderDetailActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(OrderDetailActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 订单更新广播
	 * 
	 */
	public class OrderMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every matching broadcast shows the progress dialog and reloads the whole order.
			dg.show();
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The application-wide flag is cleared before the query so the result is fetched only
		// once; the refresh callback given here does nothing.
		if (MyApplication.refreshWeChatPay) {
			MyApplication.refreshWeChatPay = false;
			orderDetailAction.getWeChatPayResult(orderid,
					new OnRefreshDataListener() {
						@Override
						public void refreshData() {
						}
					});
		}
	}

	/****
	 * 根据滚动位置切换顶部栏背景色
	 */
	@Override
	public void onScroll(int scrollY) {
		// The threshold is 48 dp in pixels; at a density of 2.0 the bar turns grey from a scroll
		// of 96 px and turns white again below it.
		if (scrollY >= 48 * MyApplication.density) {
			rl_top.setBackgroundColor(Color.parseColor("#E6E5E5"));
		} else {
			rl_top.setBackgroundColor(Color.WHITE);
		}
	}
}

/*
 * Drives an order's detail screen: each network method puts a route key "r" and its parameters
 * into a map, sends it to Constant.APPURL through JsonUtils on an AsyncTask background thread, and
 * passes the parsed map back on the UI thread to a caller's listener or a toast. Most requests
 * show the shared progress dialog dg first and dismiss it when done; getOrderDetailData only
 * dismisses it, and commitPleased does not touch it. The popup methods inflate dialogs whose
 * buttons start WeChat or Alipay payment, switch the pay channel, or refresh through the listener
 * interfaces declared at the end. Alipay results return later as a Handler message tagged
 * SDK_PAY_FLAG.
 */
package cn.com.zalrilia.lvpai.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.usercenter.ShopsActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情处理类
 */
public class OrderDetailEngine {

	private static final int SDK_CHECK_FLAG = 4;
	/**
	 * Value of Message.what for the Alipay result posted to the caller's Handler, so that handler
	 * must match on 3 to read the result string from msg.obj.
	 */
	private static final int SDK_PAY_FLAG = 3;

	/**
	 * Taken from the context in the constructor and used by the three popup methods to inflate
	 * their layouts.
	 */
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Shared by every request, so a single dialog spans whichever request is running, and the next
	 * request's onPostExecute dismisses it.
	 */
	private MyProgressDialog dg;
	/**
	 * Overwritten by each request method, so it only ever refers to the most recently started
	 * task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	/**
	 * WeChat API handle, used to check the installed client's supported version and to send the
	 * PayReq.
	 */
	private IWXAPI api;

	/**
	 * The context supplies the layout inflater, toasts and dialogs, and starts ShopsActivity from
	 * the offline popup.
	 */
	public OrderDetailEngine(Context context, MyProgressDialog dg, IWXAPI api) {
		this.context = context;
		this.dg = dg;
		this.api = api;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 在线支付-微信支付
	 * 
	 * @param orderid
	 */
	public void doPayOnlineByWechat(final String orderid) {
		// Fetches prepay parameters from orderdetail/getWxPayInfo and, on success, sends a PayReq
		// to the WeChat client; the payment outcome is not read here, and getWeChatPayResult is
		// the separate query for it.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/getWxPayInfo");
				map.put("orderDetailID", orderid);
				try {
					// Read routes pass 1 as the second argument, while the update calls
					// doOrderAction and commitPleased pass 0.
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					// A thrown exception becomes an error map, so onPostExecute takes the same
					// errorCode/errorStr branch as a server-reported error instead of the task
					// failing.
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				dg.dismiss();
				// Concatenating with "" turns any value into text, so both the string "0" and the
				// integer 0 count as success, while a missing code becomes "null" and takes the
				// error branch.
				if ("0".equals("" + map.get("errorCode"))) {
					Map<String, Object> results = (Map<String, Object>) map.get("results");
					// A success response without results does nothing: no request is sent and no
					// toast is shown.
					if (results != null) {
						// 微信客户端支付功能所需的最低 API 版本
						boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
						if (isPaySupported) {
							PayReq req = new PayReq();
							req.appId = "WECHAT_APP_ID";
							// Each field is copied unchanged from the server's lowercase keys,
							// because WeChat verifies the sign against exactly these values.
							req.partnerId = StringUtils.toString(results.get("partnerid"));
							req.prepayId = StringUtils.toString(results.get("prepayid"));
							req.nonceStr = StringUtils.toString(results.get("noncestr"));
							req.timeStamp = StringUtils.toString(results.get("timestamp"));
							req.packageValue = StringUtils.toString(results.get("package"));
							req.sign = StringUtils.toString(results.get("sign"));
							// Hands the request to the WeChat client; the result arrives through
							// WeChat's own callback, not through this engine.
							api.sendReq(req);
						} else {
							ToastUtil.show(context, "您当前微信不支持支付功能");
						}
					}
				} else {
					// If the response has no errorStr, the toast shows "null".
					ToastUtil.show(context, "" + map.get("errorStr"));
				}
			}

		};
		task.execute("");
	}

	/**
	 * 在线支付-支付宝支付订单
	 * 
	 * @param orderid
	 */
	public void doAlipay(final Activity activity, final String orderid, final Handler mHandler) {
		// Fetches the Alipay order string from orderdetail/GetPayInfo and passes it to pay(); this
		// route's id key is the lowercase orderdetailid, unlike the WeChat route.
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
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				dg.dismiss();
				if ("0".equals("" + map.get("errorCode"))) {
					// The whole results value, as text, is used as the order info that Alipay
					// receives.
					String orderInfo = "" + map.get("results");
					pay(activity, orderInfo, mHandler);
				} else {
					ToastUtil.show(context, "" + map.get("errorStr"));
				}
			}

		};
		task.execute("");
	}

	/**
	 * PayTask.pay blocks until the user leaves the Alipay flow, so it runs on a new thread and
	 * posts its result string to mHandler, which must not be null.
	 */
	private void pay(final Activity activity, final String payInfo, final Handler mHandler) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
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

	/**
	 * 取消、确定订单
	 * 
	 * @param orderaction
	 * @param orderid
	 *            订单ID
	 * @param args
	 *            可选的拍摄日期
	 */
	public void doOrderAction(final String orderaction, final String orderid, final boolean iscanceled,
			final String addressId, final OnRefreshDataListener onRefreshDataListener, final String couponCode, final String... args) {
		// Posts orderdetail/update with the order id and action, adding optional fields only when
		// they carry a value.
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
				// The address is added whenever the order is not being cancelled, even if
				// addressId is null.
				if (!iscanceled)
					map.put("receivingAddressID", addressId); // 取消时收货地址不传
				// A null or empty coupon code is left out of the request.
				if (!StringUtils.isEmpty(couponCode)) {
					map.put("couponCode", couponCode);
				}
				// Only the first vararg is used as the photo date; any further values are ignored,
				// and an empty first value adds nothing.
				if (args != null && args.length > 0) {
					String selectedDate = args[0];
					if (!StringUtils.isEmpty(selectedDate)) {
						map.put("photodate", selectedDate);
					}
				}

				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				dg.dismiss();
				if ("0".equals("" + map.get("errorCode"))) {
					// The listener runs only on success; a failed action only shows the server's
					// error text.
					if (onRefreshDataListener != null) {
						onRefreshDataListener.refreshData();
					}
				} else {
					ToastUtil.show(context, "" + map.get("errorStr"));
				}
			}
		};
		task.execute("");
	}

	/**
	 * 显示支付宝支付弹窗
	 * 
	 * @param onRefreshDataListener
	 * @param onDoOrderActionListener
	 * @param mHandler
	 */
	public void showAlipayPop(final Activity activity, final String orderid, final Handler mHandler,
			boolean isPaySuccess, final OnRefreshDataListener onRefreshDataListener,
			final OnDoOrderActionListener onDoOrderActionListener) {
		// Uses the same pay_online_bg layout as showWechatPop: the pay button closes the dialog
		// and starts doAlipay, the channel button closes it and calls the caller's channel switch,
		// and the refresh button leaves it open.
		View view = mInflater.inflate(R.layout.pay_online_bg, null);
		final MaterialDialog materialDialog = UIHelper.showMaterialDialog(context, "正在线上付款中", view);
		materialDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		}, "取消");
		materialDialog.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText("温馨提示：您可以到通过支付宝付款。");

		LinearLayout notice = (LinearLayout) view.findViewById(R.id.notice);
		Button btnshop = (Button) view.findViewById(R.id.pay);
		btnshop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				materialDialog.dismiss();
				doAlipay(activity, orderid, mHandler);
			}
		});

		Button btnChannel = (Button) view.findViewById(R.id.paychannel);
		btnChannel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				materialDialog.dismiss();
				if (onDoOrderActionListener != null) {
					onDoOrderActionListener.doMOrderAction();
				}
			}
		});

		Button btnrefresh = (Button) view.findViewById(R.id.refresh);
		// Unlike the offline popup's refresh button, this one keeps the dialog open while the
		// caller reloads.
		btnrefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onRefreshDataListener != null) {
					onRefreshDataListener.refreshData();
				}
			}
		});

		// 支付成功，隐藏按钮并显示提示
		if (isPaySuccess) {
			btnshop.setVisibility(View.GONE);
			btnChannel.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
		} else {
			btnshop.setVisibility(View.VISIBLE);
			btnChannel.setVisibility(View.VISIBLE);
			notice.setVisibility(View.GONE);
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param orderid
	 * @param onDoOrderActionListener
	 * @param onRefreshDataListener
	 * @param mHandler
	 */
	public void showWechatPop(final Activity activity, final String orderid, final Handler mHandler,
			boolean isPaySuccess, final OnRefreshDataListener onRefreshDataListener,
			final OnDoOrderActionListener onDoOrderActionListener) {
		// Mirrors showAlipayPop, except that the pay button starts doPayOnlineByWechat with the
		// order id.
		View view = mInflater.inflate(R.layout.pay_online_bg, null);
		final MaterialDialog materialDialog = UIHelper.showMaterialDialog(context, "正在线上付款中", view);
		materialDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		}, "取消");
		materialDialog.show();
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText("温馨提示：您可以到通过微信付款。");

		LinearLayout notice = (LinearLayout) view.findViewById(R.id.notice);
		Button btnshop = (Button) view.findViewById(R.id.pay);
		btnshop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				materialDialog.dismiss();
				doPayOnlineByWechat(orderid);
			}
		});

		Button btnChannel = (Button) view.findViewById(R.id.paychannel);
		btnChannel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				materialDialog.dismiss();
				if (onDoOrderActionListener != null) {
					onDoOrderActionListener.doMOrderAction();
				}
			}
		});

		Button btnrefresh = (Button) view.findViewById(R.id.refresh);
		btnrefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (onRefreshDataListener != null) {
					onRefreshDataListener.refreshData();
				}
			}
		});

		// 支付成功，隐藏按钮并显示提示
		if (isPaySuccess) {
			btnshop.setVisibility(View.GONE);
			btnChannel.setVisibility(View.GONE);
			notice.setVisibility(View.VISIBLE);
		} else {
			btnshop.setVisibility(View.VISIBLE);
			btnChannel.setVisibility(View.VISIBLE);
			notice.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示线下付款弹窗
	 * 
	 * @param checkCode
	 * @param onRefreshDataListener
	 * @param onDoOrderActionListener
	 */
	public MaterialDialog showPayOfflinePop(final String checkCode, final OnRefreshDataListener onRefreshDataListener,
			final OnDoOrderActionListener onDoOrderActionListener) {
		// Shows the offline confirmation code and returns the dialog so the caller can dismiss it
		// later, for example after a refresh elsewhere.
		View view = mInflater.inflate(R.layout.pay_offline_bg, null);
		final MaterialDialog materialDialog = UIHelper.showMaterialDialog(context, "正在线下付款中", view);
		materialDialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialDialog.dismiss();
			}
		}, "取消");
		materialDialog.show();

		MyTextView tvCode = (MyTextView) view.findViewById(R.id.checkcode);
		// A null checkCode is shown as "确认码[null]".
		tvCode.setText("确认码[" + checkCode + "]");

		Button btnRefresh = (Button) view.findViewById(R.id.refresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				materialDialog.dismiss();
				if (onRefreshDataListener != null) {
					onRefreshDataListener.refreshData();
				}
			}
		});

		Button btnshop = (Button) view.findViewById(R.id.shops);
		btnshop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the shop list with mark=order and leaves the dialog open underneath.
				context.startActivity(new Intent(context, ShopsActivity.class).putExtra("mark", "order"));
			}
		});

		Button btnChannel = (Button) view.findViewById(R.id.paychannel);
		btnChannel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				materialDialog.dismiss();
				if (onDoOrderActionListener != null) {
					onDoOrderActionListener.doMOrderAction();
				}
			}
		});
		return materialDialog;
	}

	/**
	 * 微信订单查询
	 * 
	 * @param orderid
	 * @param onRefreshDataListener
	 */
	public void getWeChatPayResult(final String orderid, final OnRefreshDataListener onRefreshDataListener) {
		// Queries weChatPayLog/detailInfo but ignores the response; the listener refreshes on
		// success and error alike, so the reloaded detail data is what shows the payment status.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "weChatPayLog/detailInfo");
				map.put("orderDetailID", orderid);
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				dg.dismiss();
				if (onRefreshDataListener != null) {
					onRefreshDataListener.refreshData();
				}
			}

		};
		task.execute("");
	}

	/** 验证收货地址是否还存在 */
	public void validateAddressExist(final String addressId, final OnRefreshAddressListener onRefreshAddressListener) {
		// Passes the raw response, error map included, to the listener, which must check errorCode
		// itself to decide whether the address still exists.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "receivingAddress/detail");
				map.put("id", addressId);
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				dg.dismiss();
				if (onRefreshAddressListener != null) {
					onRefreshAddressListener.doRefreshAddress(map);
				}
			}

		};
		task.execute("");
	}

	/**
	 * 读取详情数据
	 * 
	 * @param orderid
	 *            订单ID
	 * @param onSetDataListener
	 */
	public void getOrderDetailData(final String orderid, final OnSetDataListener onSetDataListener) {
		// Does not show dg but dismisses it on completion, so a dialog the caller showed before
		// loading is closed when the data arrives.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderdetail/detail");
				// With an empty orderid the request goes out without an id parameter.
				if (!StringUtils.isEmpty(orderid)) {
					map.put("id", orderid);
				}
				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 1, map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				dg.dismiss();
				if (onSetDataListener != null) {
					onSetDataListener.setViewData(map);
				}
			}

		};
		task.execute("");
	}

	/**
	 * 提交确认结果
	 * 
	 * @param orderid
	 * @param uid
	 */
	public void commitPleased(final String uid, final String orderid, final String changeId, final String type,
			final int result, final String content, final OncheckError checkErrorListener) {
		// Posts orderDetailConfirm/update with the integer result as confirmStatus; no progress
		// dialog is involved, and checkErrorListener must not be null.
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("r", "orderDetailConfirm/update");
				map.put("id", changeId);
				map.put("userID", uid);
				map.put("orderDetailID", orderid);
				map.put("type", type);
				map.put("confirmStatus", result);
				// Only a null content is left out; an empty string is still sent.
				if (content != null)
					map.put("content", content);

				try {
					map = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				// Error maps built from exceptions reach checkError too, so the listener handles
				// both outcomes.
				if (map != null) {
					checkErrorListener.checkError(map);
				}
			}

		};
		task.execute("");
	}

	/**
	 * Called after a successful order action, after every WeChat pay query, and from the popups'
	 * refresh buttons.
	 */
	public interface OnRefreshDataListener {
		public void refreshData();
	}

	public interface OnRefreshAddressListener {
		public void doRefreshAddress(Map<String, Object> map);
	}

	public interface OnSetDataListener {
		public void setViewData(Map<String, Object> map);
	}

	/**
	 * Invoked by the popups' channel buttons after they close their dialog.
	 */
	public interface OnDoOrderActionListener {
		public void doMOrderAction();
	}

	public interface OncheckError {
		public void checkError(Map<String, Object> map);
	}
}

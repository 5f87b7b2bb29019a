/*
 * Shows the payment page for a plane-ticket order or for a change to one, and pays it with WeChat
 * Pay or Alipay. initView reads the mode from the intent's action and the order id from its
 * "plane_order_id" extra, registers the WeChat API, and registers the OrderMessage receiver.
 * loadData then fetches the order and shows only the payment options the server lists, tagging
 * each checkbox with its status code. doPay requests payment parameters for the checked option.
 * WeChat results return as a broadcast to OrderMessage, while Alipay results are posted from a
 * worker thread to mHandler. On success, paySuccess reports the status on a background thread and
 * shows a dialog whose button closes the page.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.interfaces.OnRefreshRequestListener;
import cn.com.zalrilia.lvpai.interfaces.OnRequestListener;
import cn.com.zalrilia.lvpai.ui.base.AppBaseActivity;
import cn.com.zalrilia.lvpai.ui.order.PayResult;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import com.alipay.sdk.app.PayTask;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshBase;
import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaneTicketPayActivity extends AppBaseActivity {

    @BindView(R.id.mScrollView)
    PullToRefreshScrollView mScrollView;
    @BindView(R.id.tv_orderNO)
    TextView tv_orderNO;
    @BindView(R.id.tv_orderType)
    TextView tv_orderType;
    @BindView(R.id.tv_pay_total)
    TextView tv_pay_total;

    @BindView(R.id.tv_wechat_poundage)
    TextView tv_wechat_poundage;
    @BindView(R.id.tv_ali_poundage)
    TextView tv_ali_poundage;
    @BindView(R.id.tv_wechat_poundage_total)
    TextView tv_wechat_poundage_total;
    @BindView(R.id.tv_ali_poundage_total)
    TextView tv_ali_poundage_total;

    @BindView(R.id.ll_pay)
    LinearLayout ll_pay;
    @BindView(R.id.chk_wechat)
    CheckBox chk_wechat;
    @BindView(R.id.chk_zhifubao)
    CheckBox chk_zhifubao;
    @BindView(R.id.rl_wechat)
    RelativeLayout rl_wechat;
    @BindView(R.id.rl_zhifubao)
    RelativeLayout rl_zhifubao;
    @BindView(R.id.btn_pay)
    Button btn_pay;


    public static final String ACTION_NORMAL_PAY = "normal_pay";// 普通支付
    public static final String ACTION_CHANGE_PAY = "change_pay";// 改签支付
    /**
     * Holds ACTION_NORMAL_PAY or ACTION_CHANGE_PAY. With any other value, loadData leaves the
     * content hidden and neither fetches nor pays, and doPay does nothing after its checkbox
     * check.
     */
    private String mAction;//动作
    private String orderId;


    /**
     * Together with checkZhifubao, this keeps at most one option checked: checking one clears the
     * other. Unchecking leaves both empty, and doPay then stops with a toast.
     */
    @OnClick(R.id.chk_wechat)
    public void checkWechat() {
        if (chk_wechat.isChecked()) {
            chk_zhifubao.setChecked(false);
        }
    }

    @OnClick(R.id.chk_zhifubao)
    public void checkZhifubao() {
        if (chk_zhifubao.isChecked()) {
            chk_wechat.setChecked(false);
        }
    }

    @OnClick(R.id.btn_pay)
    public synchronized void doPay(View v) {
        if (!chk_wechat.isChecked() && !chk_zhifubao.isChecked()) {
            ToastUtil.show("请选择付款方式");
            return;
        }
        if (ACTION_NORMAL_PAY.equals(mAction)) {
            payNormal();
        } else if (ACTION_CHANGE_PAY.equals(mAction)) {
            UIHelper.showConfirm(mContext, confirmTitle, new UIHelper.onSureClickListener() {
                @Override
                public void onSureClick() {
                    payChange();
                }
            });
        }
    }

    private IWXAPI wxapi;

    /**
     * Filled only from the change-order detail response and read only by doPay's confirmation
     * dialog.
     */
    private String confirmTitle = "";


    @Override
    public void initView() {
        // The content view must be set before ButterKnife.bind, because the binder looks up every
        // field's view in it.
        setContentView(R.layout.activity_plane_ticket_pay);
        ButterKnife.bind(this);
        initHeader(mActivity, R.string.title_plane_pay);

        if (getIntent() != null) {
            mAction = getIntent().getAction();
            orderId = getIntent().getStringExtra("plane_order_id");

            // The same app id is put into payReq.appId when a WeChat payment is sent.
            wxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
            wxapi.registerApp("YOUR_WECHAT_APP_ID");


            orderMessage = new OrderMessage();
            IntentFilter intentFilter = new IntentFilter();
            // This is the same action string that OrderMessage checks before it acts on an intent.
            intentFilter.addAction("cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER");
            // Only senders holding the app's signature permission (this app) reach the receiver, so
            // another app's broadcast can't mark the order paid.
            registerReceiver(orderMessage, intentFilter, "cn.com.zalrilia.lvpai.permission.PAY_RESULT", null);
        }

    }

    @Override
    public void addEvent() {
        // A pull on the scroll view repeats the full loadData cycle, including the reset of the
        // checkboxes.
        mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadData();
            }
        });
    }

    @Override
    public void initData() {
        loadData();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hides the content and all payment controls and defaults the selection to WeChat before each
     * fetch. The success callbacks then show only what the server allows, so stale options from an
     * earlier load do not stay visible.
     */
    private void loadData() {
        mScrollView.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        rl_wechat.setVisibility(View.GONE);
        rl_zhifubao.setVisibility(View.GONE);
        ll_pay.setVisibility(View.GONE);
        chk_wechat.setChecked(true);
        chk_zhifubao.setChecked(false);

        if (ACTION_NORMAL_PAY.equals(mAction)) {
            refreshNormalOrder();
        } else if (ACTION_CHANGE_PAY.equals(mAction)) {
            refreshChangeOrder();
        }
    }


    /**
     * Fetches the ticket order through route ticketOrder/orderDetail and fills the totals and
     * per-channel fees from the nested "results" map.
     */
    private void refreshNormalOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "ticketOrder/orderDetail");
        params.put("id", orderId);

        this.requestDataWithRefresh(params, true, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                mScrollView.setVisibility(View.VISIBLE);
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                tv_orderNO.setText(StringUtils.toString(results.get("orderIDLabel")));
                tv_orderType.setText(StringUtils.toString(results.get("regionTypeLabel")));
                tv_pay_total.setText(StringUtils.getSpannableString("￥" + StringUtils.toDecimal2String(results.get("ticketTotalPrice")), 2));

                tv_wechat_poundage_total.setText("￥" + StringUtils.toString(results.get("wechatTotalPrice")));
                tv_ali_poundage_total.setText("￥" + StringUtils.toString(results.get("alipayTotalPrice")));
                tv_wechat_poundage.setText("（含微信手续费" + StringUtils.toString(results.get("wechatPoundagePrice")) + "）");
                tv_ali_poundage.setText("（含支付宝手续费" + StringUtils.toString(results.get("alipayPoundagePrice")) + "）");


                // Each entry's actionStatus chooses a row: 31 shows the WeChat row and becomes
                // chk_wechat's tag, 36 does the same for Alipay, and other values are ignored. For
                // example, [{actionStatus:36}] leaves rl_wechat hidden from loadData, so WeChat
                // ends unchecked and Alipay checked.
                List<Map<String, Object>> payTypes = (List<Map<String, Object>>) results.get("actionStatusLabel");
                // A missing or empty list leaves the pay button and both options hidden, so the
                // order cannot be paid from this screen.
                if (payTypes != null && payTypes.size() > 0) {
                    btn_pay.setVisibility(View.VISIBLE);

                    ll_pay.setVisibility(View.VISIBLE);
                    for (int i = 0; i < payTypes.size(); i++) {
                        int actionStatus = StringUtils.toInt(payTypes.get(i).get("actionStatus"));
                        if (actionStatus == 31) {
                            rl_wechat.setVisibility(View.VISIBLE);
                            chk_wechat.setTag(actionStatus);
                        } else if (actionStatus == 36) {
                            rl_zhifubao.setVisibility(View.VISIBLE);
                            chk_zhifubao.setTag(actionStatus);
                        }
                    }
                    // When both rows are shown, WeChat is preferred and Alipay stays unchecked.
                    // Alipay is checked only when it is the sole visible option.
                    chk_wechat.setChecked(rl_wechat.getVisibility() == View.VISIBLE);
                    chk_zhifubao.setChecked(!chk_wechat.isChecked() && rl_zhifubao.getVisibility() == View.VISIBLE);
                }


            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mScrollView.onRefreshComplete();
                // loadData hid the view; it is shown again after a failed load so it can be pulled.
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Mirrors refreshNormalOrder for a change order. It uses route ticketEndorse/detail, reads the
     * number from "orderID" and the amount from "endorsePrice", saves confirmTitle, and matches
     * codes 731 and 736 instead of 31 and 36.
     */
    private void refreshChangeOrder() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "ticketEndorse/detail");
        params.put("id", orderId);

        this.requestDataWithRefresh(params, true, new OnRefreshRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                mScrollView.setVisibility(View.VISIBLE);
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                confirmTitle = StringUtils.toString(results.get("confirmTitle"));
                tv_orderNO.setText(StringUtils.toString(results.get("orderID")));
                tv_orderType.setText(StringUtils.toString(results.get("regionTypeLabel")));
                tv_pay_total.setText(StringUtils.getSpannableString("￥" + StringUtils.toDecimal2String(results.get("endorsePrice")), 2));

                tv_wechat_poundage_total.setText("￥" + StringUtils.toString(results.get("wechatTotalPrice")));
                tv_ali_poundage_total.setText("￥" + StringUtils.toString(results.get("alipayTotalPrice")));
                tv_wechat_poundage.setText("（含微信手续费" + StringUtils.toString(results.get("wechatPoundagePrice")) + "）");
                tv_ali_poundage.setText("（含支付宝手续费" + StringUtils.toString(results.get("alipayPoundagePrice")) + "）");


                List<Map<String, Object>> payTypes = (List<Map<String, Object>>) results.get("actionStatusLabel");
                if (payTypes != null && payTypes.size() > 0) {
                    btn_pay.setVisibility(View.VISIBLE);

                    ll_pay.setVisibility(View.VISIBLE);
                    for (int i = 0; i < payTypes.size(); i++) {
                        int actionStatus = StringUtils.toInt(payTypes.get(i).get("actionStatus"));
                        // 731 and 736 play the roles that 31 and 36 play for a normal order, and
                        // the same values are reused later in paySuccess.
                        if (actionStatus == 731) {
                            rl_wechat.setVisibility(View.VISIBLE);
                            chk_wechat.setTag(actionStatus);
                        } else if (actionStatus == 736) {
                            rl_zhifubao.setVisibility(View.VISIBLE);
                            chk_zhifubao.setTag(actionStatus);
                        }
                    }
                    chk_wechat.setChecked(rl_wechat.getVisibility() == View.VISIBLE);
                    chk_zhifubao.setChecked(!chk_wechat.isChecked() && rl_zhifubao.getVisibility() == View.VISIBLE);
                }


            }

            @Override
            public void onRefreshCompleted() {
                dismissProgress();
                mScrollView.onRefreshComplete();
                // loadData hid the view; it is shown again after a failed load so it can be pulled.
                mScrollView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Requests payment parameters for the order and sends the checked box's tag as actionStatus.
     * The callback reads the checkboxes again, which decides whether the response goes to WeChat
     * or Alipay.
     */
    private void payNormal() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "ticketOrder/getPayment");
        params.put("id", orderId);
        if (chk_wechat.isChecked()) {
            params.put("actionStatus", chk_wechat.getTag());
        } else if (chk_zhifubao.isChecked()) {
            params.put("actionStatus", chk_zhifubao.getTag());
        }
        // The progress shown here is dismissed in onCompleted. resultCallbackWechat also dismisses
        // it.
        showProgress("支付中...");
        requestData(params, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                if (chk_wechat.isChecked()) {
                    resultCallbackWechat(StringUtils.toInt(chk_wechat.getTag()), results);
                } else if (chk_zhifubao.isChecked()) {
                    // The Alipay path needs only the order string in "payInfoUrl", while the
                    // WeChat path needs the whole results map.
                    resultCallbackZhifubao(StringUtils.toInt(chk_zhifubao.getTag()), StringUtils.toString(results.get("payInfoUrl")));
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, false, 1);
    }


    /**
     * Same flow as payNormal but with route ticketEndorse/getPayment. It is reached only through
     * the confirmation dialog in doPay.
     */
    private void payChange() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("r", "ticketEndorse/getPayment");
        params.put("id", orderId);
        if (chk_wechat.isChecked()) {
            params.put("actionStatus", chk_wechat.getTag());
        } else if (chk_zhifubao.isChecked()) {
            params.put("actionStatus", chk_zhifubao.getTag());
        }
        showProgress("支付中...");
        requestData(params, new OnRequestListener() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> results = (Map<String, Object>) result.get("results");
                if (chk_wechat.isChecked()) {
                    resultCallbackWechat(StringUtils.toInt(chk_wechat.getTag()), results);
                } else if (chk_zhifubao.isChecked()) {
                    resultCallbackZhifubao(StringUtils.toInt(chk_zhifubao.getTag()), StringUtils.toString(results.get("payInfoUrl")));
                }
            }

            @Override
            public void onFail(Map<String, Object> result) {

            }

            @Override
            public void onCompleted() {
                dismissProgress();
            }
        }, false, 1);
    }


    /**
     * Builds a PayReq from the server's partnerid, prepayid, noncestr, timestamp, package and sign
     * fields and passes it to the WeChat app. The payment outcome does not return here; it arrives
     * later at OrderMessage.
     */
    private void resultCallbackWechat(int actionStatus, Map<String, Object> results) {
        // 支持支付功能的最低微信 API 版本
        boolean isPaySupported = wxapi.getWXAppSupportAPI() >= 570425345;
        // When the installed WeChat reports an API level below the threshold, no request is sent
        // and the user only sees a toast.
        if (isPaySupported) {
            PayReq payReq = new PayReq();
            payReq.appId = "YOUR_WECHAT_APP_ID";
            payReq.partnerId = StringUtils.toString(results.get("partnerid"));
            payReq.prepayId = StringUtils.toString(results.get("prepayid"));
            payReq.nonceStr = StringUtils.toString(results.get("noncestr"));
            payReq.timeStamp = StringUtils.toString(results.get("timestamp"));
            payReq.packageValue = StringUtils.toString(results.get("package"));
            payReq.sign = StringUtils.toString(results.get("sign"));
            wxapi.sendReq(payReq);
            dismissProgress();
        } else {
            dismissProgress();
            ToastUtil.show(mContext, "您当前微信不支持支付功能");
        }
    }

    /**
     * Alipay's PayTask.pay blocks until the user finishes, so it runs on a new thread. Its raw
     * result string is handed to mHandler under SDK_PAY_FLAG, because only the main thread may
     * touch the UI.
     */
    private void resultCallbackZhifubao(int actionStatus, final String results) {
        final Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(results);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    private static final int SDK_PAY_FLAG = 3;
    private static final int SDK_CHECK_FLAG = 4;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw Alipay result string, and only its resultStatus
                    // decides the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (ACTION_NORMAL_PAY.equals(mAction)) {
                            // Success reports the Alipay code of the current mode, 36 or 736,
                            // matching the tags set during loading.
                            paySuccess(36);
                        } else if (ACTION_CHANGE_PAY.equals(mAction)) {
                            paySuccess(736);
                        }

                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever object the message carries as text after the prefix.
                    Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Reports the paid status to the server on a new thread. The route follows mAction, and any
     * exception is printed and dropped, so paySuccess shows its dialog whether or not the report
     * succeeds.
     */
    private void requestUpdateOrderPayStatus(final int actionStatus) {
        new Thread() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                if (ACTION_NORMAL_PAY.equals(mAction)) {
                    params.put("r", "ticketOrder/updatePaymentIng");
                } else if (ACTION_CHANGE_PAY.equals(mAction)) {
                    params.put("r", "ticketEndorse/updatePaymentIng");
                }
                params.put("id", orderId);
                params.put("actionStatus", actionStatus);
                try {
                    JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, params, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }.start();
    }


    /**
     * Starts the status report first and then shows a dialog with only a positive button. Pressing
     * that button dismisses the dialog and finishes the activity.
     */
    private void paySuccess(int payStatus) {
        requestUpdateOrderPayStatus(payStatus);
        MaterialDialog materialDialog = UIHelper.getMaterialDialog(mContext, "提示", "付款成功");
        materialDialog.setNegativeButton(null);
        materialDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialDialog.dismiss();
                finish();
            }
        });
        materialDialog.show();
    }

    @Override
    protected void onDestroy() {
        // This unregister pairs with the registerReceiver call in initView.
        super.onDestroy();
        unregisterReceiver(orderMessage);
    }


    /**
     * 微信支付结果通知，更新订单
     */
    private OrderMessage orderMessage;

    /**
     * Inner, non-static receiver, so it can read mAction and call the activity's methods. A
     * PAY_RESULT of 0 counts as success; any other value, including the -20 default when the extra
     * is missing, reloads the order.
     */
    public class OrderMessage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String maction = intent.getAction();
                if (!StringUtils.isEmpty(maction) && maction.equals("cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER")) {
                    int resCode = intent.getIntExtra("PAY_RESULT", -20);
                    // The pay button is hidden in both branches. After a failure, loadData shows
                    // it again only if the server still lists payment options.
                    btn_pay.setVisibility(View.GONE);
                    if (resCode == 0) {
                        if (ACTION_NORMAL_PAY.equals(mAction)) {
                            // WeChat success reports 31 for a normal order or 731 for a change,
                            // the WeChat codes tagged during loading.
                            paySuccess(31);
                        } else if (ACTION_CHANGE_PAY.equals(mAction)) {
                            paySuccess(731);
                        }
                    } else {
                        loadData();
                    }
                }
            }
        }
    }


}

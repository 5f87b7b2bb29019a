/*
 * Receives WeChat payment results and turns them into an order-update broadcast. onCreate and
 * onNewIntent both pass the delivering intent to the SDK handle, which calls back onReq or onResp,
 * and only responses of type 5 are acted on. A zero error code broadcasts at once, sets the shared
 * refresh flag on MyApplication and closes the activity. Any other code first shows an alert and
 * does the same broadcast, flag and finish only when the user confirms it.
 */
package cn.com.zalrilia.lvpai.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "WXPayEntryActivity";

	private IWXAPI api;

	private TextView tv_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handle is created once per activity instance, and onNewIntent reuses it for later
		// results delivered to the same instance.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the result now being
		// handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored here; only responses drive any behavior.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: pay command
		if (resp.getType() == 5) {
			String errorString = resp.errStr;
			UIHelper.HxLog(" errCode:" + resp.errCode + " errstr:"
					+ errorString);
			if (resp.errCode == 0) {
				// 微信支付成功
				Intent payIntent = new Intent();
				payIntent.setAction("cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER");
				payIntent.putExtra("PAY_RESULT",
						resp.errCode);
				sendBroadcast(payIntent);
				MyApplication.refreshWeChatPay = true;
				finish();
			} else {
				// 处理微信支付失败
				if (resp.errCode == -1) {
					errorString = "一般错误，请重新尝试";
				} else if (resp.errCode == -2) {
					errorString = "您已取消支付";
				} else if (resp.errCode == -3) {
					errorString = "发送失败，请重新尝试";
				} else if (resp.errCode == -4) {
					errorString = "认证被否决，请重新尝试";
				} else if (resp.errCode == -5) {
					errorString = "不支持错误，请重新尝试";
				}

				// Codes -1 to -5 get a fixed user message, while any other nonzero code shows the
				// SDK's own errStr unchanged.
				showAlert(errorString,resp.errCode);
			}
		}
	}

	private void showAlert(String message,final int rescode) {
		UIHelper.showAlert(WXPayEntryActivity.this, message, new UIHelper.onSureClickListener() {

			@Override
			public void onSureClick() {
				Intent payIntent = new Intent();
				payIntent.setAction("cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER");
				// The result code travels with the broadcast so receivers can tell success from
				// each failure, e.g. PAY_RESULT -2 after the user cancels.
				payIntent.putExtra("PAY_RESULT", rescode);
				sendBroadcast(payIntent);
				MyApplication.refreshWeChatPay = true;
				finish();
				
			}
		} );
	}
}

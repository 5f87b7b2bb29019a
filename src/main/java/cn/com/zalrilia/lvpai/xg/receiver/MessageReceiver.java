/*
 * Handles Tencent XG push callbacks, and most of them only build a status text and log it. Two
 * callbacks carry behavior. When a notification is displayed, a custom-content type of "5"
 * combined with a current-activity marker of "5" sends an order-update broadcast and removes that
 * notification. When a notification is acted on, its JSON custom content is turned into a map and
 * handed to UIHelper to open a screen, falling back to MainActivity.
 */
package cn.com.zalrilia.lvpai.xg.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.main.MainActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	private void show(Context context, String text) {
	}

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// Without a context or a result there is nothing to do, and the early return keeps the
		// null result from being read.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String customContentString = notifiShowedRlt.getCustomContent();

		// 透传消息是Json格式的
		if (customContentString == null || customContentString.length() == 0) {
			return;
		}
		
		// getString throws JSONException when "t" or "v" is absent, so such payloads end in the
		// catch and change nothing.
		try {
			JSONObject customContentJson = new JSONObject(customContentString);
			String type = StringUtils.toString(customContentJson.getString("t"));
			StringUtils.toString(customContentJson.getString("v"));
			// 判断当前activity如果是订单列表页 那么刷新页面
			if(!StringUtils.isEmpty(type)
					&& type.equals("5")
					&& MyApplication.currentActivity.equals("5")){
				// Example: content {"t":"5","v":...} while the marker is "5" sends UPDATE_ORDER
				// with no extras, then cancels this notification by its id.
				Intent payIntent = new Intent();
				payIntent.setAction("cn.com.zalrilia.lvpai.ui.order.UPDATE_ORDER");
				context.sendBroadcast(payIntent);
				//清楚通知栏
				NotificationManager nm = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 取消此次通知，当然，也可通过NotificationManager的cancelAll()取消所有通知
				nm.cancel(notifiShowedRlt.getNotifactionId());
				return;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	// 反注册回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);

	}
	
	// 设置标签回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 删除标签回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
		show(context, text);
	}

	// 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被点击
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {

		if (context == null||message == null) {
			return;
		}
		String text = "";
		// Any action type other than 0 or 2 leaves the text empty.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击啦。。。。。
			// APP自己处理点击的相关动作
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除啦。。。。
			// APP自己处理通知被清除后的相关动作
			text = "通知被清除 :" + message;
		}
		
		//判断是否有自定义参数
		String customContentString = message.getCustomContent();

		// 透传消息是Json格式的
		if (customContentString != null && customContentString.length() != 0) {
			JSONObject customContentJson;
			try {
				customContentJson = new JSONObject(customContentString);
				
				Map<String, Object> map = JsonUtils.jsonToMap(customContentJson);
				// The foreground activity is preferred as the launch context, and the application
				// context is used when there is none.
				Activity currentActivity = ActivityManager.getInstance().currentActivity();
				//判断是否在前台
				Context mContext = currentActivity != null?currentActivity:context.getApplicationContext();
				// A non-null map is routed by UIHelper using its entries, and a null map falls
				// back to the main screen.
				if(map!=null){
					UIHelper.startActivity(mContext, map, true);
				}else{
					UIHelper.startActivity(mContext, MainActivity.class);
				}
			} catch (Exception e1) {
				// Any parse or launch failure also opens MainActivity, always from the application
				// context.
				e1.printStackTrace();
				UIHelper.startActivity(context.getApplicationContext(), MainActivity.class);

			}
		}
		
		Log.d(LogTag, text);
		show(context, text);
	}

	// 注册结果 被踢啦“其他设备登陆”的提示也在这里返回
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		
		Log.d(LogTag, text);
		show(context, text);

	}

	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				// Malformed JSON is caught below, so the message text is still logged afterwards.
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
					Log.d(LogTag, "get custom value:" + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d(LogTag, text);
		show(context, text);
	}

}

/*
 * Posts a userActionType/change request through the shared ApiHttpClient with the action type,
 * target type and target ID; the caller's AsyncHttpResponseHandler receives the response and
 * handles both success and failure.
 */
package cn.com.zalrilia.lvpai.engine;

import android.app.Activity;

import cn.com.zalrilia.lvpai.net.ApiHttpClient;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

public class TimeMachineEngine {

	public static void doAction(Activity activity, String id, String actionType, String targetType, AsyncHttpResponseHandler asyncHttpResponseHandler) {
		Map<String, Object> map = new HashMap<>();
		map.put("r", "userActionType/change");
		map.put("type", actionType);
		map.put("targetType", targetType);
		map.put("targetID", id);
		ApiHttpClient.getInstance().post(activity, map, asyncHttpResponseHandler);
	}
}

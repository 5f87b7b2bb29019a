/*
 * Like the refresh callback, but the success result arrives as a JSONObject.
 */
package cn.com.zalrilia.lvpai.interfaces;

import org.json.JSONObject;

public interface OnRequestJSONListener {
    void onRefreshCompleted();
    void onSuccess(JSONObject result);
}

/*
 * Registers the device with the XG push service, binding a user account when one is given, and
 * passes the resulting device token to an optional callback. Success reaches the callback only
 * when a non-empty token can be read back from XGPushConfig. An empty token and registration
 * failures are only logged, so the caller hears nothing in those cases.
 */
package cn.com.zalrilia.lvpai.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class PushUtil {
    /**
     * 注册信鸽推送
     *
     * @param context         context
     * @param pushCallBack    回调
     */
    public static void registerPush(final Context context, final String
            userId, final OnPushRegisterCallBack pushCallBack) {
        XGIOperateCallback xgiOperateCallback = new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                // The token is read back from the push config, not taken from the data argument.
                String deviceToken = XGPushConfig.getToken(context);
                if (!TextUtils.isEmpty(deviceToken)) {
                    if (pushCallBack != null){
                        pushCallBack.onSuccess(deviceToken);
                    }
                }else{
                    com.sylatia.haoxilib.utils.UIHelper.HxLog("deviceToken is null");
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("PushUtil","errorCode:"+errCode+" errorMsg:"+msg);
            }
        };
        // A null or empty userId registers the device alone, without binding an account.
        if (!TextUtils.isEmpty(userId)) {
            XGPushManager.registerPush(context, userId, xgiOperateCallback);
        } else {
            XGPushManager.registerPush(context, xgiOperateCallback);
        }
    }

    public interface OnPushRegisterCallBack{
        void onSuccess(String token);
    }
}

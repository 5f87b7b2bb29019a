/*
 * Request callback with separate hooks for completion, a success map and a failure map.
 */
package cn.com.zalrilia.lvpai.interfaces;

import java.util.Map;

public interface OnRequestListener {
    void onCompleted();
    void onSuccess(Map<String,Object> result);
    void onFail(Map<String, Object> result);
}

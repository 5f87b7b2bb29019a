/*
 * Callback for a refresh request, with a completion hook and a hook taking a result map.
 */
package cn.com.zalrilia.lvpai.interfaces;

import java.util.Map;

public interface OnRefreshRequestListener {
    void onRefreshCompleted();

    void onSuccess(Map<String, Object> result);
}

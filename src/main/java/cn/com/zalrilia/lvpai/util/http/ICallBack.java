/*
 * Receives a request's result map on success, or its exception on failure.
 */
package cn.com.zalrilia.lvpai.util.http;

import java.util.Map;

public interface ICallBack {

    void onSuccess(Map<String, Object> result);

    void onFailure(Exception exception);
}

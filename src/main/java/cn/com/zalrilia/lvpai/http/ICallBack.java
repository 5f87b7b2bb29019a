/*
 * Receives a request's outcome: a parsed result map, or the failure's exception.
 */
package cn.com.zalrilia.lvpai.http;

import java.util.Map;

public interface ICallBack {

	void onSuccess(Map<String, Object> result);

	void onFailure(Exception e);
}

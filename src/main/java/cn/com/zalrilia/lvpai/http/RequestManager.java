/*
 * Keeps named first-in-first-out lists of Request objects in a single shared instance. addQueue
 * appends to a list, and executeQueue starts its head. Nothing here moves a list forward on its
 * own, so each later request runs only when executeNext is called again. hasNextQueue reports
 * whether requests remain, and removeQueue drops the pending ones.
 */
package cn.com.zalrilia.lvpai.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {
	private Map<String, ArrayList<Request>> requestQueue = new HashMap<String, ArrayList<Request>>();
	private static RequestManager mInstance;

	private RequestManager() {
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static RequestManager getInstance() {
		if (mInstance == null) {
			mInstance = new RequestManager();
		}
		return mInstance;
	}

	/**
	 * 添加请求队列
	 * 
	 * @param key
	 *            队列键值
	 * @param request
	 *            http请求实例
	 */
	public void addQueue(String key, Request request) {
		if (!requestQueue.containsKey(key)) {
			requestQueue.put(key, new ArrayList<Request>());
		}
		requestQueue.get(key).add(request);
	}

	/**
	 * 执行相应队列
	 * 
	 * @param key
	 *            执行队列键值
	 */
	public void executeQueue(String key) {
		executeNext(key);
	}

	/**
	 * 继续执行
	 * 
	 * @param key
	 */
	public void executeNext(String key) {
		if (requestQueue.containsKey(key)) {
			ArrayList<Request> list = requestQueue.get(key);
			if (list.size() > 0) {
				// The head is removed before it runs, so a list of [A, B] runs A and is left
				// holding [B].
				list.remove(0).execute();
			}
		}
	}

	/**
	 * 判断是否有下一个队列了
	 * 
	 * @param key
	 *            键值
	 * @return 是否
	 */
	public boolean hasNextQueue(String key) {
		return requestQueue.containsKey(key) && requestQueue.get(key).size() > 0;
	}

	/**
	 * 删除队列
	 * 
	 * @param key
	 */
	public void removeQueue(String key) {
		// Only pending requests are dropped; a request already started was already taken off the
		// list.
		if (requestQueue.containsKey(key)) {
			requestQueue.remove(key);
		}
	}
}

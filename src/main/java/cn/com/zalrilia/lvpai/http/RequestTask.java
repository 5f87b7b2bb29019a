/*
 * Runs one Request on a new thread that posts request.map to Constant.APPURL through JsonUtils.
 * The parsed map, or a JsonTransformException, is handed to request.callBack through mHandler.
 * mHandler uses the Looper of the thread that builds this object, so build it on a thread that has
 * a Looper, such as the UI thread, and callbacks run there.
 */
package cn.com.zalrilia.lvpai.http;

import android.os.Handler;
import android.os.Message;

import cn.com.zalrilia.lvpai.commom.JsonTransformException;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;

import java.util.Map;

public class RequestTask {

	/**
	 * Message.what codes passed from TaskRunnable to mHandler.
	 */
	public static final int FAILURE = 0;
	public static final int SUCCESS = 1;
	
	private Request request;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case FAILURE:
				request.callBack.onFailure((Exception) msg.obj);
				break;
			case SUCCESS:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				request.callBack.onSuccess(map);
				break;
			}
		}
	};

	public RequestTask(Request request) {
		this.request = request;
	}

	/**
	 * 开启请求
	 */
	public void execute() {

		// A missing callback throws here, on the calling thread, before any thread starts.
		checkRequest();

		new Thread(new TaskRunnable()).start();
	}

	private void checkRequest() {
		if (request.callBack == null) {
			throw new RuntimeException("请添加请求回调函数ICallback");
		}

	}

	class TaskRunnable implements Runnable {
		@Override
		public void run() {
			try {
				Map<String, Object> result = JsonUtils
						.getMapForUrlWithDefaultHeader(Constant.APPURL,
								0, request.map, null);
				Message m = Message.obtain();
				m.obj = result;
				m.what = SUCCESS;
				mHandler.sendMessage(m);
			} catch (JsonTransformException e) {
				Message m = Message.obtain();
				m.obj = e;
				m.what = FAILURE;
				mHandler.sendMessage(m);
			}
		}
	}

}

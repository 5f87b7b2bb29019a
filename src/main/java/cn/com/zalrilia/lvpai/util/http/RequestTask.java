/*
 * Runs one Request's call to Constant.APPURL on a new thread and hands the outcome back through a
 * Handler, so the callback's onSuccess or onFailure runs on the thread that constructed this task.
 * execute first requires a callback and throws before any thread starts. The worker posts the
 * result map as SUCCESS, or a JsonTransformException as FAILURE, and handleMessage casts msg.obj
 * back according to that code.
 */
package cn.com.zalrilia.lvpai.util.http;

import android.os.Handler;
import android.os.Message;

import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;

import java.util.Map;

public class RequestTask {

    public final static int FAILURE = 0x00;

    public final static int SUCCESS = 0x01;

    private Request request;

    public RequestTask(Request request) {
        this.request = request;
    }

    public void execute() {
        checkRequest();
        new Thread(new TaskRunnable()).start();
    }

    private void checkRequest() {
        if (request.callBack == null) {
            throw new RuntimeException("请添加请求回调函数ICallback");
        }
    }

    /**
     * Created with no Looper argument, the Handler binds to the constructing thread's Looper, so a
     * RequestTask must be built on a thread that has one, such as the UI thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAILURE:
                    request.callBack.onFailure((Exception) msg.obj);
                    break;
                case SUCCESS:
                    request.callBack.onSuccess((Map<String, Object>) msg.obj);
                    break;
            }
        }

    };

    class TaskRunnable implements Runnable {

        @Override
        public void run() {
            try {
                Map<String, Object> resultMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, request.map,null);
                Message msg = Message.obtain();
                msg.obj = resultMap;
                msg.what = SUCCESS;
                mHandler.sendMessage(msg);
            } catch (JsonTransformException e) {
                Message msg = Message.obtain();
                msg.obj = e;
                msg.what = FAILURE;
                mHandler.sendMessage(msg);
            }
        }
    }
}

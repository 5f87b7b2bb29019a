package cn.com.zalrilia.lvpai.util.http;

import java.util.HashMap;
import java.util.Map;

/**
 * Params of one request to Constant.APPURL and the callback for its result. execute runs it
 * through RequestTask.
 */
public class Request {

    public Map<String, Object> map = new HashMap<String, Object>();

    public ICallBack callBack;

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    public void execute() {
        new RequestTask(this).execute();
    }
}

/*
 * Keeps one process-wide set of named FIFO lists of Request objects, created on the first
 * getInstance call. addQueue appends under a key, creating the list if needed. executeQueue and
 * executeNext remove the head of the list and call its execute, one request per call, so the
 * caller must call executeNext again to move on. Unknown keys and empty lists are ignored.
 * removeQueue drops a list along with anything still in it.
 */
package cn.com.zalrilia.lvpai.util.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RequestManager {

    private static RequestManager mInstance;

    private Map<String, ArrayList<Request>> requestQueue;

    private RequestManager() {
        requestQueue = new HashMap<String, ArrayList<Request>>();
    }

    public static RequestManager getInstance() {
        if (mInstance == null) {
            mInstance = new RequestManager();
        }
        return mInstance;
    }

    public void addQueue(String key, Request request) {
        if (!requestQueue.containsKey(key)) {
            requestQueue.put(key, new ArrayList<Request>());
        }
        ArrayList<Request> queue = requestQueue.get(key);
        queue.add(request);
    }

    public void executeQueue(String key) {
        executeNext(key);
    }

    public void executeNext(String key) {
        if (requestQueue.containsKey(key)) {
            ArrayList<Request> queue = requestQueue.get(key);
            if (queue.size() > 0) {
                Request request = queue.remove(0);
                request.execute();
            }
        }
    }

    public boolean hasNextQueue(String key) {
        return requestQueue.containsKey(key) && requestQueue.get(key).size() > 0;
    }

    public void removeQueue(String key){
        if (requestQueue.containsKey(key)) {
            requestQueue.remove(key);
        }
    }
}

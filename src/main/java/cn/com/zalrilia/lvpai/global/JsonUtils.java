/*
 * Converts org.json trees into plain Java maps and lists recursively. It also wraps HTTP calls and
 * turns their responses into maps. getMapForGet and getMapForPost use HttpUtils_2, and the header
 * variants delegate to HttpURLConnectionUtils. The GET/POST wrappers return null on any failure
 * instead of throwing, while string2map reports parse errors as JsonTransformException.
 */
package cn.com.zalrilia.lvpai.global;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    public static HashMap<String, Map<String, Object>> cacheMap = new HashMap<String, Map<String, Object>>();

    // json 转 list,解析json时使用
    public static List<Object> jsonToArray(JSONArray arr) throws Exception {
        // Nested objects and arrays are converted recursively. Elements of other types, including
        // JSONObject.NULL, are skipped, so [1, null, "a"] becomes [1, "a"].
        List<Object> ret = new ArrayList<Object>(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            Object elem = arr.get(i);
            if (elem instanceof JSONObject) {
                ret.add(jsonToMap((JSONObject) elem));
            } else if (elem instanceof JSONArray) {
                ret.add(jsonToArray((JSONArray) elem));
            } else if (elem instanceof String) {
                ret.add(elem);
            } else if (elem instanceof Number) {
                ret.add(elem);
            } else if (elem instanceof Boolean) {
                ret.add(elem);
            }
        }
        return ret;
    }

    // json 转 map,解析json时使用
    public static Map<String, Object> jsonToMap(JSONObject json)
            throws Exception {
        // A HashMap, so the JSON key order is not kept.
        Map<String, Object> ret = new HashMap<String, Object>();
        @SuppressWarnings("unchecked")
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);

            if (value instanceof JSONObject) {
                ret.put(key, jsonToMap((JSONObject) value));
            } else if (value instanceof JSONArray) {
                ret.put(key, jsonToArray((JSONArray) value));
            } else if (value instanceof String) {
                ret.put(key, value);
            } else if (value instanceof Number) {
                ret.put(key, value);
            } else if (value == JSONObject.NULL) {
                ret.put(key, null);
            } else if (value instanceof Boolean) {
                ret.put(key, value);
            }
        }
        return ret;
    }

    // 获取json
    public static String getJsonForUrlWithDefaultHeader(String actionUrl,
                                                        int method, Map<String, Object> requestData, List<Bitmap> bitmaps)
            throws JsonTransformException {
        // Both branches make the same call with method passed through; any value other than
        // HTTPGET or HTTPPOST returns null.
        if (method == Constant.HTTPGET) {
            return HttpURLConnectionUtils
                    .urlConnectionJsonForUrlWithDefaultHeader(actionUrl, method,
                            requestData, bitmaps);
        } else if (method == Constant.HTTPPOST) {
            return HttpURLConnectionUtils
                    .urlConnectionJsonForUrlWithDefaultHeader(actionUrl, method,
                            requestData, bitmaps);
        }

        return null;
    }

    // 获取json
    public static Map<String, Object> getMapForUrlWithDefaultHeader(
            String actionUrl, int method, Map<String, Object> requestData, List<Bitmap> bitmaps)
            throws JsonTransformException {
        if (method == Constant.HTTPGET) {
            return HttpURLConnectionUtils
                    .urlConnectionMapForUrlWithDefaultHeader(actionUrl, method,
                            requestData, bitmaps);
        } else if (method == Constant.HTTPPOST) {
            return HttpURLConnectionUtils
                    .urlConnectionMapForUrlWithDefaultHeader(actionUrl, method,
                            requestData, bitmaps);
        }

        return null;
    }

    public static Map<String, Object> getMapForGet(String url,
                                                   Map<String, Object> data) {

        // The result can also be the offline text or a status code such as "404"; these fail JSON
        // parsing and end as null.
        String result = HttpUtils_2.queryStringForGet(url, data);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                Map<String, Object> map = jsonToMap(json);
                if (map != null) {
                    return map;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // 获取json
    public static Map<String, Object> string2map(String json)
            throws JsonTransformException {
        // Null or empty input returns null without throwing.
        if (json == null || json.length() <= 0) {
            return null;
        }
        Map<String, Object> map = null;
        try {

            // A leading byte order mark is removed before parsing.
            JSONObject jsonObject = new JSONObject(JSONTokener(json));
            map = jsonToMap(jsonObject);
        } catch (Exception e) {
            // Any parse or conversion failure is rethrown with the raw text as the message; the
            // original cause is not attached.
            throw new JsonTransformException(json);
           
        }
        if (map != null) {
            return map;
        }
        return null;
    }

    // 发送post请求并将返回Json转为数据放入map中
    public static Map<String, Object> getMapForPost(String url,
                                                    Map<String, Object> data) {
        try {
              // Non-JSON results such as the offline text or a status code make JSONObject throw,
              // which is caught and yields null.
              String result = HttpUtils_2.queryStringForPost(url, data);
            if (result != null) {
                JSONObject json = new JSONObject(JSONTokener(result));
                Map<String, Object> map = jsonToMap(json);
                if (map != null) {
                    return map;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes one leading U+FEFF if present; null and other strings are returned unchanged.
     */
    public static String JSONTokener(String in) {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }

}

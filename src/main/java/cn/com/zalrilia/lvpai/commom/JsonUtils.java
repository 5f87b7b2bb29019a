/*
 * Turns JSON text into plain Java maps and lists and fetches such JSON over HTTP. jsonToMap and
 * jsonToArray call each other to copy an org.json tree into HashMaps and ArrayLists whose leaves
 * are strings, numbers, booleans or null. getMapForGet and getMapForPost take the reply string
 * from HttpUtils_2 and parse it, returning null on any failure. The POST path and string2map first
 * strip a leading byte order mark through JSONTokener.
 */
package cn.com.zalrilia.lvpai.commom;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json 转换工具类
 */
public class JsonUtils {

	public static HashMap<String, Map<String, Object>> cacheMap = new HashMap<String, Map<String,Object>>();
	
	/**
	 * Keeps element order, but drops elements of any type not matched below, such as
	 * JSONObject.NULL. So [1,null,"a"] becomes [1,"a"], and later indexes shift.
	 */
	public static List<Object> jsonToArray(JSONArray arr) throws Exception
    {
        List<Object> ret = new ArrayList<Object>(arr.length());
        for (int i = 0; i < arr.length(); i++)
        {
            Object elem = arr.get(i);
            if (elem instanceof JSONObject)
            {
                ret.add(jsonToMap((JSONObject)elem));
            }
            else if (elem instanceof JSONArray)
            {
                ret.add(jsonToArray((JSONArray)elem));
            }
            else if (elem instanceof String)
            {
                ret.add(elem);
            }
            else if (elem instanceof Number)
            {
                ret.add(elem);
            }
            else if (elem instanceof Boolean)
            {
                ret.add(elem);
            }
        }
        return ret;
    }
	
	/**
	 * Keys come out in HashMap order; a JSON null is kept as a key with a Java null value, unlike
	 * in jsonToArray.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws Exception
    {
        Map<String, Object> ret = new HashMap<String, Object>();
        for (Iterator<?> i = json.keys(); i.hasNext();)
        {
            String key = (String)i.next();
            Object value =json.get(key);
            if (value instanceof JSONObject)
            {
                ret.put(key, jsonToMap((JSONObject)value));
            }
            else if (value instanceof JSONArray)
            {
                ret.put(key, jsonToArray((JSONArray)value));
            }
            else if (value instanceof String)
            {
                ret.put(key, value);
            }
            else if (value instanceof Number)
            {
                ret.put(key, value);
            }
            else if (value == JSONObject.NULL)
            {
                ret.put(key, null);
            }
            else if (value instanceof Boolean)
            {
                ret.put(key, value);
            }
        }
        return ret;
    }
	
	/**
	 * Only a method of 0 or 1 leads to a request, and both pass the same arguments on; any other
	 * value returns null.
	 */
	public static Map<String, Object> getMapForUrlWithDefaultHeader(String actionUrl,int method,
			Map<String, Object> requestData,List<Bitmap> bitmapList) throws JsonTransformException{
		Map<String, Object> map = null;
		if(method == 1){
			 map =HttpURLConnectionUtils.urlConnectionMapForUrlWithDefaultHeader (actionUrl,method, requestData, bitmapList);
		}
		else if(method == 0){
			 map =HttpURLConnectionUtils.urlConnectionMapForUrlWithDefaultHeader (actionUrl,method, requestData, bitmapList);
		}
		return map;
	}
	
	public static String getJsonForUrlWithDefaultHeader(String actionUrl,int method,
			Map<String, Object> requestData,List<Bitmap> bitmapList) throws JsonTransformException{
		String jsonString = null;
		if(method == 1){
			 jsonString =HttpURLConnectionUtils.urlConnectionJsonForUrlWithDefaultHeader (actionUrl,method, requestData, bitmapList);
		}
		else if(method == 0){
			 jsonString =HttpURLConnectionUtils.urlConnectionJsonForUrlWithDefaultHeader (actionUrl,method, requestData, bitmapList);
		}
		return jsonString;
	}
	
	/**
	 * Returns null on any failure: a reply that is not JSON, such as the status text "404" or the
	 * offline message, fails to parse and is only printed. Unlike getMapForPost, this path strips
	 * no byte order mark.
	 */
	public static Map<String, Object> getMapForGet(String url,
			Map<String, Object> data) {
		Map<String, Object> map = null;
		String result = HttpUtils_2.queryStringForGet(url, data);
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				map = jsonToMap(json);
				if(map != null)
				return map;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
		}
		return null;
	}

	/**
	 * Null input gives null; text that fails to parse throws JsonTransformException with the whole
	 * input as its message.
	 */
	public static Map<String, Object> string2map(String str) throws JsonTransformException {
		 if (str != null) {
			 Map<String, Object> map = null;
	            try {
	            	JSONObject json = new JSONObject(JSONTokener(str));
	            	map = jsonToMap(json);
	            }
	            catch (Exception ex){
	            	throw new JsonTransformException(str);
	            }
	            if(map != null)
	            return map;
	        }

	        return null;
	}

	public static Map<String, Object> getMapForPost(String url,
			Map<String, Object> data) {
		Map<String, Object> map = null;
		try {
			String result = HttpUtils_2.queryStringForPost(url, data);
			if (result != null) {
				JSONObject json = new JSONObject(JSONTokener(result));
				map = jsonToMap(json);
				if(map != null)
				return map;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;

	}
	
    /**
     * Removes one leading U+FEFF character; null and all other strings pass through unchanged.
     */
    public static String JSONTokener(String in)
    {
        // consume an optional byte order mark (BOM) if it exists
        if (in != null && in.startsWith("\ufeff")) {
            in = in.substring(1);
        }
        return in;
    }
}

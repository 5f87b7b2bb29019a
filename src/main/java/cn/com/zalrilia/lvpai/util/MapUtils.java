/*
 * Serializes a string map into a JSON object string through org.json.
 */
package cn.com.zalrilia.lvpai.util;

import org.json.JSONObject;

import java.util.Map;

public class MapUtils {

	/**
	 * Map转为JSON对象字符串，如 {"1":"a"}
	 */
	public static String toJson(Map<String, String> map) {
		return new JSONObject(map).toString();
	}
}

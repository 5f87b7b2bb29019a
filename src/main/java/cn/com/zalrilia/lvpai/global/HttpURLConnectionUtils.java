package cn.com.zalrilia.lvpai.global;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * JsonUtils 的网络请求：method 0 = POST，1 = GET。请求头与Signature由HttpUtils_2生成。
 * bitmaps 未使用（所有调用方都传 null，图片上传走 util.UpData）。
 */
public class HttpURLConnectionUtils {

	public static String urlConnectionJsonForUrlWithDefaultHeader(String url, int method,
			Map<String, Object> params, List<Bitmap> bitmaps) throws JsonTransformException {
		String result = method == Constant.HTTPPOST ? HttpUtils_2.queryStringForPost(url, params)
				: HttpUtils_2.queryStringForGet(url, params);
		// HttpUtils_2 returns null when the request itself failed (connection error, timeout).
		if (result == null || result.length() == 0) {
			throw new JsonTransformException("请求失败，请重新尝试！");
		}
		return result;
	}

	/**
	 * A body that is not a JSON object (e.g. "当前无网络" or an HTTP status code) is thrown as
	 * JsonTransformException with the body as message.
	 */
	public static Map<String, Object> urlConnectionMapForUrlWithDefaultHeader(String url, int method,
			Map<String, Object> params, List<Bitmap> bitmaps) throws JsonTransformException {
		return JsonUtils.string2map(urlConnectionJsonForUrlWithDefaultHeader(url, method, params, bitmaps));
	}
}

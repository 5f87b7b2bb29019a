/*
 * Turns a numeric type code plus a value into a started Activity. The map overload reads "adType",
 * "adValue" and "title" from a map; the other overload takes the type and value directly. Detail
 * types 1, 2, 4, 5 and 6 pass the value as an id extra. List types 11, 12, 14, 15 and 16 first
 * check that the value parses as JSON, and type 21 opens a URL taken from the JSON's
 * "photocategory" field with a VIEW intent. Both overloads build into the one static intent field,
 * replacing it on each call.
 */
package cn.com.zalrilia.lvpai.commom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import cn.com.zalrilia.lvpai.base.BaseDetailActivity;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.information.InformationDetailActivity;
import cn.com.zalrilia.lvpai.ui.information.InformationListActivity;
import cn.com.zalrilia.lvpai.order.OrderActivity;
import cn.com.zalrilia.lvpai.ui.order.OrdersListActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotosShowActivity;
import cn.com.zalrilia.lvpai.ui.photographs.PhotosShowDetailActivity;
import cn.com.zalrilia.lvpai.ui.series.SeriesDetailActivityNew;
import cn.com.zalrilia.lvpai.ui.series.SeriesListActivity;
import cn.com.zalrilia.lvpai.ui.sites.BaseSiteListActivity;

import java.util.Map;

public class ActivityGoto {
	/**
	 * Shared by both overloads and overwritten at the start of each matched case, so it keeps
	 * pointing at the last Intent built.
	 */
	private static Intent intent = null;

	/**
	 * Codes missing from the switch, such as 3, start nothing.
	 */
	public static void activitygoto(Context context, Map<String, Object> map) {
		String adType = "" + map.get("adType");
		// adType must be numeric text: a missing key becomes "null", and any non-number makes
		// parseInt throw NumberFormatException out of this method.
		switch (Integer.parseInt(adType)) {
		case 1:// 系列详情
			intent = new Intent(context, SeriesDetailActivityNew.class);
			// An absent adValue is sent as the text "null" because of the string concatenation.
			intent.putExtra("id", "" + map.get("adValue"));
			if (map.containsKey("title")) {
				intent.putExtra("title", "" + map.get("title"));
			}
			context.startActivity(intent);
			break;
		case 2:// 套系详情
			intent = new Intent(context, BaseDetailActivity.class);
			intent.putExtra("id", "" + map.get("adValue"));
			if (map.containsKey("title")) {
				intent.putExtra("title", "" + map.get("title"));
			}
			context.startActivity(intent);
			break;
		case 4:// 风格详情
			intent = new Intent(context, PhotosShowDetailActivity.class);
			intent.putExtra("id", "" + map.get("adValue"));
			if (map.containsKey("title")) {
				intent.putExtra("title", "" + map.get("title"));
			}
			context.startActivity(intent);
			break;
		case 5:// 订单详情
			// Order details use the "orderid" extra key instead of "id".
			intent = new Intent(context, OrderActivity.class);
			intent.putExtra("orderid", "" + map.get("adValue"));
			if (map.containsKey("title")) {
				intent.putExtra("title", "" + map.get("title"));
			}
			context.startActivity(intent);
			break;
		case 6:// 资讯详情
			intent = new Intent(context, InformationDetailActivity.class);
			intent.putExtra("id", "" + map.get("adValue"));
			if (map.containsKey("title")) {
				intent.putExtra("title", "" + map.get("title"));
			}
			context.startActivity(intent);
			break;
		case 11:// 系列列表
			intent = new Intent(context, SeriesListActivity.class);
			// The parse result is discarded and only gates the extras, so on bad JSON neither
			// "json" nor "title" is added, but the list screen is still started.
			try {
				JsonUtils.string2map("" + map.get("adValue"));
				// The list screen receives the raw JSON text and parses it itself.
				intent.putExtra("json", "" + map.get("adValue"));
				if (map.containsKey("title")) {
					intent.putExtra("title", "" + map.get("title"));
				}
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 12:// 套系列表
			intent = new Intent(context, BaseSiteListActivity.class);
			try {
				JsonUtils.string2map("" + map.get("adValue"));
				intent.putExtra("json", "" + map.get("adValue"));
				if (map.containsKey("title")) {
					intent.putExtra("title", "" + map.get("title"));
				}
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 14:// 风格列表
			intent = new Intent(context, PhotosShowActivity.class);
			try {
				JsonUtils.string2map("" + map.get("adValue"));
				intent.putExtra("json", "" + map.get("adValue"));
				if (map.containsKey("title")) {
					intent.putExtra("title", "" + map.get("title"));
				}
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 15:// 订单列表
			intent = new Intent(context, OrdersListActivity.class);
			try {
				JsonUtils.string2map("" + map.get("adValue"));
				intent.putExtra("json", "" + map.get("adValue"));
				if (map.containsKey("title")) {
					intent.putExtra("title", "" + map.get("title"));
				}
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 16:// 资讯列表
			intent = new Intent(context, InformationListActivity.class);
			try {
				JsonUtils.string2map("" + map.get("adValue"));
				intent.putExtra("json", "" + map.get("adValue"));
				if (map.containsKey("title")) {
					intent.putExtra("title", "" + map.get("title"));
				}
			} catch (JsonTransformException e) {
				e.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 21:// H5页面
			// The URL is the "photocategory" field inside the adValue JSON. If parsing fails,
			// nothing is started.
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			try {
				Map<String, Object> jsonMap = JsonUtils.string2map(""
						+ map.get("adValue"));
				Uri content_url = Uri.parse("" + jsonMap.get("photocategory"));
				intent.setData(content_url);
				if (map.containsKey("title")) {
					intent.putExtra("title", "" + map.get("title"));
				}
			} catch (JsonTransformException e) {
				e.printStackTrace();
				break;
			}
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * Uses the same type codes as the map overload, but titles come only from the JSON value for
	 * types 14, 15, 16 and 21, and detail types never get a title.
	 */
	public static void activitygoto(Context context, int type, String value) {
		Log.e("value", value);
		// Unknown types fall to default and start nothing.
		switch (type) {
		case 1:// 系列详情
			intent = new Intent(context, SeriesDetailActivityNew.class);
			intent.putExtra("id", value + "");
			context.startActivity(intent);
			break;
		case 2:// 套系详情
			intent = new Intent(context, BaseDetailActivity.class);
			intent.putExtra("id", value + "");
			context.startActivity(intent);
			break;
		case 4:// 风格详情
			intent = new Intent(context, PhotosShowDetailActivity.class);
			intent.putExtra("id", value + "");
			context.startActivity(intent);
			break;
		case 5:// 订单详情
			intent = new Intent(context, OrderActivity.class);
			intent.putExtra("orderid", value + "");
			context.startActivity(intent);
			break;
		case 6:// 资讯详情
			intent = new Intent(context, InformationDetailActivity.class);
			intent.putExtra("id", value + "");
			context.startActivity(intent);
			break;
		case 11:// 系列列表
			intent = new Intent(context, SeriesListActivity.class);
			// Declared in case 11 but also used by the later cases, because all cases share the
			// scope of the switch block.
			Map<String, Object> jsonMap;
			try {
				jsonMap = JsonUtils.string2map(value);
				// Unlike the map overload, list screens here receive only the extracted
				// "photocategory" value; JSON without that key sends the text "null".
				intent.putExtra("photocategory",
						"" + jsonMap.get("photocategory"));
			} catch (JsonTransformException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 12:// 套系列表
			intent = new Intent(context, BaseSiteListActivity.class);
			try {
				jsonMap = JsonUtils.string2map(value);
				intent.putExtra("photocategory",
						"" + jsonMap.get("photocategory"));
			} catch (JsonTransformException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 14:// 风格列表
			intent = new Intent(context, PhotosShowActivity.class);
			try {
				jsonMap = JsonUtils.string2map(value);
				intent.putExtra("photocategory",
						"" + jsonMap.get("photocategory"));
				if (jsonMap.containsKey("title")) {
					intent.putExtra("title", "" + jsonMap.get("title"));
				}
			} catch (JsonTransformException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 15:// 订单列表
			intent = new Intent(context, OrdersListActivity.class);
			try {
				jsonMap = JsonUtils.string2map(value);
				intent.putExtra("photocategory",
						"" + jsonMap.get("photocategory"));
				if (jsonMap.containsKey("title")) {
					intent.putExtra("title", "" + jsonMap.get("title"));
				}
			} catch (JsonTransformException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
			break;
		case 16:// 资讯列表
			intent = new Intent(context, InformationListActivity.class);
			try {
				jsonMap = JsonUtils.string2map(value);
				intent.putExtra("photocategory",
						"" + jsonMap.get("photocategory"));
				if (jsonMap.containsKey("title")) {
					intent.putExtra("title", "" + jsonMap.get("title"));
				}
			} catch (JsonTransformException e1) {
				e1.printStackTrace();
			}
			context.startActivity(intent);
			break;
		// Builds a VIEW intent for the URL in the JSON's "photocategory"; if the JSON cannot be
		// parsed, the break in the catch skips startActivity.
		case 21:
			intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			try {
				jsonMap = JsonUtils.string2map(value);
				Uri content_url = Uri.parse("" + jsonMap.get("photocategory"));
				intent.setData(content_url);
				if (jsonMap.containsKey("title")) {
					intent.putExtra("title", "" + jsonMap.get("title"));
				}
			} catch (JsonTransformException e1) {
				e1.printStackTrace();
				break;
			}
			context.startActivity(intent);
			break;
		default:

			break;
		}
	}

}

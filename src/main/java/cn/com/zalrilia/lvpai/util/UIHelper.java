/*
 * Shared UI entry points: activity launches that set the extras target screens read, dialogs built
 * on MaterialDialog, and display and image helpers on Universal Image Loader. Every launch that
 * takes a plain Context goes through start(), which adds the new-task flag when the context is not
 * an activity. The server-driven router maps a numeric adType through the AD_SCREENS table to a
 * class name. It puts adValue under "id" or "json", depending on whether that slot is a detail or
 * a list screen.
 */
package cn.com.zalrilia.lvpai.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.widget.MaterialDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.sylatia.lvpailib.CircleImageView;

import java.util.Map;

/**
 * 界面跳转、对话框、图片显示等公共方法
 */
public class UIHelper {

	/**
	 * Callback for the confirm button of showAlert and showConfirm; it runs after the dialog is
	 * dismissed.
	 */
	public interface onSureClickListener {
		void onSureClick();
	}

	public static void HxLog(String msg) {
		com.sylatia.haoxilib.utils.UIHelper.HxLog(msg);
	}

	public static void HxLog(String tag, String msg) {
		// String.valueOf turns a null msg into "null", so Log.i always gets text.
		Log.i(tag, String.valueOf(msg));
	}

	/* ---------------- 界面跳转 ---------------- */

	/**
	 * A context that is not an activity (application context, receiver) needs a new task.
	 */
	private static void start(Context context, Intent intent) {
		// On Android, starting an activity from a non-activity context without this flag throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startActivity(Context context, Class<?> cls) {
		start(context, new Intent(context, cls));
	}

	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		// The bundle's entries become individual extras on the intent.
		intent.putExtras(bundle);
		start(context, intent);
	}

	/**
	 * value is the intent action for screens that read getAction() ("fromMain", "Add") and the
	 * "id" extra for the detail screens that read it.
	 */
	public static void startActivity(Context context, Class<?> cls, String value) {
		Intent intent = new Intent(context, cls);
		// The same string goes to both the action and the "id" extra, so one overload serves both
		// kinds of screen.
		intent.setAction(value);
		intent.putExtra("id", value);
		start(context, intent);
	}

	public static void startActivity(Context context, Class<?> cls, String action, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtras(bundle);
		start(context, intent);
	}

	public static void startActivity(Context context, Class<?> cls, String action, String id) {
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("id", id);
		start(context, intent);
	}

	public static void startActivityFinishSelf(Activity activity, Class<?> cls) {
		// Starts the next screen before finishing, so back from it does not return here.
		activity.startActivity(new Intent(activity, cls));
		activity.finish();
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}

	public static void startActivityForResult(Activity activity, Class<?> cls, String action, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls).setAction(action), requestCode);
	}

	/**
	 * param arrives as the "param" extra.
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, String action, int requestCode,
			String param) {
		activity.startActivityForResult(new Intent(activity, cls).setAction(action).putExtra("param", param),
				requestCode);
	}

	public static void startActivityForResultWithBundle(Activity activity, Class<?> cls, String action,
			int requestCode, Bundle bundle) {
		activity.startActivityForResult(new Intent(activity, cls).setAction(action).putExtras(bundle), requestCode);
	}

	/**
	 * adType -> screen of the server-driven router. Numbering of the old commom/ActivityGoto:
	 * 1..9 detail screens (adValue = id), 11..20 list screens (adValue = JSON filter, sent by the
	 * list as targetParams), 21 H5 page. 3, 7..9, 13 and 17..20 are the screens the old numbering
	 * did not have.
	 */
	private static final String UI = "cn.com.zalrilia.lvpai.ui.";
	/**
	 * Indexed by adType directly, so length 21 covers 0..20; slots 0 and 10 stay null and count as
	 * unknown.
	 */
	private static final String[] AD_SCREENS = new String[21];

	static {
		AD_SCREENS[1] = "series.SeriesDetailActivityNew";       // 系列详情
		AD_SCREENS[2] = "sites.BaseSiteInfoDetailActivity";     // 基地详情
		AD_SCREENS[3] = "team.TeamDetailActivity";              // 摄影师详情
		AD_SCREENS[4] = "photographs.PhotosShowDetailActivity"; // 风格(样片)详情
		AD_SCREENS[5] = "order.OrderDetailActivity";            // 订单详情
		AD_SCREENS[6] = "information.InformationDetailActivity"; // 资讯详情
		AD_SCREENS[7] = "photographs.PhotographDetailActivity"; // 档期详情
		AD_SCREENS[8] = "destination.DestinationDetailActivity"; // 目的地(城市)详情
		AD_SCREENS[9] = "sites.BaseSiteDetailActivity";         // 基地样片页
		AD_SCREENS[11] = "series.SeriesListActivity";           // 系列列表
		AD_SCREENS[12] = "sites.BaseSiteListActivity";          // 基地列表
		AD_SCREENS[13] = "team.TeamListActivity";               // 摄影师列表
		AD_SCREENS[14] = "photographs.PhotosShowActivity";      // 风格(样片)列表
		AD_SCREENS[15] = "order.OrdersListActivity";            // 订单列表
		AD_SCREENS[16] = "information.InformationListActivity"; // 资讯列表
		AD_SCREENS[17] = "photographs.PhotographsActivity";     // 档期列表
		AD_SCREENS[18] = "destination.DestinationActivity";     // 目的地列表
		AD_SCREENS[19] = "destination.SelectDestinationActivity"; // 选择目的地
		AD_SCREENS[20] = "main.ScheduleActivity";               // 行程规划
	}

	/**
	 * Opens the screen a server item {adType, adValue, title[, promotionEndTimestamp]} points at
	 * (banner, menu icon, ad, push message). The target gets the extras adType, adValue, title
	 * and, for detail screens "id" / for list screens "json", the adValue. adType 21 opens
	 * ui.commonactivity.WebViewActivity with {targetValue = URL, title}; the URL is the
	 * "photocategory" of the adValue JSON, or adValue itself when it is not JSON. An unknown or
	 * missing adType opens nothing. newTask (push messages) starts the screen in a new task.
	 */
	public static void startActivity(Context context, Map<String, Object> map, boolean newTask) {
		String adValue = StringUtils.toString(map.get("adValue"));
		String title = StringUtils.toString(map.get("title"));
		// E.g. adType 4 with adValue "123" opens the style detail screen with extras adType "4",
		// adValue "123" and id "123"; adType 14 puts adValue under "json" instead.
		int adType = StringUtils.toInt(map.get("adType"));
		Intent intent = new Intent();
		if (adType == 21) {
			String url = adValue;
			// Parsing may fail or give a map without photocategory; in either case the raw adValue
			// stays the URL.
			try {
				Map<String, Object> json = JsonUtils.string2map(adValue);
				if (json != null && json.get("photocategory") != null) {
					url = StringUtils.toString(json.get("photocategory"));
				}
			} catch (Exception e) {
				// adValue is the URL itself
			}
			// This branch sets only targetValue and title, not adType or adValue.
			intent.setClassName(context, UI + "commonactivity.WebViewActivity");
			intent.putExtra("targetValue", url);
		} else if (adType > 0 && adType < AD_SCREENS.length && AD_SCREENS[adType] != null) {
			// Classes are named by string, so a renamed or removed activity shows up only when the
			// launch fails at run time.
			intent.setClassName(context, UI + AD_SCREENS[adType]);
			intent.putExtra("adType", String.valueOf(adType));
			intent.putExtra("adValue", adValue);
			// Slots below 10 are detail screens and take "id"; slots 11..20 are list screens and
			// take "json".
			intent.putExtra(adType < 10 ? "id" : "json", adValue);
			if (map.get("promotionEndTimestamp") != null) {
				// Stored as a long extra, so targets must read it with getLongExtra.
				intent.putExtra("promotionEndTimestamp", StringUtils.toLong(map.get("promotionEndTimestamp")));
			}
		} else {
			HxLog("unknown adType: " + map.get("adType"));
			return;
		}
		if (!StringUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		// start() already adds this flag for non-activity contexts; here it is forced even when
		// the caller is an activity.
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		start(context, intent);
	}

	/**
	 * 拨号界面（不直接拨出）
	 */
	public static void callPhoneStartActivity(Context context, String phone) {
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * 用系统浏览器打开网址
	 */
	public static void startSystemWebUrl(Context context, String url) {
		// Uri.parse does not validate the string, so a malformed url fails only when no activity
		// resolves the intent.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 在高德地图客户端中显示该位置（坐标为高德坐标）
	 */
	public static void openGaoDeMap(Activity activity, String name, String lat, String lon) {
		// The package name and place name are URL-encoded; lat and lon go in as given, so they
		// must already be plain decimal strings.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://viewMap?sourceApplication="
				+ Uri.encode(activity.getPackageName()) + "&poiname=" + Uri.encode(name) + "&lat=" + lat + "&lon=" + lon
				+ "&dev=0"));
		// Pinning the package means no other app can take the intent. If that app is missing,
		// startActivity throws ActivityNotFoundException, so callers check with isInstallByread
		// first.
		intent.setPackage("com.autonavi.minimap");
		activity.startActivity(intent);
	}

	/**
	 * 在百度地图客户端中标注该位置（传入高德坐标，以gcj02坐标系标明）
	 */
	public static void openBaiduMap(Activity activity, String name, String address, String lat, String lon) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/marker?location=" + lat + "," + lon
				+ "&title=" + Uri.encode(name) + "&content=" + Uri.encode(address) + "&coord_type=gcj02&src="
				+ Uri.encode(activity.getPackageName())));
		// Same package pinning as openGaoDeMap; a missing app makes startActivity throw.
		intent.setPackage("com.baidu.BaiduMap");
		activity.startActivity(intent);
	}

	/**
	 * 是否安装了该包名的应用
	 */
	public static boolean isInstallByread(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, and that is
			// the only signal used here.
			MyApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean existSDCard() {
		return DeviceUtils.existSDCard();
	}

	/* ---------------- 对话框 ---------------- */

	/**
	 * 标题+文字内容的对话框，按钮由调用方设置后show()
	 */
	public static MaterialDialog getMaterialDialog(Context context, String title, String message) {
		// getmInstance can give null, and callers must check for it before setting buttons or
		// calling show.
		MaterialDialog dialog = MaterialDialog.getmInstance(context);
		if (dialog != null) {
			if (!StringUtils.isEmpty(title)) {
				dialog.setTitle(title);
			}
			// The message is set even when empty; only the title is optional.
			dialog.setMessage(message);
		}
		return dialog;
	}

	/**
	 * 标题+自定义内容的对话框，按钮由调用方设置后show()
	 */
	public static MaterialDialog showMaterialDialog(Context context, String title, View view) {
		MaterialDialog dialog = MaterialDialog.getmInstance(context);
		if (dialog != null) {
			if (!StringUtils.isEmpty(title)) {
				dialog.setTitle(title);
			}
			dialog.setContentView(view);
		}
		return dialog;
	}

	/**
	 * 只有“确定”按钮的提示，点击后关闭并回调listener
	 */
	public static void showAlert(Context context, String message, onSureClickListener listener) {
		showDialog(context, message, listener, false);
	}

	/**
	 * “取消/确定”确认框，点击确定后关闭并回调listener
	 */
	public static void showConfirm(Context context, String message, onSureClickListener listener) {
		showDialog(context, message, listener, true);
	}

	private static void showDialog(Context context, String message, final onSureClickListener listener,
			boolean withCancel) {
		// Both buttons dismiss first; the listener runs only for "确定". A null dialog skips
		// everything without calling back.
		final MaterialDialog dialog = getMaterialDialog(context, "提示", message);
		if (dialog == null) {
			return;
		}
		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onSureClick();
				}
			}
		}, "确定");
		if (withCancel) {
			dialog.setNegativeButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, "取消");
		}
		dialog.show();
	}

	/* ---------------- 屏幕、图片 ---------------- */

	public static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills a fresh object from the default display on each call.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/**
	 * 屏宽去掉左右边距(dp)和列间距(dp)后，每列的宽度(px)
	 */
	public static int getGridItemWidth(Context context, int columns, int marginLeft, int marginRight, int space) {
		// Margins and gaps are given in dp and converted; e.g. 1080px wide at density 3, with 10dp
		// margins, a 5dp gap and 3 columns, gives 1080 - 30 - 30 - 2*15 = 990, so each column is
		// 330px. columns must be at least 1, and the division drops the remainder.
		int width = context.getResources().getDisplayMetrics().widthPixels - DisplayUtil.dip2px(context, marginLeft)
				- DisplayUtil.dip2px(context, marginRight) - DisplayUtil.dip2px(context, space) * (columns - 1);
		return width / columns;
	}

	/**
	 * 12个月份 "1".."12"
	 */
	public static String[] getMonths() {
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = String.valueOf(i + 1);
		}
		return months;
	}

	private static DisplayImageOptions getOptions(int defaultRes) {
		// Caches in memory and on disk. RGB_565 halves memory per pixel compared with ARGB_8888
		// but drops transparency. The same defaultRes covers loading, an empty URL and failure.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(defaultRes).showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes).build();
	}

	/**
	 * 显示网络图片，加载中/失败时显示defaultRes
	 */
	public static void setImageView(String url, ImageView imageView, int defaultRes) {
		ImageLoader.getInstance().displayImage(url, imageView, getOptions(defaultRes));
	}

	public static void setCirImageView(String url, CircleImageView imageView, int defaultRes) {
		// Only the view type differs; the circular crop comes from the view itself.
		setImageView(url, imageView, defaultRes);
	}

	/**
	 * 按 width x height 解码显示图片（相册缩略图）
	 */
	public static void displayImage(String uri, ImageView imageView, int width, int height) {
		// ImageSize sets the target decode size; null options and listeners mean the loader's
		// default options and no callbacks.
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(imageView), null, new ImageSize(width, height),
				null, null);
	}
}

/*
 * Process-wide singleton that, when the process starts, records screen metrics, picks the server
 * base URL from a stored preference and sets up the shared image loader before any screen uses it.
 * Screens register through addActivity, so exit can finish each of them and then end the process.
 * Static helpers provide the lazily loaded typeface, version data, a dp-to-pixel conversion and an
 * API-level check.
 */
package cn.com.zalrilia.lvpai;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static MyApplication mInstance = null;
	/**
	 * Activities registered through addActivity; exit and finishActivity walk this list.
	 */
	private List<Activity> list = new ArrayList<Activity>();
	public static Typeface typeface;

	public boolean m_bKeyRight = true;

	// Screen size and density, set in onCreate; MainActivity sets them again with the grid sizes.
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static int groupItemWidth;
	public static int groupViewPagerHeight;
	// Set by WXPayEntryActivity after a WeChat payment; the order detail screen refreshes once.
	public static boolean refreshWeChatPay = false;
	// "5" while the order detail screen is shown, "" otherwise.
	public static String currentActivity = "";

	public void onCreate() {
		super.onCreate();
		mInstance = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		String url = UserInfoUtils.getPreferencesData(
				MyApplication.getInstance().getApplicationContext(), "url");
		// Any stored value other than "normal" selects setBaseUrl(true); no stored value, or
		// "normal", selects false.
		if (url != null && !url.equals("normal")) {
			Constant.setBaseUrl(true);
		} else {
			Constant.setBaseUrl(false);
		}
		
		DisplayImageOptions options;
		ImageLoaderConfiguration config;
		// RGB_565 uses two bytes per pixel instead of four, which halves decoded bitmap memory but
		// drops alpha; the placeholder drawables cover the loading, empty-URI and failure cases.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.default_img)
				.showImageForEmptyUri(R.drawable.laoding_failure)
				.showImageOnFail(R.drawable.laoding_failure)
				.build();
		// Bitmaps cached in memory or on disk are limited to 480x800. The memory cache holds weak
		// references up to 2 MB, and the disk cache holds up to 50 MB or 1000 files.
		config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheExtraOptions(480, 800)
				.discCacheExtraOptions(480, 800, null)
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024).discCacheFileCount(1000)
				.defaultDisplayImageOptions(options).build();

		// ImageLoader must be initialised before any display call, so doing it here makes it ready
		// before any activity starts.
		ImageLoader.getInstance().init(config);
	}

	public static Typeface getInstanceTypeface() {
		// The font is loaded from assets on the first call and kept in the static field after
		// that; this needs onCreate to have run, because it goes through getInstance.
		if (typeface == null) {
			typeface = Typeface.createFromAsset(MyApplication.getInstance()
					.getAssets(), "fonts/HYXIZYJF.ttf");
		}
		return typeface;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

	public void addActivity(Activity atv) {
		list.add(atv);
	}

	public void exit(Context x) {
	
		// Each registered activity is finished, then System.exit ends the process; the Context
		// argument is not read.
		for (Activity activity : list) {
			activity.finish();
		}
		System.exit(0);
	}

	public void exit() {
		exit(this);
	}

	@Override
	public Context getApplicationContext() {
		return super.getApplicationContext();
	}

	/**
	 * 获取当前程序的版本号
	 */
	public String getVersionName() {
		// 获取packagemanager的实例
		String versionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns null when the package lookup fails.
		return versionName;
	}

	/**
	 * 获取当前程序的版本号(versionCode)，取不到时返回0
	 */
	public int getVersionCode() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public int dip2px(int dipValue) {
		// Rounds to the nearest pixel for positive values, e.g. 10 dip at density 2.75 gives 27.5
		// + 0.5 = 28.0, so 28.
		return (int) (dipValue * getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 当前系统版本是否不低于versionCode
	 */
	public static boolean isMethodsCompat(int versionCode) {
		// For example, passing 21 returns true on API level 21 and above.
		return Build.VERSION.SDK_INT >= versionCode;
	}
	
	public void finishActivity(Activity atv) {
		// Finishes atv only if it was registered; the list itself is left unchanged.
		for (Activity activity : list) {
			if(atv==activity){
				atv.finish();
			}
		}
	}
	
	
	
}

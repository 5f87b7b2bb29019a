/*
 * Runs the launch screen and a one-time image guide. onCreate fades the layout in over two
 * seconds. If a stored flag shows the guide was already loaded, it then goes straight to
 * MainActivity; otherwise it shows the button and fetches the guide images in the background. Each
 * image comes with a display time in seconds, and a Handler chain advances the ViewPager one page
 * per timer, opening MainActivity after the last page. Tapping the button, dragging on the last
 * page, or a five-second timer that finds no images also opens MainActivity. The flag is saved
 * only after a non-empty image list has been set up, so a fetch that yields no images leads to
 * another attempt on the next launch.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.GuideViewPagerAdapter;
import cn.com.zalrilia.lvpai.global.DisplayUtil;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.SharedPreferencesUtils;
import cn.com.zalrilia.lvpai.util.UIHelper;
import cn.com.zalrilia.lvpai.widget.image.DepthPageTransformer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager guideImageView;
	private ImageView app_start_view;
	private LinearLayout mPointLayout;
	private Button mSecondButton;
	/**
	 * The indicator dot currently enabled, kept in step with page selection.
	 */
	private int pointIndex = 0;
	/**
	 * The page the timer chain has reached; only the timer advances it, manual swipes do not.
	 */
	private int countIndex = 0;
	private static final String HASLOAD_GUIDEIMAGE = "hasLoadGuideImage";
	
	private List<ImageView> imageViews;
	private List<Integer>timeCount;
	private List<String>imageUrls;
	/**
	 * Set by onPageScrollStateChanged to record whether the last drag moved the pager.
	 */
	private boolean misScrolled;
	/**
	 * Set once the screen is being left; it stops autoChangeImage from scheduling further pages.
	 */
	private boolean isCallBack = false;
	/**
	 * Held so onDestroy can cancel the fetch.
	 */
	static AsyncTask<String, String, Map<String, Object>> task;
	private boolean hasLoadGuideImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = View.inflate(this, R.layout.activity_guide, null);
		setContentView(view);

		initView();

		// Fades from half to full opacity over 2000 ms; the branch to the guide or the main screen
		// runs when the fade ends.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				hasLoadGuideImage = SharedPreferencesUtils.getBoolean(GuideActivity.this, HASLOAD_GUIDEIMAGE, false);
				if(hasLoadGuideImage){
					UIHelper.startActivityFinishSelf(GuideActivity.this , MainActivity.class);
				}else{
					app_start_view.setVisibility(View.GONE);
					mSecondButton.setVisibility(View.VISIBLE);
					initData();
				}
			}
		});
	}
	
	private void initData() {
		imageViews = new ArrayList<>();
		timeCount = new ArrayList<>();
		imageUrls = new ArrayList<>();
		task = new AsyncTask<String, String, Map<String,Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object>map = new HashMap<>();
				map.put("r", "welcomeImage/list");
				try {
					// Any exception is turned into a result map from its message, so onPostExecute
					// gets a map in both cases.
					map = JsonUtils.getMapForUrlWithDefaultHeader("http://api.example/index.php", 1 , map, null);
				} catch (Exception e) {
					map = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dismissProgress();
				// Only an errorCode of "0" counts as success; the "" prefix lets a numeric or
				// string code compare alike.
				if ("0".equals("" + result.get("errorCode"))) {
					@SuppressWarnings("unchecked")
					List<Map<String, Object>> guideInfos = (List<Map<String, Object>>) result.get("results");
					if (guideInfos != null && guideInfos.size() > 0) {
						//第一次安装，加载图片
						for (int i = 0; i < guideInfos.size(); i++) {
							// speed is whole seconds: "3" becomes 3, which autoChangeImage later
							// waits as 3000 ms.
							timeCount.add(Integer.parseInt((String) guideInfos.get(i).get("speed")));//得到时间
							imageUrls.add((String) guideInfos.get(i).get("image"));//得到图片地址
						}
						//加载指示点和ImageView
						for (int i = 0; i < imageUrls.size(); i++) {
							ImageView imageView = new ImageView(GuideActivity.this);
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							ImageLoader.getInstance().displayImage(imageUrls.get(i), imageView);
							imageViews.add(imageView);

							// Each dot is sized from px2dip of 40, and every dot after the first
							// gets a left margin of 10.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtil.px2dip(getApplicationContext(), 40f),
									DisplayUtil.px2dip(getApplicationContext(), 40f));

							View ponit = new View(getApplicationContext());
							ponit.setBackgroundResource(R.drawable.point_selector);
							if (i != 0) {
								params.leftMargin = 10;
							}
							ponit.setLayoutParams(params);
							// All dots start disabled; enabled marks the current page, and the
							// first dot is enabled once the adapter is set.
							ponit.setEnabled(false);
							mPointLayout.addView(ponit);
						}
						// 告诉ViewPager的adapter里面有几个内容
						GuideViewPagerAdapter pagerAdapter = new GuideViewPagerAdapter(imageViews,guideImageView);
						guideImageView.setAdapter(pagerAdapter);
						//初始化指示点，选中第一个
						mPointLayout.getChildAt(0).setEnabled(true);
						// The first page's timer starts here, and only then is the flag saved.
						autoChangeImage();
						SharedPreferencesUtils.saveBoolean(GuideActivity.this, HASLOAD_GUIDEIMAGE, true);
					}
				}
			}
		};
		// The fallback timer runs alongside the request; if no timings have arrived within 5000
		// ms, it leaves for the main screen.
		task.execute("");
		//添加定时器：时间到了仍没有引导图就启动主页
		mHandler.postDelayed(runnableStart, 5000);
	}
	
	//启动主页定时器
	Runnable runnableStart = new Runnable() {
		
		@Override
		public void run() {
			// When images did arrive in time, this does nothing and the slideshow timers decide
			// when to leave.
			if (timeCount == null || timeCount.size() == 0) {
				Message message = mHandler.obtainMessage();  
	            message.what = 1;  
	            mHandler.sendMessage(message);
			}
		}
	};
	
	private Handler mHandler = new Handler(new Handler.Callback() {
        @Override  
        public boolean handleMessage(Message msg) {  
            switch (msg.what) {  
                case 0:
                	// Worked example with three pages: ticks move countIndex from 0 to 1 to 2, and
                	// the tick that finds countIndex at 2 opens the main screen.
                	if (countIndex != (guideImageView.getAdapter()).getCount()-1) {
                		countIndex++;
                		guideImageView.setCurrentItem(countIndex);
                		autoChangeImage();
					}else {
						// 跳到主页，同事把这个引导页销毁掉
						startHomeFragmentActivity();
						finish();
					}
                    break;
                case 1:
                	startHomeFragmentActivity();
                	finish();
                	break;
            }  
            return false;  
        }  
    });
	/**
	 * 自动轮播
	 */
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			Message message = mHandler.obtainMessage();  
            message.what = 0;  
            mHandler.sendMessage(message);
		}
	};
	
	private void autoChangeImage(){
		if (isCallBack) {
			mHandler.removeCallbacks(runnable);
		}else {
			// Waits the current page's time before the next tick; an index past the timing list
			// means there is nothing left to show, so it leaves at once.
			if ((countIndex < timeCount.size())) {
				mHandler.postDelayed(runnable, timeCount.get(countIndex)*1000);
			}else {
				startHomeFragmentActivity();
				finish();
			}
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		app_start_view = (ImageView) findViewById(R.id.app_start_view);
		mSecondButton = (Button) findViewById(R.id.tv_second);
		mSecondButton.setOnClickListener(this);
		
		// mutate gives this button its own drawable, so the 80-of-255 alpha does not change other
		// views that share the resource.
		mSecondButton.getBackground().mutate().setAlpha(80);

		// 圆点组
		mPointLayout = (LinearLayout) findViewById(R.id.ll_point);
		
		// 加载ViewPager
		guideImageView = (ViewPager) findViewById(R.id.iv_guide);
		guideImageView.setPageTransformer(true, new DepthPageTransformer());
		guideImageView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// 更新指示点的选中状态
				mPointLayout.getChildAt(pointIndex).setEnabled(false);
				mPointLayout.getChildAt(position).setEnabled(true);
				pointIndex = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// State 1 is dragging, 2 settling and 0 idle. A drag that changes the page passes
				// through settling and sets the flag. A drag on the last page that ends idle
				// without settling leaves the flag false and opens the main screen.
				switch (state) {
				case 0:// 结束
					int currentItem = guideImageView.getCurrentItem();
					if (currentItem == (guideImageView.getAdapter()).getCount() - 1) {
						if(!misScrolled){
							// 跳到主页，同事把这个引导页销毁掉
							startHomeFragmentActivity();
							finish();
						}
					}
					misScrolled = true;
					break;
				case 1:// 进行
					misScrolled = false;
					break;
				case 2:// 滑动
					misScrolled = true;
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		isCallBack = true;
		// Clearing every pending runnable and message, including the fallback timer, prevents a
		// second launch of the main screen.
		mHandler.removeCallbacksAndMessages(null);
		// 跳到主页，同事把这个引导页销毁掉
		startHomeFragmentActivity();
		finish();
	}
	
	/**
	 *启动主activity
	 */
	private void startHomeFragmentActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending handler work is cleared and the fetch cancelled, so cancel(true) keeps
		// onPostExecute from touching the views of a destroyed screen.
		isCallBack = true;
		mHandler.removeCallbacksAndMessages(null);
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}
}

/*
 * Full-screen image viewer that pages through URLs passed in the launching intent, with optional
 * titles and a per-image praise toggle. onCreate reads parallel arrays of URLs, ids, titles and
 * praise flags, all indexed by page position, so any array that is supplied must be at least as
 * long as the URL list. selPosition tracks the visible page and drives both setInfo and the praise
 * button. A tap on the button runs doAction, an AsyncTask that sends the change to the server and
 * writes the returned status back into isPraised. On Back, or when a fragment signals finish, the
 * updated isPraised array goes back to the caller as a result extra.
 */
package cn.com.zalrilia.lvpai.widget.image;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.ErrorToastUtils;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.HashMap;
import java.util.Map;

public class ImagePagerActivity extends FragmentActivity implements
		ImageDetailFragment.OnFinishedCurrentListener {
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_IDS = "image_ids";
	public static final String EXTRA_IMAGE_TITLES = "image_titles";
	public static final String EXTRA_IMAGE_ISPRAISED = "isPraise";

	private HackyViewPager mPager;
	/**
	 * Start page: the intent index, replaced by the saved position when the activity is recreated.
	 */
	private int pagerPosition;
	/**
	 * Index of the page on screen, updated in onPageSelected and read by setInfo and the praise
	 * click.
	 */
	private int selPosition;
	private MyTextView indicator;
	private MyTextView tv_title;
	private String[] urls;
	private String[] ids;
	/**
	 * One flag per image, where "1" means selected. Whether it is present also decides the third
	 * argument getItem passes to ImageDetailFragment.newInstance.
	 */
	public String[] isPraised;
	private String[] titles;
	private Intent intent;
	private ImageButton btn_parise;
	private Context context;
	private Animation animation;
	private TextView tvanimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		context = this;
		intent = getIntent();
		animation = AnimationUtils.loadAnimation(this, R.anim.anim_praise);
		tvanimation = (TextView) findViewById(R.id.tvanimation);
		btn_parise = (ImageButton) findViewById(R.id.btn_parise);
		tv_title = (MyTextView) findViewById(R.id.tv_title);
		ActivityManager.getInstance().addActivity(this);
		pagerPosition = intent.getIntExtra(EXTRA_IMAGE_INDEX, 0);
		selPosition = pagerPosition;
		urls = intent.getStringArrayExtra(EXTRA_IMAGE_URLS);
		ids = intent.getStringArrayExtra(EXTRA_IMAGE_IDS);
		titles = intent.getStringArrayExtra(EXTRA_IMAGE_TITLES);
		isPraised = intent.getStringArrayExtra(EXTRA_IMAGE_ISPRAISED);

		// Indexes titles by the start position directly, so titles must cover that index.
		if (titles != null && titles.length > 0) {
			tv_title.setText(StringUtils.toString(titles[pagerPosition]));
		}

		// The praise button appears only when ids were supplied. Its click reads selPosition at
		// tap time, so it acts on the page then on screen.
		if (ids != null && ids.length > 0) {
			btn_parise.setVisibility(View.VISIBLE);
			btn_parise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ids != null && ids.length > 0) {
						String id = ids[selPosition];
						// "1" and "4" become the request's type and targetType. onPostExecute
						// updates the button and label only for action type "1".
						doAction("1", "4", id);
					}
				}
			});
			setInfo();
		} else {
			btn_parise.setVisibility(View.GONE);
		}
		mPager = (HackyViewPager) findViewById(R.id.pager);
		// mutate() keeps the alpha change from affecting other views that share the same
		// background drawable.
		mPager.getBackground().mutate().setAlpha(255);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), urls);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		mPager.setAdapter(mAdapter);

		indicator = (MyTextView) findViewById(R.id.indicator);

		// Starts at page 1. If the start index is not 0, the final setCurrentItem changes the
		// page, and onPageSelected rewrites this text.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager
				.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Positions are zero-based, so the first value adds one. For example, position 2
				// of 5 images passes 3 and 5 to the format string.
				CharSequence text = getString(R.string.viewpager_indicator,
						arg0 + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				selPosition = arg0;
				setInfo();
			}

		});
		// Read before setCurrentItem so that after recreation the pager returns to the saved page,
		// not the intent index.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
	}

	/**
	 * Syncs the button's selected state and the title with selPosition. The flag is parsed as an
	 * int, and only 1 selects the button.
	 */
	private void setInfo() {
		if (isPraised != null && isPraised.length > 0) {
			int isPraise = StringUtils.toInt(isPraised[selPosition]);
			if (isPraise == 1) {
				btn_parise.setSelected(true);
			} else {
				btn_parise.setSelected(false);
			}
		}
		if (titles != null && titles.length > 0) {
			tv_title.setText(StringUtils.toString(titles[selPosition]));
		}
	}

	/**
	 * 点赞
	 */
	private AsyncTask<String, String, Map<String, Object>> taskAction;

	/**
	 * Sends the action request off the UI thread, then updates the stored flag for the page the
	 * request was made from, and the button if that page is still selected when the reply arrives.
	 */
	private void doAction(final String actionType, final String targetType,
			final String id) {
		// Captured in a final local so the reply updates the page that was tapped, even after a
		// swipe.
		final int position = selPosition;

		taskAction = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected void onPreExecute() {

				super.onPreExecute();

			}

			@Override
			protected Map<String, Object> doInBackground(String... params) {
				Map<String, Object> map = new HashMap<String, Object>();
				Map<String, Object> results = null;
				map.put("r", "userActionType/change");
				map.put("type", actionType);
				map.put("targetType", targetType);
				map.put("targetID", id);
				try {
					results = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 0, map, null);
				} catch (Exception e) {
					results = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return results;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				// Appending "" turns a missing errorCode into "null", which fails this check
				// instead of throwing. Only "0" counts as success.
				if ("0".equals(result.get("errorCode") + "")) {
					@SuppressWarnings("unchecked")
					Map<String, Object> results = (Map<String, Object>) result
							.get("results");
					String msg = results.get("statusLabel").toString();
					if (actionType == "1") {
						int status = StringUtils.toInt(results.get("status"));
						// Status 1 marks the image praised; any other status clears the flag.
						if (status == 1) {
							if (isPraised != null && isPraised.length > 0) {
								isPraised[position] = "1";
							}
							if (position == selPosition) {
								btn_parise.setSelected(true);
							}
						} else {
							if (isPraised != null && isPraised.length > 0) {
								isPraised[position] = "0";
							}
							if (position == selPosition) {
								btn_parise.setSelected(false);
							}
						}
						tvanimation.setText(msg);
						tvanimation.setVisibility(View.VISIBLE);
						tvanimation.startAnimation(animation);
						// Hides the floating label again 1000 ms after it is shown.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								tvanimation.setVisibility(View.GONE);
							}
						}, 1000);
					}
				} else {
					// A missing errorStr makes the toast show "null".
					ToastUtil.show(context, result.get("errorStr") + "");
				}
			}
		};
		taskAction.execute("");
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the visible page so onCreate can restore it after recreation.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Creates one ImageDetailFragment per URL as it is needed. The state adapter may remove
	 * fragments far from the current page and rebuild them later.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null URL array gives zero pages, so the indicator reads 1 of 0.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			if (isPraised != null && isPraised.length > 0) {
				return ImageDetailFragment.newInstance(url, true, true);
			} else {
				return ImageDetailFragment.newInstance(url, true, false);
			}
		}

	}

	/**
	 * Called by a detail fragment. A false argument is ignored and the activity stays open.
	 */
	@Override
	public void doFinish(boolean isFinish) {
		if (isFinish) {
			intent.putExtra("isPraised", isPraised);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Puts the current praise flags into the launching intent and returns it as the result
		// before finishing, so the caller sees any toggles made here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent.putExtra("isPraised", isPraised);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

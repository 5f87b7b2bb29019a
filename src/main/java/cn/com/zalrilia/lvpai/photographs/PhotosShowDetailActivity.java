/*
 * Displays the photos of one sample show as a swipeable pager with a "position of total" indicator
 * and a caption, loaded from the server by the id passed in the intent. onCreate finishes at once
 * when the id is missing; otherwise it restores the saved pager position and starts initData. The
 * AsyncTask fetches the show detail, keeps it in map, sets the title, builds an ImagePagerAdapter
 * from the photo URL list, and attaches a page listener that keeps the indicator and caption in
 * step with the current page. The left and right handlers move the pager one page at a time, and
 * onBaseInfo uses map to open the base's detail screen. onSaveInstanceState stores the position,
 * and onDestroy dismisses the dialog and cancels the task.
 */
package cn.com.zalrilia.lvpai.photographs;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.base.BaseDetailActivity;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.image.HackyViewPager;
import cn.com.zalrilia.lvpai.image.ImageDetailFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PhotosShowDetailActivity extends FragmentActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";

	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Page to show once data arrives: 0 by default, or the value restored from the saved state in
	 * onCreate.
	 */
	private int pagerPosition;
	private HackyViewPager mPager;
	private String id;
	AsyncTask<String, String, Map<String, Object>> task;
	private MyTextView tvTitle;
	private MyProgressDialog dg;
	/**
	 * Detail result for the show; it stays null until a successful load, which is why onBaseInfo
	 * checks it.
	 */
	private Map<String, Object> map;
	private MyTextView indicator;
	private MyTextView description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photograph_detail);
		
		MyApplication.getInstance().addActivity(this);
		dg=new MyProgressDialog(this);
		
		id = getIntent().getStringExtra("id");
		// With no id there is nothing to request, so the screen closes before any view setup or
		// network call.
		if (id==null) {
			finish();
		} else {
			if (savedInstanceState != null) {
				// Only stored here; it is applied in onPostExecute, because the pager has no
				// adapter until the data has loaded.
				pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			}
			initView();
			initData();
		}
	}

	private void initView() {
		tvTitle=(MyTextView) findViewById(R.id.title);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		Button base=(Button) findViewById(R.id.base);
		base.setTypeface(MyApplication.getInstanceTypeface());
	}

	private void initData() {
		task = new AsyncTask<String, String, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dg.show();
			}

			@Override
			protected Map<String, Object> doInBackground(String... args) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("r", "photoshow/detail");
				params.put("id", id);
				Map<String, Object> jsonMap = null;
				try {
					jsonMap = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, params, null);
				} catch (Exception e) {
					jsonMap = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return jsonMap;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);
				dg.dismiss();
				if ("0".equals("" + result.get("errorCode"))) {
					// Here results is a single map describing the show, not a list of items as in
					// the list screens.
					map=(Map<String, Object>) result.get("results");
					tvTitle.setText(""+map.get("showName"));
					ArrayList<String> list = (ArrayList<String>) map.get("photosLocal");
					final ArrayList<String> descriptionList = (ArrayList<String>) map.get("descriptionsLocal");
					// The URL list is copied one-to-one into an array, and the array length
					// becomes the adapter's page count.
					String[] images = new String[list.size()];
					for (int i = 0; i < list.size(); i++) {
						String url = list.get(i);
						images[i] = url;
					}
					ImagePagerAdapter mAdapter = new ImagePagerAdapter(
							getSupportFragmentManager(), images);
					mPager.setAdapter(mAdapter);

					indicator = (MyTextView) findViewById(R.id.indicator);
					description=(MyTextView) findViewById(R.id.description);
					// The indicator string gets 1 and the page count as arguments; for five
					// photos, that is 1 and 5.
					CharSequence text = getString(R.string.viewpager_indicator,
							1, mPager.getAdapter().getCount());
					indicator.setText(text);
					// captionAt returns "" when there is no description list or it has fewer
					// entries than photos, so missing captions show as blank text.
					description.setText(captionAt(descriptionList, 0));
					// 更新下标
					mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
								int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							// position is zero-based, so the third page of five passes 3 and 5 to
							// the format string.
							CharSequence text = getString(
									R.string.viewpager_indicator, position + 1,
									mPager.getAdapter().getCount());
							indicator.setText(text);
							description.setText(captionAt(descriptionList, position));
						}
					});
					// Called after the listener is attached, so a restored non-zero position fires
					// onPageSelected and refreshes the indicator and caption; for position 0 the
					// text set above stays.
					mPager.setCurrentItem(pagerPosition);
				} else {
					Toast.makeText(PhotosShowDetailActivity.this,
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}
			}

		};
		task.execute("");
	}

	/**
	 * Guards against a null list and indexes past its end; for example, a three-entry list at
	 * index 3 gives "".
	 */
	private static String captionAt(ArrayList<String> list, int index) {
		return list != null && index < list.size() ? list.get(index) : "";
	}

	/**
	 * Creates a page fragment on demand for each URL through ImageDetailFragment.newInstance, and
	 * FragmentStatePagerAdapter saves and removes fragments for pages out of range.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public String[] fileList;

		public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// Returns zero pages when no array was given.
			return fileList == null ? 0 : fileList.length;
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList[position];
			return ImageDetailFragment.newInstance(url, false);
		}

	}
	
	public void onBack(View v){
		finish();
	}
	
	public void onBaseInfo(View v){
		if (map!=null) {
			Intent intent=new Intent(PhotosShowDetailActivity.this, BaseDetailActivity.class);
			// The base id comes from the detail result's photobaseID key and is sent as text, so a
			// missing key gives "null".
			intent.putExtra("baseid", ""+map.get("photobaseID"));
			startActivity(intent);
		}
	}

	public void onLeftClick(View view) {
		// Moves back one page only when an adapter exists and the pager is not already on the
		// first page.
		if (mPager.getAdapter() != null && mPager.getCurrentItem() > 0
				) {
			mPager.setCurrentItem(mPager.getCurrentItem()-1);
		}
	}

	public void onRightClick(View view) {
		// Moves forward one page only when an adapter exists and the current index is below the
		// adapter's count.
		if (mPager.getAdapter() != null && mPager.getCurrentItem()
				< mPager.getAdapter().getCount()) {
			mPager.setCurrentItem(mPager.getCurrentItem()+1);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate and applied once the detail data has loaded.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-visible dialog so it is not left attached to a window that is going
		// away.
		if (dg!=null&&dg.isShowing()) {
			dg.dismiss();
		}
		if (task != null) {
			// cancel(true) may interrupt the background request, and a cancelled task skips
			// onPostExecute, so no view of this activity is touched after it is destroyed.
			task.cancel(true);
		}
		super.onDestroy();
	}
}

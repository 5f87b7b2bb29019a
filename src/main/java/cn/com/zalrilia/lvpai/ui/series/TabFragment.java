/*
 * Shows one of three tab bodies, chosen by an integer page type in the fragment arguments: type 0
 * embeds a web fragment for a content string, type 1 fills a block of attribute text views, and
 * type 2 lists photos under a header text. Each newInstance overload packs the Bundle for one
 * type. onCreate unpacks only the keys for the stored type into fields. onCreateView then hides
 * all three areas and reveals and fills the one that matches, so it depends on the fields that
 * onCreate set first.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.SeriesPhotosAdapter;
import cn.com.zalrilia.lvpai.bean.Photo;
import cn.com.zalrilia.lvpai.global.CmmWebFragment;
import cn.com.zalrilia.lvpai.widget.MyListView;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.ArrayList;

public class TabFragment extends Fragment {
	public static final String CONTENT = "webcontent";
	public static final String PAGETYPE = "pagetype";
	public static final String MAXLOCAL = "photoMaxLocal";
	/**
	 * Defaults to 0, so a fragment created without arguments takes the web-content branch with
	 * mContent null.
	 */
	public int pageType = 0;
	private String mContent;
	private String area_main_str;
	private String area_city_str;
	private String clothing_str;
	private String styles_str;
	private String photo_type_str;
	private String scene_str;
	private String price_original_str;
	private String photoMaxLocal;
	/**
	 * Filled only for page type 2 and never null, so the adapter always receives a list object.
	 */
	private ArrayList<Photo> mDatas = new ArrayList<Photo>();

	// 以下为view控件
	private FrameLayout content_frame;
	// detail属性区
	private LinearLayout attributes;
	private MyTextView area_main;
	private MyTextView area_city;
	private MyTextView clothing;
	private MyTextView styles;
	private MyTextView photo_type;
	private MyTextView scene;
	private MyTextView price_original;
	// 组图详情
	private MyListView mListView;
	private SeriesPhotosAdapter photoAdapter;
	private MyTextView tvPicDetail;

	/**
	 * Page type 0 stores the content under CONTENT, but onCreate reads it only when pageType is 0;
	 * any other type leaves mContent null.
	 */
	public static TabFragment newInstance(String content, int pageType) {
		TabFragment fragment = new TabFragment();
		Bundle args = new Bundle();
		args.putString(CONTENT, content);
		args.putInt(PAGETYPE, pageType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Page type 1 stores the seven attribute strings under keys spelled exactly like the fields,
	 * and onCreate reads them back by the same literals; a key spelled differently would come back
	 * null.
	 */
	public static TabFragment newInstance(String area_main_str, String area_city_str, String clothing_str,
			String styles_str, String photo_type_str, String scene_str, String price_original_str, int pageType) {
		TabFragment fragment = new TabFragment();
		Bundle args = new Bundle();
		args.putString("area_main_str", area_main_str);
		args.putString("area_city_str", area_city_str);
		args.putString("clothing_str", clothing_str);
		args.putString("styles_str", styles_str);
		args.putString("photo_type_str", photo_type_str);
		args.putString("scene_str", scene_str);
		args.putString("price_original_str", price_original_str);
		args.putInt(PAGETYPE, pageType);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Page type 2 stores the list as parcelables under "list", so Photo must be Parcelable, and
	 * the header text under MAXLOCAL.
	 */
	public static TabFragment newInstance(String photoMaxLocal, ArrayList<Photo> listData, int pageType) {
		TabFragment fragment = new TabFragment();
		Bundle args = new Bundle();
		args.putParcelableArrayList("list", listData);
		args.putString(MAXLOCAL, photoMaxLocal);
		args.putInt(PAGETYPE, pageType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are absent only when the plain constructor was used, and then every field
		// keeps its default.
		if (getArguments() != null) {
			pageType = getArguments().getInt(PAGETYPE);
			// Only the keys for the stored type are read; a type other than 0, 1 or 2 reads
			// nothing and later shows no area.
			if (pageType == 0) {
				mContent = getArguments().getString(CONTENT);
			} else if (pageType == 1) {
				area_main_str = getArguments().getString("area_main_str");
				area_city_str = getArguments().getString("area_city_str");
				clothing_str = getArguments().getString("clothing_str");
				styles_str = getArguments().getString("styles_str");
				photo_type_str = getArguments().getString("photo_type_str");
				scene_str = getArguments().getString("scene_str");
				price_original_str = getArguments().getString("price_original_str");
			} else if (pageType == 2) {
				// Cleared before refilling so the list holds only the photos from the arguments.
				mDatas.clear();
				photoMaxLocal = getArguments().getString(MAXLOCAL);
				ArrayList<Photo> newList = getArguments().getParcelableArrayList("list");
				// A missing or empty list leaves mDatas empty rather than replacing it with null.
				if (newList != null && newList.size() > 0) {
					mDatas.addAll(newList);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab, container, false);
		content_frame = (FrameLayout) view.findViewById(R.id.content_frame);
		attributes = (LinearLayout) view.findViewById(R.id.attributes);
		mListView = (MyListView) view.findViewById(R.id.mListView);

		// All areas start hidden so that at most one is shown; with an unknown page type the tab
		// stays blank.
		content_frame.setVisibility(View.GONE);
		attributes.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);

		area_main = (MyTextView) view.findViewById(R.id.area_main);
		area_city = (MyTextView) view.findViewById(R.id.area_city);
		clothing = (MyTextView) view.findViewById(R.id.clothing);
		styles = (MyTextView) view.findViewById(R.id.styles);
		photo_type = (MyTextView) view.findViewById(R.id.photo_type);
		scene = (MyTextView) view.findViewById(R.id.scene);
		price_original = (MyTextView) view.findViewById(R.id.price_original);

		if (pageType == 0) {
			content_frame.setVisibility(View.VISIBLE);
			loadingWebView(mContent);
		} else if (pageType == 1) {
			attributes.setVisibility(View.VISIBLE);
			area_main.setText(area_main_str);
			area_city.setText(area_city_str);
			clothing.setText(clothing_str);
			styles.setText(styles_str);
			photo_type.setText(photo_type_str);
			scene.setText(scene_str);
			price_original.setText(price_original_str);
		} else if (pageType == 2) {
			mListView.setVisibility(View.VISIBLE);
			// The header is inflated with the application context and no parent, then added before
			// setAdapter, so it sits above the photo rows.
			View viewHead = LayoutInflater.from(MyApplication.getInstance().getApplicationContext())
					.inflate(R.layout.series_photo_pic_head, null);
			if (viewHead != null) {
				tvPicDetail = (MyTextView) viewHead.findViewById(R.id.pic_detail);
				mListView.addHeaderView(viewHead);
			}
			tvPicDetail.setText(photoMaxLocal);

			if (mDatas != null && mDatas.size() > 0) {
				// Only the first photo is flagged visible before the list goes to the adapter.
				mDatas.get(0).setIsVisibleItem(true);
			}
			photoAdapter = new SeriesPhotosAdapter(getActivity(), mDatas);
			mListView.setAdapter(photoAdapter);
		}
		return view;
	}

	/**
	 * Uses the child fragment manager so the web fragment lives inside this tab's content_frame,
	 * and replace swaps out any web fragment already placed there rather than stacking another.
	 */
	protected void loadingWebView(String content) {
		getChildFragmentManager().beginTransaction()
				.replace(R.id.content_frame, CmmWebFragment.newInstance("", content))
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
	}
}

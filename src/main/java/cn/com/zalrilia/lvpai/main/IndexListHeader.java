/*
 * Builds one header view from the index_head layout and fills its sections from item data. The
 * sections are an auto-scrolling image pager with a page indicator, a row of three titled items,
 * two rows of four titled items, a row of four image buttons, an eight-slot image-and-title grid
 * and a row of three ad images. The constructor inflates the view and finds every widget once, so
 * the setters can then be called, and called again, in any order. Each setter reads a "results"
 * list of item maps, shows or collapses its section, binds each item's "photo" and "title", and
 * routes clicks through OnButtonClickListener.
 */
package cn.com.zalrilia.lvpai.main;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.IndexImagePagerAdapter;
import cn.com.zalrilia.lvpai.commom.ActivityGoto;
import cn.com.zalrilia.lvpai.widget.MyTextView;
import com.sylatia.lvpailib.autoscrollviewpager.AutoScrollViewPager;
import com.sylatia.lvpailib.autoscrollviewpager.CirclePageIndicatorB;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylatia.lvpailib.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexListHeader {

	/**
	 * Root of the inflated header. Every other view field is found inside it, and getView hands it
	 * to the caller.
	 */
	private View headView;
	private PageIndicator mIndicator;
	private List<String> list = new ArrayList<String>();
	private AutoScrollViewPager viewPager;
	/**
	 * Receives the pager's item maps through setImageData.
	 */
	private IndexImagePagerAdapter adapter;
	private ImageButton btn1;
	private ImageButton btn2;
	private ImageButton btn3;
	private ImageButton btn4;
	/**
	 * Container of the four image-button row. setFourBtn collapses it when there is no data.
	 */
	private LinearLayout fourLayout;
	private ImageButton threeAd1;
	private ImageButton threeAd2;
	private ImageButton threeAd3;
	private LinearLayout threeAdLayout;
	/**
	 * Eight image slots of the grid under eightLayout, paired by number with the tveight title
	 * views below.
	 */
	private ImageView eight1, eight2, eight3, eight4, eight5, eight6, eight7,
			eight8;
	private TextView tveight1, tveight2, tveight3, tveight4, tveight5,
			tveight6, tveight7, tveight8;

	/**
	 * types1 holds cells type1 to type4 and types2 holds type5 to type8. setInfoList shows the
	 * second row only when there are more than four items.
	 */
	private LinearLayout types1;
	private LinearLayout types2;
	/**
	 * Each typeN is the clickable cell holding the btnTypeN image and the textN title of the same
	 * number.
	 */
	private LinearLayout type1;
	private LinearLayout type2;
	private LinearLayout type3;
	private LinearLayout type4;
	private LinearLayout type5;
	private LinearLayout type6;
	private LinearLayout type7;
	private LinearLayout type8;
	private ImageView btnType1;
	private ImageView btnType2;
	private ImageView btnType3;
	private ImageView btnType4;
	private ImageView btnType5;
	private ImageView btnType6;
	private ImageView btnType7;
	private ImageView btnType8;
	private MyTextView text1;
	private MyTextView text2;
	private MyTextView text3;
	private MyTextView text4;
	private MyTextView text5;
	private MyTextView text6;
	private MyTextView text7;
	private MyTextView text8;

	private LinearLayout eightLayout;

	/**
	 * Container of the three-item row. Each type_three_N cell holds the btnType_three_N image and
	 * the text_three_N title.
	 */
	private LinearLayout types_three_1;
	private LinearLayout type_three_1;
	private LinearLayout type_three_2;
	private LinearLayout type_three_3;
	private MyTextView text_three_1;
	private MyTextView text_three_2;
	private MyTextView text_three_3;
	private ImageView btnType_three_1;
	private ImageView btnType_three_2;
	private ImageView btnType_three_3;

	/**
	 * Used to inflate the layout and passed to ActivityGoto on every click. initView casts it to
	 * Activity, so a context that is not an Activity fails with ClassCastException during
	 * construction.
	 */
	private Context context;

	/**
	 * All widget lookups happen here, so the setters may be called right after construction.
	 */
	public IndexListHeader(Context c) {
		this.context = c;
		initView();
	}

	private void initView() {
		// Inflated with no parent. The caller attaches the returned view where it needs it.
		headView = LayoutInflater.from(context).inflate(R.layout.index_head,
				null);
		viewPager = (AutoScrollViewPager) headView
				.findViewById(R.id.view_pager);
		adapter = new IndexImagePagerAdapter((Activity) context);
		viewPager.setAdapter(adapter);
		mIndicator = (CirclePageIndicatorB) headView
				.findViewById(R.id.indicator);
		// The adapter is set before the indicator is bound, so the indicator is attached to a
		// pager that already has its adapter.
		mIndicator.setViewPager(viewPager);
		// Pages advance every 2000 ms, starting as soon as the header is built, even before any
		// image data arrives.
		viewPager.setInterval(2000);
		viewPager.startAutoScroll();

		types_three_1 = (LinearLayout) headView
				.findViewById(R.id.types_three);

		type_three_1 = (LinearLayout) headView.findViewById(R.id.type_three_1);
		btnType_three_1 = (ImageView) headView.findViewById(R.id.img_three_1);
		text_three_1 = (MyTextView) headView.findViewById(R.id.text_three_1);

		type_three_2 = (LinearLayout) headView.findViewById(R.id.type_three_2);
		btnType_three_2 = (ImageView) headView.findViewById(R.id.img_three_2);
		text_three_2 = (MyTextView) headView.findViewById(R.id.text_three_2);

		type_three_3 = (LinearLayout) headView.findViewById(R.id.type_three_3);
		btnType_three_3 = (ImageView) headView.findViewById(R.id.img_three_3);
		text_three_3 = (MyTextView) headView.findViewById(R.id.text_three_3);

		// 首页列表四个一行
		types1 = (LinearLayout) headView.findViewById(R.id.types_1);

		type1 = (LinearLayout) headView.findViewById(R.id.type1);
		btnType1 = (ImageView) headView.findViewById(R.id.img1);
		text1 = (MyTextView) headView.findViewById(R.id.text1);

		type2 = (LinearLayout) headView.findViewById(R.id.type2);
		btnType2 = (ImageView) headView.findViewById(R.id.img2);
		text2 = (MyTextView) headView.findViewById(R.id.text2);

		type3 = (LinearLayout) headView.findViewById(R.id.type3);
		btnType3 = (ImageView) headView.findViewById(R.id.img3);
		text3 = (MyTextView) headView.findViewById(R.id.text3);

		type4 = (LinearLayout) headView.findViewById(R.id.type4);
		btnType4 = (ImageView) headView.findViewById(R.id.img4);
		text4 = (MyTextView) headView.findViewById(R.id.text4);

		// 首页列表四个一行
		types2 = (LinearLayout) headView.findViewById(R.id.types_2);

		type5 = (LinearLayout) headView.findViewById(R.id.type5);
		btnType5 = (ImageView) headView.findViewById(R.id.img5);
		text5 = (MyTextView) headView.findViewById(R.id.text5);

		type6 = (LinearLayout) headView.findViewById(R.id.type6);
		btnType6 = (ImageView) headView.findViewById(R.id.img6);
		text6 = (MyTextView) headView.findViewById(R.id.text6);

		type7 = (LinearLayout) headView.findViewById(R.id.type7);
		btnType7 = (ImageView) headView.findViewById(R.id.img7);
		text7 = (MyTextView) headView.findViewById(R.id.text7);

		type8 = (LinearLayout) headView.findViewById(R.id.type8);
		btnType8 = (ImageView) headView.findViewById(R.id.img8);
		text8 = (MyTextView) headView.findViewById(R.id.text8);

		fourLayout = (LinearLayout) headView.findViewById(R.id.four);

		// The buttons fill left to right in list order: btn1 takes item 0 and btn4 takes item 3.
		btn1 = (ImageButton) headView.findViewById(R.id.four_1);
		btn2 = (ImageButton) headView.findViewById(R.id.four_2);
		btn3 = (ImageButton) headView.findViewById(R.id.four_3);
		btn4 = (ImageButton) headView.findViewById(R.id.four_4);

		eightLayout = (LinearLayout) headView.findViewById(R.id.eight);

		eight1 = (ImageView) headView.findViewById(R.id.eight_img1);
		tveight1 = (TextView) headView.findViewById(R.id.eight_text1);

		eight2 = (ImageView) headView.findViewById(R.id.eight_img2);
		tveight2 = (TextView) headView.findViewById(R.id.eight_text2);

		eight3 = (ImageView) headView.findViewById(R.id.eight_img3);
		tveight3 = (TextView) headView.findViewById(R.id.eight_text3);

		eight4 = (ImageView) headView.findViewById(R.id.eight_img4);
		tveight4 = (TextView) headView.findViewById(R.id.eight_text4);

		eight5 = (ImageView) headView.findViewById(R.id.eight_img5);
		tveight5 = (TextView) headView.findViewById(R.id.eight_text5);

		eight6 = (ImageView) headView.findViewById(R.id.eight_img6);
		tveight6 = (TextView) headView.findViewById(R.id.eight_text6);

		eight7 = (ImageView) headView.findViewById(R.id.eight_img7);
		tveight7 = (TextView) headView.findViewById(R.id.eight_text7);

		eight8 = (ImageView) headView.findViewById(R.id.eight_img8);
		tveight8 = (TextView) headView.findViewById(R.id.eight_text8);

		threeAdLayout = (LinearLayout) headView.findViewById(R.id.three_ad);

		threeAd1 = (ImageButton) headView.findViewById(R.id.three_ad_1);
		threeAd2 = (ImageButton) headView.findViewById(R.id.three_ad_2);
		threeAd3 = (ImageButton) headView.findViewById(R.id.three_ad_3);

	}

	/**
	 * A null list does nothing. Otherwise each item's "photo" value is appended to the list field,
	 * and the whole list of maps goes to the pager adapter.
	 */
	public void setImageData(List<Map<String, Object>> imageList) {
		if (imageList != null) {
			for (int i = 0; i < imageList.size(); i++) {
				// String concatenation turns a missing "photo" into the text "null" instead of
				// throwing.
				list.add(imageList.get(i).get("photo") + "");
			}
			adapter.setData(imageList);
		}
	}

	/**
	 * 首页四个按钮数据
	 */
	public void setFourBtn(Map<String, Object> map) {
		// A null map leaves the row as it was. A null or empty results list collapses the row with
		// GONE, which also frees its space.
		if (map != null) {
			@SuppressWarnings("unchecked")
			final List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("results");

			if (list == null || list.size() == 0) {
				fourLayout.setVisibility(View.GONE);
				return;
			}
			fourLayout.setVisibility(View.VISIBLE);

			// Slots are reset to INVISIBLE rather than GONE, so unused slots keep their width and
			// filled buttons stay in their columns. The reset also hides slots left over from an
			// earlier, longer list.
			btn1.setVisibility(View.INVISIBLE);
			btn2.setVisibility(View.INVISIBLE);
			btn3.setVisibility(View.INVISIBLE);
			btn4.setVisibility(View.INVISIBLE);

			// Cases fall through from the list size down to 1. With 3 items, case 3 fills btn3,
			// then btn2 and btn1, and btn4 stays invisible. A size above 4 matches no case, so the
			// row shows with every button invisible.
			switch (list.size()) {
			case 4:
				btn4.setVisibility(View.VISIBLE);
				// Each listener holds its own item map, so a click acts on the item bound at that
				// moment.
				btn4.setOnClickListener(new OnButtonClickListener(list.get(3)));
				// The shared ImageLoader instance loads the photo value into the button.
				ImageLoader.getInstance().displayImage(
						list.get(3).get("photo") + "", btn4);
			case 3:
				btn3.setVisibility(View.VISIBLE);
				btn3.setOnClickListener(new OnButtonClickListener(list.get(2)));
				ImageLoader.getInstance().displayImage(
						list.get(2).get("photo") + "", btn3);
			case 2:
				btn2.setVisibility(View.VISIBLE);
				btn2.setOnClickListener(new OnButtonClickListener(list.get(1)));
				ImageLoader.getInstance().displayImage(
						list.get(1).get("photo") + "", btn2);
			case 1:
				btn1.setVisibility(View.VISIBLE);
				btn1.setOnClickListener(new OnButtonClickListener(list.get(0)));
				ImageLoader.getInstance().displayImage(
						list.get(0).get("photo") + "", btn1);
				break;

			case 0:
				break;

			}

		}
	}

	/**
	 * 首页八个按钮数据
	 */
	public void setEightBtn(Map<String, Object> map) {
		// Same contract as setFourBtn: a null map is ignored, and a null or empty results list
		// collapses the grid.
		if (map != null) {
			@SuppressWarnings("unchecked")
			final List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("results");

			if (list == null || list.size() == 0) {
				eightLayout.setVisibility(View.GONE);
				return;
			}
			eightLayout.setVisibility(View.VISIBLE);

			// Falls through like setFourBtn, so size 5 fills slots 5 down to 1. Slots are reset
			// to INVISIBLE with blank titles first, so slots above the list size stay empty.
			eight1.setVisibility(View.INVISIBLE);
			eight2.setVisibility(View.INVISIBLE);
			eight3.setVisibility(View.INVISIBLE);
			eight4.setVisibility(View.INVISIBLE);
			eight5.setVisibility(View.INVISIBLE);
			eight6.setVisibility(View.INVISIBLE);
			eight7.setVisibility(View.INVISIBLE);
			eight8.setVisibility(View.INVISIBLE);
			// The title views are never hidden in this method, so clearing their text is what
			// keeps unused slots blank.
			tveight1.setText("");
			tveight2.setText("");
			tveight3.setText("");
			tveight4.setText("");
			tveight5.setText("");
			tveight6.setText("");
			tveight7.setText("");
			tveight8.setText("");
			// Sizes above 8 match no case and leave every slot blank and invisible.
			switch (list.size()) {
			case 8:
				eight8.setVisibility(View.VISIBLE);
				eight8.setOnClickListener(new OnButtonClickListener(list
						.get(7)));
				ImageLoader.getInstance().displayImage(
						list.get(7).get("photo") + "", eight8);
				tveight8.setText(list.get(7).get("title") + "");
			case 7:
				eight7.setVisibility(View.VISIBLE);
				eight7.setOnClickListener(new OnButtonClickListener(list
						.get(6)));
				ImageLoader.getInstance().displayImage(
						list.get(6).get("photo") + "", eight7);
				tveight7.setText(list.get(6).get("title") + "");
			case 6:
				eight6.setVisibility(View.VISIBLE);
				eight6.setOnClickListener(new OnButtonClickListener(list
						.get(5)));
				ImageLoader.getInstance().displayImage(
						list.get(5).get("photo") + "", eight6);
				tveight6.setText(list.get(5).get("title") + "");
			case 5:
				eight5.setVisibility(View.VISIBLE);
				eight5.setOnClickListener(new OnButtonClickListener(list
						.get(4)));
				ImageLoader.getInstance().displayImage(
						list.get(4).get("photo") + "", eight5);
				tveight5.setText(list.get(4).get("title") + "");
			case 4:
				eight4.setVisibility(View.VISIBLE);
				eight4.setOnClickListener(new OnButtonClickListener(list
						.get(3)));
				ImageLoader.getInstance().displayImage(
						list.get(3).get("photo") + "", eight4);
				tveight4.setText(list.get(3).get("title") + "");
			case 3:
				eight3.setVisibility(View.VISIBLE);
				eight3.setOnClickListener(new OnButtonClickListener(list
						.get(2)));
				ImageLoader.getInstance().displayImage(
						list.get(2).get("photo") + "", eight3);
				tveight3.setText(list.get(2).get("title") + "");
			case 2:
				eight2.setVisibility(View.VISIBLE);
				eight2.setOnClickListener(new OnButtonClickListener(list
						.get(1)));
				ImageLoader.getInstance().displayImage(
						list.get(1).get("photo") + "", eight2);
				tveight2.setText(list.get(1).get("title") + "");
			case 1:
				eight1.setVisibility(View.VISIBLE);
				eight1.setOnClickListener(new OnButtonClickListener(list
						.get(0)));
				ImageLoader.getInstance().displayImage(
						list.get(0).get("photo") + "", eight1);
				tveight1.setText(list.get(0).get("title") + "");
				break;
			case 0:
				break;

			}

		}
	}

	/**
	 * 首页广告三个按钮数据
	 */
	public void setThreeAdBtn(Map<String, Object> map) {
		// Same pattern for the ad row: a null map is ignored, null or empty results collapse
		// threeAdLayout, and one to three items fill the slots downward from the list size by
		// falling through.
		if (map != null) {
			@SuppressWarnings("unchecked")
			final List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("results");

			if (list == null || list.size() == 0) {
				threeAdLayout.setVisibility(View.GONE);
				return;
			}
			threeAdLayout.setVisibility(View.VISIBLE);

			threeAd1.setVisibility(View.INVISIBLE);
			threeAd2.setVisibility(View.INVISIBLE);
			threeAd3.setVisibility(View.INVISIBLE);

			// With 2 items, case 2 fills threeAd2 from item 1, then falls into case 1 and fills
			// threeAd1 from item 0. threeAd3 stays invisible.
			switch (list.size()) {
			case 3:
				threeAd3.setVisibility(View.VISIBLE);
				threeAd3.setOnClickListener(new OnButtonClickListener(list
						.get(2)));
				ImageLoader.getInstance().displayImage(
						list.get(2).get("photo") + "", threeAd3);
			case 2:
				threeAd2.setVisibility(View.VISIBLE);
				threeAd2.setOnClickListener(new OnButtonClickListener(list
						.get(1)));
				ImageLoader.getInstance().displayImage(
						list.get(1).get("photo") + "", threeAd2);
			case 1:
				threeAd1.setVisibility(View.VISIBLE);
				threeAd1.setOnClickListener(new OnButtonClickListener(list
						.get(0)));
				ImageLoader.getInstance().displayImage(
						list.get(0).get("photo") + "", threeAd1);
				break;
			case 0:
				break;

			}

		}
	}

	/**
	 * 首页三个按钮数据
	 */
	public void setThreeBtn(Map<String, Object> map) {
		// Each slot has a clickable cell plus separate image and title views, and all three are
		// hidden and shown together.
		if (map != null) {
			@SuppressWarnings("unchecked")
			final List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("results");
			if (list == null || list.size() == 0) {
				types_three_1.setVisibility(View.GONE);
				return;
			}

			types_three_1.setVisibility(View.VISIBLE);

			// Cells, images and titles are all reset, so a leftover slot hides completely. Its old
			// title text is not cleared, only hidden.
			type_three_1.setVisibility(View.INVISIBLE);
			type_three_2.setVisibility(View.INVISIBLE);
			type_three_3.setVisibility(View.INVISIBLE);
			btnType_three_1.setVisibility(View.INVISIBLE);
			btnType_three_2.setVisibility(View.INVISIBLE);
			btnType_three_3.setVisibility(View.INVISIBLE);

			text_three_1.setVisibility(View.INVISIBLE);
			text_three_2.setVisibility(View.INVISIBLE);
			text_three_3.setVisibility(View.INVISIBLE);

			switch (list.size()) {
			case 3:
				type_three_3.setVisibility(View.VISIBLE);
				// The listener sits on the whole cell rather than on the image, so a tap on the
				// cell reaches it.
				type_three_3.setOnClickListener(new OnButtonClickListener(list
						.get(2)));
				btnType_three_3.setVisibility(View.VISIBLE);
				text_three_3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(2).get("photo") + "", btnType_three_3);
				text_three_3.setText(list.get(2).get("title") + "");
			case 2:
				type_three_2.setVisibility(View.VISIBLE);
				type_three_2.setOnClickListener(new OnButtonClickListener(list
						.get(1)));
				btnType_three_2.setVisibility(View.VISIBLE);
				text_three_2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(1).get("photo") + "", btnType_three_2);
				text_three_2.setText(list.get(1).get("title") + "");
			case 1:
				type_three_1.setVisibility(View.VISIBLE);
				type_three_1.setOnClickListener(new OnButtonClickListener(list
						.get(0)));
				btnType_three_1.setVisibility(View.VISIBLE);
				text_three_1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(0).get("photo") + "", btnType_three_1);
				text_three_1.setText(list.get(0).get("title") + "");
				break;
			case 0:
				break;

			}

		}
	}

	/**
	 * 首页八个按钮数据
	 */
	public void setInfoList(Map<String, Object> map) {
		// Fills the eight cells spread over two rows of four, with the same null and empty
		// handling as the other setters.
		if (map != null) {
			@SuppressWarnings("unchecked")
			final List<Map<String, Object>> list = (List<Map<String, Object>>) map
					.get("results");

			if (list == null || list.size() == 0) {

				types1.setVisibility(View.GONE);
				types2.setVisibility(View.GONE);
				return;
			}

			// For example, 3 items show types1 only. With 6 items, both rows show: type5 and type6
			// are filled, and type7 and type8 are invisible.
			if (list.size() <= 4) {
				types1.setVisibility(View.VISIBLE);
				types2.setVisibility(View.GONE);
			} else {
				types1.setVisibility(View.VISIBLE);
				types2.setVisibility(View.VISIBLE);
			}

			// Cells, images and titles are reset to INVISIBLE, so partly filled rows keep their
			// column layout and entries from a previous call disappear.
			type1.setVisibility(View.INVISIBLE);
			type2.setVisibility(View.INVISIBLE);
			type3.setVisibility(View.INVISIBLE);
			type4.setVisibility(View.INVISIBLE);
			type5.setVisibility(View.INVISIBLE);
			type6.setVisibility(View.INVISIBLE);
			type7.setVisibility(View.INVISIBLE);
			type8.setVisibility(View.INVISIBLE);

			btnType8.setVisibility(View.INVISIBLE);
			btnType7.setVisibility(View.INVISIBLE);
			btnType6.setVisibility(View.INVISIBLE);
			btnType5.setVisibility(View.INVISIBLE);
			btnType4.setVisibility(View.INVISIBLE);
			btnType3.setVisibility(View.INVISIBLE);
			btnType2.setVisibility(View.INVISIBLE);
			btnType1.setVisibility(View.INVISIBLE);

			text1.setVisibility(View.INVISIBLE);
			text2.setVisibility(View.INVISIBLE);
			text3.setVisibility(View.INVISIBLE);
			text4.setVisibility(View.INVISIBLE);
			text5.setVisibility(View.INVISIBLE);
			text6.setVisibility(View.INVISIBLE);
			text7.setVisibility(View.INVISIBLE);
			text8.setVisibility(View.INVISIBLE);

			// Falls through from the list size down to case 1, filling slot N from item N-1. Sizes
			// above 8 match no case, so both rows show with every cell invisible.
			switch (list.size()) {
			case 8:
				type8.setVisibility(View.VISIBLE);
				type8.setOnClickListener(new OnButtonClickListener(list.get(7)));
				btnType8.setVisibility(View.VISIBLE);
				text8.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(7).get("photo") + "", btnType8);
				text8.setText(list.get(7).get("title") + "");
			case 7:
				type7.setVisibility(View.VISIBLE);
				type7.setOnClickListener(new OnButtonClickListener(list.get(6)));
				btnType7.setVisibility(View.VISIBLE);
				text7.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(6).get("photo") + "", btnType7);
				text7.setText(list.get(6).get("title") + "");
			case 6:
				type6.setVisibility(View.VISIBLE);
				type6.setOnClickListener(new OnButtonClickListener(list.get(5)));
				btnType6.setVisibility(View.VISIBLE);
				text6.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(5).get("photo") + "", btnType6);
				text6.setText(list.get(5).get("title") + "");
			case 5:
				type5.setVisibility(View.VISIBLE);
				type5.setOnClickListener(new OnButtonClickListener(list.get(4)));
				btnType5.setVisibility(View.VISIBLE);
				text5.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(4).get("photo") + "", btnType5);
				text5.setText(list.get(4).get("title") + "");
			case 4:
				type4.setVisibility(View.VISIBLE);
				type4.setOnClickListener(new OnButtonClickListener(list.get(3)));
				btnType4.setVisibility(View.VISIBLE);
				text4.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(3).get("photo") + "", btnType4);
				text4.setText(list.get(3).get("title") + "");
			case 3:
				type3.setVisibility(View.VISIBLE);
				type3.setOnClickListener(new OnButtonClickListener(list.get(2)));
				btnType3.setVisibility(View.VISIBLE);
				text3.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(2).get("photo") + "", btnType3);
				text3.setText(list.get(2).get("title") + "");
			case 2:
				type2.setVisibility(View.VISIBLE);
				type2.setOnClickListener(new OnButtonClickListener(list.get(1)));
				btnType2.setVisibility(View.VISIBLE);
				text2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(1).get("photo") + "", btnType2);
				text2.setText(list.get(1).get("title") + "");
			case 1:
				type1.setVisibility(View.VISIBLE);
				type1.setOnClickListener(new OnButtonClickListener(list.get(0)));
				btnType1.setVisibility(View.VISIBLE);
				text1.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						list.get(0).get("photo") + "", btnType1);
				text1.setText(list.get(0).get("title") + "");
				break;
			case 0:
				break;

			}

		}
	}

	/**
	 * An inner class, so it can reach the outer context. Each setter call makes one instance for
	 * each filled slot.
	 */
	class OnButtonClickListener implements View.OnClickListener {

		private Map<String, Object> map;

		public OnButtonClickListener(Map<String, Object> map) {
			this.map = map;
		}

		@Override
		public void onClick(View v) {
			// The item map is passed whole, and ActivityGoto works from its contents.
			ActivityGoto.activitygoto(context, map);
		}

	}

	/**
	 * 隐藏首页三个按钮
	 */
	public void setThreeBtnHidden() {
		// Collapses the three-item row without touching its contents. A later setThreeBtn call
		// with items makes it visible again.
		types_three_1.setVisibility(View.GONE);
	}

	/**
	 * 隐藏八个按钮
	 */
	public void setListBtnHidden() {
		// Collapses both four-item rows. The next setInfoList call with a non-null map sets their
		// visibility again.
		types1.setVisibility(View.GONE);
		types2.setVisibility(View.GONE);
	}

	public View getView() {
		// Returns the same instance on every call; it is built once in the constructor.
		return headView;
	}

	/**
	 * 返回图片高度
	 */
	public int getImageHeight() {
		// Reads the pager's laid-out height, which is 0 until the header has been measured and
		// laid out.
		return viewPager.getHeight();
	}

}

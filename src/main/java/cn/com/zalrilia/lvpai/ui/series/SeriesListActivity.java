/*
 * Builds a series list screen from the launch intent. initView reads the action, ad and promotion
 * extras plus search filters, picks a title, and passes them all to SeriesListFragment.getInstance
 * before adding that fragment. The other lifecycle hooks add nothing of their own.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.content.Context;
import android.content.Intent;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseFragmentActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

public class SeriesListActivity extends BaseFragmentActivity {

	private static final String TAG = "SeriesFragment";

	private MyTextView tvTitle;

	private String cityId;

	private String keyWord;

	private String photocategory;

	private String photobaseid;

	private Context context;

	private Intent intent;

	private String title;

	private String id;

	private String mid;

	private String mAction;
	
	private String adType;
	
	private String adValue;
	
	private long promotionEndTimestamp;
	

	private final int FILTER = 1;

	@Override
	protected int getContentViewId() {
		return R.layout.series_list;
	}

	@Override
	protected int getFragmentContentId() {
		return R.id.content_frame;
	}

	@Override
	public void initView() {
		context = this;
		intent = getIntent();
		// id and mid are only passed along with the "select" action
		if (intent != null) {
			mAction = intent.getAction();
			adType = intent.getStringExtra("adType");
			adValue = intent.getStringExtra("adValue");
			// Defaults to 0 when the caller sends no promotion end time.
			promotionEndTimestamp = intent.getLongExtra("promotionEndTimestamp", 0l);
			if (mAction != null && mAction.equals("select")) {
				id = intent.getStringExtra("id");
				mid = intent.getStringExtra("mid");
			}
		}
		// No earlier code sets title, so the fragment always gets this default text.
		if (StringUtils.isEmpty(title)) {
			title = "定套餐";
		}
		// Extra keys are case-sensitive, so "cityID" must match the sender exactly; absent extras
		// stay null and are passed on as null.
		cityId = getIntent().getStringExtra("cityID");
		keyWord = getIntent().getStringExtra("keyword");
		photocategory = getIntent().getStringExtra("photocategory");
		photobaseid = getIntent().getStringExtra("photobaseid");
		// The arguments are positional, so their order must match getInstance's parameter list.
		SeriesListFragment orderSetFragment = SeriesListFragment
				.getInstance(true, cityId, title, keyWord, photocategory,
						photobaseid, id, mid, mAction,adType,adValue,promotionEndTimestamp);

		addFragment(orderSetFragment);
	}

	@Override
	public void addEvent() {
	}

	@Override
	public void initData() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
}

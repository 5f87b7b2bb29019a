/*
 * Shows a filter screen whose four toggle buttons open drop-down popups for area, photo category,
 * style and a scene/price panel, then returns the chosen filters to the caller. Filters received
 * under the "parameter" extra label the category and style buttons and seed paraMap. Each popup
 * choice adds, replaces or removes a key in paraMap, and the confirm button sends the map back as
 * a Definedtypes extra with RESULT_OK. Area choices come from a network request started in
 * onCreate, so the area popup opens only after that response is stored in jsonObject. A toggle
 * becoming checked opens its popup, and that popup's dismiss listener unchecks it again.
 */
package cn.com.zalrilia.lvpai.ui.series;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.adapter.AreaAdapter;
import cn.com.zalrilia.lvpai.adapter.AreaTwoAdapter;
import cn.com.zalrilia.lvpai.adapter.TypeAdapter;
import cn.com.zalrilia.lvpai.global.Constant;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.JsonTransformException;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.ui.base.ActivityManager;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.widget.MyTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the one listener for toggle checked-state changes, for clicks on the toggles and popup
 * buttons, and for both radio groups in the more popup.
 */
@SuppressWarnings("deprecation")
public class FilterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	private ToggleButton btnArea;
	private ToggleButton btnType;
	private ToggleButton btnStyle;
	private ToggleButton btnMore;
	private MyTextView tvTitle;
	private Button btnSure;
	private String title;
	
	private PopupWindow areaWindow;
	private PopupWindow typeWindow;
	private PopupWindow styleWindow;
	private PopupWindow moreWindow;
	private Button cannelButton;
	private Button sureButton;
	private RadioGroup group;

	/**
	 * Area tree from the server response; it stays null until a response with errorCode 0 arrives,
	 * and showAreaPop will not open while it is null.
	 */
	private JSONObject jsonObject;
	private AsyncTask<String, String, String> task;

	/**
	 * Filters received from the caller; null when the intent carries no Definedtypes under
	 * "parameter".
	 */
	private Map<String, Object> parameter;
	
	/**
	 * Filters built on this screen and returned on confirm; the keys written are areaid,
	 * photocategory, photostyle, phototype, pricemin and pricemax.
	 */
	private Map<String, Object> paraMap = new HashMap<String, Object>();
	
	/**
	 * Id of the toggle whose popup was last opened, or -1 for none; onClick uses it to uncheck
	 * that toggle when another view is tapped.
	 */
	int checkedid = -1;
	
	/**
	 * Entry 0 of both types and styles clears that filter instead of being stored; any other entry
	 * is stored as its text.
	 */
	String[] types = {"全部","婚纱礼服","个性写真","情侣照","全家福","婚礼婚庆","时尚摄影","艺术照",
					"儿童写真","亲子拍摄","闺蜜拍摄","孕妇写真","人体写真"};
	String[] styles = {"全部","复古","个性","时尚","韩式","宫廷","简约","欧式",
						"自然","故事","小清新","海景"};
	
	/**
	 * These fields, along with group and the two popup buttons, are assigned only when showMorePop
	 * first builds the more popup.
	 */
	private RadioGroup priceGroup;
	private EditText firstText;
	private EditText lastText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_activity);
		ActivityManager.getInstance().addActivity(this);
		// Nothing assigns title before this check, so the header starts with this default.
		if(StringUtils.isEmpty(title)){
			title="时尚拍摄筛选";
		}

		Definedtypes extra = (Definedtypes) this.getIntent().getSerializableExtra(
				"parameter");
		if (extra != null) {
			parameter = extra.getMap();
		}
		
		// initView must run before doInitData, which writes labels onto the toggle buttons that
		// initView looks up.
		initView();
		initData();

		doInitData();
	}

	

	private void initView() {
		tvTitle = (MyTextView) findViewById(R.id.title);
		tvTitle.setText(title);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
		btnArea = (ToggleButton) findViewById(R.id.area);
		btnType = (ToggleButton) findViewById(R.id.type);

		btnStyle = (ToggleButton) findViewById(R.id.style);
		btnMore = (ToggleButton) findViewById(R.id.more);
		btnArea.setOnCheckedChangeListener(this);
		btnType.setOnCheckedChangeListener(this);
		btnStyle.setOnCheckedChangeListener(this);
		btnMore.setOnCheckedChangeListener(this);
		btnArea.setOnClickListener(this);
		btnType.setOnClickListener(this);
		btnStyle.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		findViewById(R.id.ivbtn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {

		// Loads the area tree once per screen; the result is kept in jsonObject and drives all
		// three lists of the area popup.
		task = new AsyncTask<String, String, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress();
			}

			@Override
			protected String doInBackground(String... values) {
				String json = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("r", "area/LoadAreaIdsInItem");
					params.put("outtype", "array");
					json = JsonUtils.getJsonForUrlWithDefaultHeader(
							Constant.APPURL, 1, params, null);
				} catch (JsonTransformException e) {
					// On failure the exception message becomes the result, and onPostExecute then
					// parses it like a server reply.
					json = e.getMessage();
				}
				return json;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissProgress();
				try {

					// A result that is not JSON falls into the catch below, so jsonObject stays
					// null and the area popup cannot open.
					JSONObject json = new JSONObject(result);
					int code = json.getInt("errorCode");

					if (code != 0) {
						showToast(json.getString("errorStr"));
					} else {
						jsonObject = json;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("json转换错误");
				}
			}

		};
		task.execute("");
	}
	
	protected void doInitData() {
		if (null != parameter) {
			// Each label falls back to its default when the key is absent; setText changes the
			// current text, while setTextOn and setTextOff keep that label across later check
			// changes.
			btnType.setText(parameter.containsKey("photocategory") ? (parameter.get("photocategory")+"") : "类型");
			btnType.setTextOff(parameter.containsKey("photocategory") ? (parameter.get("photocategory")+"") : "类型");
			btnType.setTextOn(parameter.containsKey("photocategory") ? (parameter.get("photocategory")+"") : "类型");
			btnStyle.setText(parameter.containsKey("photostyle") ? (parameter.get("photostyle")+"") : "风格");
			btnStyle.setTextOff(parameter.containsKey("photostyle") ? (parameter.get("photostyle")+"") : "风格");
			btnStyle.setTextOn(parameter.containsKey("photostyle") ? (parameter.get("photostyle")+"") : "风格");
			// The type and style shown start what is returned.
			if (parameter.containsKey("photocategory")) {
				paraMap.put("photocategory", parameter.get("photocategory"));
			}
			if (parameter.containsKey("photostyle")) {
				paraMap.put("photostyle", parameter.get("photostyle"));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		try {
			// By the time onClick runs, the tapped toggle has already changed state and opened its
			// popup; tapping any other view, including the popup buttons, unchecks the previously
			// checked toggle.
			if (checkedid != -1 && checkedid != v.getId()) {
				((ToggleButton)findViewById(checkedid)).setChecked(false);
			}
			// invalid custom price input leaves the popup open
			buttons: switch (v.getId()) {
			case R.id.area:
				if (btnArea.isChecked()) {
					checkedid = v.getId();
				} else {
					checkedid = -1;
				}
				break;
			case R.id.type:
				if (btnType.isChecked()) {
					checkedid = v.getId();
				} else {
					checkedid = -1;
				}
				break;
			case R.id.style:
				if (btnStyle.isChecked()) {
					checkedid = v.getId();
				} else {
					checkedid = -1;
				}
				break;
			case R.id.more:
				if (btnMore.isChecked()) {
					checkedid = v.getId();
				} else {
					checkedid = -1;
				}
				break;
			case R.id.cannel:
				moreWindow.dismiss();
				break;
			case R.id.sure:
				// Scene and price choices are read only here, on confirm, so cancelling leaves
				// paraMap unchanged.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.none:
					paraMap.remove("phototype");
					break;
				case R.id.all:
					paraMap.put("phototype", "内外景结合");
					break;
				case R.id.inner:
					paraMap.put("phototype", "全内景拍摄");
					break;
				case R.id.outer:
					paraMap.put("phototype", "纯外景拍摄");
					break;

				default:
					break;
				}
				switch (priceGroup.getCheckedRadioButtonId()) {
				case R.id.limit:
					paraMap.remove("pricemin");
					paraMap.remove("pricemax");
					break;
				case R.id.first:
					// The button label is split on "-": a label such as "500-1000" stores pricemin
					// "500" and pricemax "1000".
					String[] firstStrings = ("" + ((RadioButton) priceGroup.findViewById(R.id.first)).getText()).split("-");
					paraMap.put("pricemin", firstStrings[0]);
					paraMap.put("pricemax", firstStrings[1]);
					break;
				case R.id.second:
					String[] secondStrings = ("" + ((RadioButton) priceGroup.findViewById(R.id.second)).getText()).split("-");
					paraMap.put("pricemin", secondStrings[0]);
					paraMap.put("pricemax", secondStrings[1]);
					break;
				case R.id.thirdly:
					String[] thirdlyStrings = ("" + ((RadioButton) priceGroup.findViewById(R.id.thirdly)).getText()).split("-");
					paraMap.put("pricemin", thirdlyStrings[0]);
					paraMap.put("pricemax", thirdlyStrings[1]);
					break;
				case R.id.fourth:
					String[] fourthStrings = ("" + ((RadioButton) priceGroup.findViewById(R.id.fourth)).getText()).split("-");
					paraMap.put("pricemin", fourthStrings[0]);
					paraMap.put("pricemax", fourthStrings[1]);
					break;
				case R.id.coustom:
					if (("" + firstText.getText()).length() == 0) {
						showToast("请输入价格");
						break buttons;
					}
					if (("" + lastText.getText()).length() == 0) {
						showToast("请输入价格");
						break buttons;
					}
					// Values are compared as ints, so 800 and 300 shows the range toast; text that
					// is not a number makes parseInt throw, and the outer catch absorbs it, again
					// leaving the popup open.
					if (Integer.parseInt(""+firstText.getText()) > Integer.parseInt(""+lastText.getText())) {
						showToast("输入价格区间有误");
						break buttons;
					}
					paraMap.put("pricemin", ""+firstText.getText());
					paraMap.put("pricemax", ""+lastText.getText());
					break;

				default:
					break;
				}
				// Reached only when the price step did not leave through break buttons.
				moreWindow.dismiss();
				break;
			case R.id.btn_sure:
				// paraMap starts from the type and style passed in through "parameter", which
				// label the buttons, and holds the choices made on this screen.
				if (paraMap != null) {
					// Filters go back under the same "parameter" key that onCreate reads, so the
					// caller can pass them in again later.
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					bundle.putSerializable("parameter", new Definedtypes(paraMap));
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		} catch (Exception e) {
			// Any exception thrown here, such as from the price parsing, is only logged and the
			// screen stays as it is.
			e.printStackTrace();
		}
	}
	
	private void showAreaPop() {
		// Without area data the popup cannot be filled, so the toggle is reset and nothing opens.
		if (jsonObject == null) {
			btnArea.setChecked(false);
			return;
		}
		// The popup and its three lists are built on the first open and reused afterwards, keeping
		// each list's selection.
		if (areaWindow == null) {
			View view = this.getLayoutInflater().inflate(
					R.layout.area_pop, null);
			ListView areaone = (ListView) view.findViewById(R.id.area_one);
			ListView areatwo = (ListView) view.findViewById(R.id.area_two);
			ListView areathree = (ListView) view.findViewById(R.id.area_three);
			final AreaAdapter oneAdapter = new AreaAdapter(this);
			final AreaTwoAdapter twoAdapter = new AreaTwoAdapter(this);
			final AreaTwoAdapter threeAdapter = new AreaTwoAdapter(this);
			areaone.setAdapter(oneAdapter);
			areatwo.setAdapter(twoAdapter);
			areathree.setAdapter(threeAdapter);
			try {
				oneAdapter.setData(jsonObject.getJSONArray("results"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
			areaone.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// An area with no sub-areas is chosen at once; otherwise its subs fill the
					// second list and the third list is cleared.
					oneAdapter.setSelected(position);
					try {
						JSONObject js = oneAdapter.getData(position);
						twoAdapter.setData(js.getJSONArray("subs"));
						threeAdapter.setData(null);
						if (js.getJSONArray("subs").length() == 0) {
							btnArea.setTextOff(js.getString("areaName"));
							btnArea.setTextOn(js.getString("areaName"));
							paraMap.put("areaid", js.getString("areaID"));
							areaWindow.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			areatwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					twoAdapter.setSelected(position);
					try {
						JSONObject js = twoAdapter.getData(position);
						threeAdapter.setData(js.getJSONArray("subs"));
						if (js.getJSONArray("subs").length() == 0) {
							// An entry named "全部" puts the parent area's name on the button but
							// still stores this entry's own areaID.
							if ("全部".equals(js.getString("areaName"))) {
								btnArea.setTextOff(oneAdapter.getData(oneAdapter.getSelected()).getString("areaName"));
								btnArea.setTextOn(oneAdapter.getData(oneAdapter.getSelected()).getString("areaName"));
							} else {
								btnArea.setTextOff(js.getString("areaName"));
								btnArea.setTextOn(js.getString("areaName"));
							}
							paraMap.put("areaid", js.getString("areaID"));
							areaWindow.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			areathree.setOnItemClickListener(new AdapterView.OnItemClickListener() {


				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					threeAdapter.setSelected(position);
					try {
						JSONObject js = threeAdapter.getData(position);
						// Third-level items are always final, and "全部" here labels the button with
						// the selected second-level area's name.
						if ("全部".equals(js.getString("areaName"))) {
							btnArea.setTextOff(twoAdapter.getData(twoAdapter.getSelected()).getString("areaName"));
							btnArea.setTextOn(twoAdapter.getData(twoAdapter.getSelected()).getString("areaName"));
						} else {
							btnArea.setTextOff(js.getString("areaName"));
							btnArea.setTextOn(js.getString("areaName"));
						}
						paraMap.put("areaid", js.getString("areaID"));
						areaWindow.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// -1 is MATCH_PARENT for width and height, and true makes the popup focusable.
			areaWindow = new PopupWindow(view, -1, -1, true);
			areaWindow.setTouchable(true);
			areaWindow.setOutsideTouchable(true);
			// A background is set so that touches outside the popup can dismiss it.
			areaWindow.setBackgroundDrawable(new ColorDrawable(0));
			areaWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Unchecking shows the toggle's new textOff label and lets the next tap check
					// it and reopen the popup.
					btnArea.setChecked(false);
				}
			});
		}
		// Only a toggle becoming checked calls this, so normally the window is shown; the dismiss
		// branch covers a call while it is already open.
		if (areaWindow.isShowing()) {
			areaWindow.dismiss();
		} else {
			areaWindow.showAsDropDown(this.findViewById(R.id.top), -1, -1);
		}
	}

	private void showTypePop() {
		if (typeWindow == null) {
			View view = this.getLayoutInflater().inflate(
					R.layout.type_pop, null);
			ListView type = (ListView) view.findViewById(R.id.type);
			final TypeAdapter adapter = new TypeAdapter(this);
			type.setAdapter(adapter);
			adapter.setData(types);
			type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter.setSelected(position);
					// Position 0 removes the category filter and restores the default label; any
					// other position stores and shows types[position].
					if (position == 0) {
						paraMap.remove("photocategory");
						btnType.setTextOff("类型");
						btnType.setTextOn("类型");
					} else {
						paraMap.put("photocategory", types[position]);
						btnType.setTextOff(types[position]);
						btnType.setTextOn(types[position]);
					}
					typeWindow.dismiss();
				}
			});
			typeWindow = new PopupWindow(view, -1, -1, true);
			typeWindow.setTouchable(true);
			typeWindow.setOutsideTouchable(true);
			typeWindow.setBackgroundDrawable(new ColorDrawable(0));
			typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					btnType.setChecked(false);
				}
			});
		}
		if (typeWindow.isShowing()) {
			typeWindow.dismiss();
		} else {
			typeWindow.showAsDropDown(this.findViewById(R.id.top), -1, -1);
		}
	}
	
	private void showStylePop() {
		if (styleWindow == null) {
			// The style popup reuses the type list layout and adapter, filled from styles instead.
			View view = this.getLayoutInflater().inflate(
					R.layout.type_pop, null);
			ListView type = (ListView) view.findViewById(R.id.type);
			final TypeAdapter adapter = new TypeAdapter(this);
			type.setAdapter(adapter);
			adapter.setData(styles);
			type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter.setSelected(position);
					if (position == 0) {
						paraMap.remove("photostyle");
						btnStyle.setTextOff("风格");
						btnStyle.setTextOn("风格");
					} else {
						paraMap.put("photostyle", styles[position]);
						btnStyle.setTextOff(styles[position]);
						btnStyle.setTextOn(styles[position]);
					}
					styleWindow.dismiss();
				}
			});
			styleWindow = new PopupWindow(view, -1, -1, true);
			styleWindow.setTouchable(true);
			styleWindow.setOutsideTouchable(true);
			styleWindow.setBackgroundDrawable(new ColorDrawable(0));
			styleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					btnStyle.setChecked(false);
				}
			});
		}
		if (styleWindow.isShowing()) {
			styleWindow.dismiss();
		} else {
			styleWindow.showAsDropDown(this.findViewById(R.id.top), -1, -1);
		}
	}
	
	private void showMorePop() {
		if (moreWindow == null) {
			View view = this.getLayoutInflater().inflate(
					R.layout.more_pop, null);
			// group and priceGroup are assigned only here, and onClick reads them when the sure
			// button is clicked, which can happen only after this popup exists.
			group = (RadioGroup) view.findViewById(R.id.scene);
			group.setOnCheckedChangeListener(this);
			priceGroup = (RadioGroup) view.findViewById(R.id.price);
			priceGroup.setOnCheckedChangeListener(this);
			firstText = (EditText) view.findViewById(R.id.first_price);
			firstText.setTypeface(MyApplication.getInstanceTypeface());
			lastText = (EditText) view.findViewById(R.id.last_price);
			lastText.setTypeface(MyApplication.getInstanceTypeface());
			cannelButton = (Button) view.findViewById(R.id.cannel);
			cannelButton.setOnClickListener(this);
			sureButton = (Button) view.findViewById(R.id.sure);
			sureButton.setOnClickListener(this);
			moreWindow = new PopupWindow(view, -1, -1, true);
			moreWindow.setTouchable(true);
			moreWindow.setOutsideTouchable(true);
			moreWindow.setBackgroundDrawable(new ColorDrawable(0));
			moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					btnMore.setChecked(false);
				}
			});
		}
		if (moreWindow.isShowing()) {
			moreWindow.dismiss();
		} else {
			moreWindow.showAsDropDown(this.findViewById(R.id.top), -1, -1);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Popups open only when a toggle becomes checked; unchecking from dismiss listeners or
		// from onClick arrives here with false and does nothing.
		switch (buttonView.getId()) {
		case R.id.type:
			if (isChecked) {
				showTypePop();
			}
			break;
		case R.id.area:
			if (isChecked) {
				showAreaPop();
			}
			break;
		case R.id.style:
			if (isChecked) {
				showStylePop();
			}
			break;
		case R.id.more:
			if (isChecked) {
				showMorePop();
			}
			break;

		default:
			break;
		}
	}

	

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		switch (radioGroup.getId()) {
		case R.id.scene:
			// Scene choices do nothing on their own; onClick reads the checked id when sure is
			// clicked.
			switch (checkedId) {
			case R.id.none:
				break;
			case R.id.all:
				break;
			case R.id.inner:
				break;
			case R.id.outer:
				break;
			default:
				break;
			}
			break;
		case R.id.price:
			switch (checkedId) {
			// The custom price fields can be edited only while the custom option is selected;
			// every fixed range, and the limit option, disables them.
			case R.id.limit:
				firstText.setEnabled(false);
				lastText.setEnabled(false);
				break;
			case R.id.first:
				firstText.setEnabled(false);
				lastText.setEnabled(false);
				break;
			case R.id.second:
				firstText.setEnabled(false);
				lastText.setEnabled(false);
				break;
			case R.id.thirdly:
				firstText.setEnabled(false);
				lastText.setEnabled(false);
				break;
			case R.id.fourth:
				firstText.setEnabled(false);
				lastText.setEnabled(false);
				break;
			case R.id.coustom:
				firstText.setEnabled(true);
				firstText.setFocusable(true);
				lastText.setEnabled(true);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

}

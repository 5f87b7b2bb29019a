/*
 * Three-level area picker. It reads the raw resource arealist as UTF-8 JSON and fills the first
 * list from its "results" array. Picking an entry fills the next level from that entry's "subs"
 * array and clears any deeper level. Every successful pick at any level replaces the map field
 * with the picked entry, so the last tap wins. onSure returns that map wrapped in Definedtypes
 * under "area" with RESULT_OK, or simply closes if nothing was picked.
 */
package cn.com.zalrilia.lvpai.ui.commonactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseActivity;
import cn.com.zalrilia.lvpai.MyApplication;
import cn.com.zalrilia.lvpai.global.Definedtypes;
import cn.com.zalrilia.lvpai.global.JsonUtils;
import cn.com.zalrilia.lvpai.widget.MyProgressDialog;
import cn.com.zalrilia.lvpai.adapter.AreaAdapter;
import cn.com.zalrilia.lvpai.adapter.AreaTwoAdapter;

import java.io.InputStream;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSelectActivity extends BaseActivity {
	private ListView areaone;
	private ListView areatwo;
	private ListView areathree;
	private AreaAdapter oneAdapter;
	private AreaTwoAdapter twoAdapter;
	private AreaTwoAdapter threeAdapter;
	private JSONObject jsonObject;
	private MyProgressDialog dg;
	/**
	 * Last picked entry at any level; it stays null until a pick succeeds, and onSure branches on
	 * it.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_activity);
		MyApplication.getInstance().addActivity(this);
		dg = new MyProgressDialog(this);
		initView();
		initData();
	}

	private void initView() {
		((Button) findViewById(R.id.sure))
				.setTypeface(MyApplication.getInstanceTypeface());

		areaone = (ListView) findViewById(R.id.area_one);
		areatwo = (ListView) findViewById(R.id.area_two);
		areathree = (ListView) findViewById(R.id.area_three);
		oneAdapter = new AreaAdapter(this);
		twoAdapter = new AreaTwoAdapter(this);
		threeAdapter = new AreaTwoAdapter(this);
		areaone.setAdapter(oneAdapter);
		areatwo.setAdapter(twoAdapter);
		areathree.setAdapter(threeAdapter);

		areaone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight is set before parsing, so it changes even when the entry has no
				// "subs" key, getJSONArray throws, and map keeps its old value.
				oneAdapter.setSelected(position);
				try {
					JSONObject jsonObjecttemp = oneAdapter.getData(position);
					twoAdapter.setData(jsonObjecttemp.getJSONArray("subs"));
					// Level three is emptied because it belonged to the previous level-one choice.
					threeAdapter.setData(null);
					if(jsonObjecttemp.getJSONArray("subs").length()==0){
						map = JsonUtils.jsonToMap(jsonObjecttemp);
					}else{
						// map changes on every level-one pick, whether or not the entry has subs.
						map = JsonUtils.jsonToMap(jsonObjecttemp);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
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
					JSONObject jsonObjecttemp = twoAdapter.getData(position);

					// Refills level three and, on the next line, replaces map with this level-two
					// entry.
					threeAdapter.setData(jsonObjecttemp.getJSONArray("subs"));
					map = JsonUtils.jsonToMap(jsonObjecttemp);
					if(jsonObjecttemp.getJSONArray("subs").length()==0){
						
					}else{
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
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
					JSONObject jsonObjecttemp = threeAdapter
							.getData(position);
					// A level-three pick has no deeper level; it only replaces map.
					map = JsonUtils.jsonToMap(jsonObjecttemp);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initData() {
		InputStream in;
		String res = "";
		try {
			in = getResources().openRawResource(R.raw.arealist);
			// The whole resource is read in one call sized by available(). If reading fails, the
			// parse below throws JSONException, which is caught and leaves level one empty.
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			jsonObject = new JSONObject(res);
			oneAdapter.setData(jsonObject.getJSONArray("results"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onBack(View v) {
		finish();
	}

	public void onSure(View v) {
		// With nothing picked, finish is called without setResult, so the caller receives the
		// default RESULT_CANCELED.
		if (map == null) {
			finish();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The map goes into the bundle wrapped in Definedtypes as a Serializable under "area".
			bundle.putSerializable("area", new Definedtypes(map));
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}

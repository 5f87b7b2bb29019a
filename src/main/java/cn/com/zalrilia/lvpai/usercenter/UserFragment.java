/*
 * Shows the signed-in user's profile summary and routes taps from it. Each time the view is
 * created and each time the fragment resumes, a background request for "user/GetMyDetail" runs. An
 * errorCode of "0" fills the name and balance text, and only then are click listeners attached.
 * Any other result shows its errorStr as a toast. Taps either open message or order screens, or
 * ask the host activity (checked in onAttach) to switch tabs. Settings is started for a result,
 * and an OK result clears the stored user info and returns the host to tab 0.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.commom.UserInfoUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.order.OrdersListActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class UserFragment extends Fragment implements View.OnClickListener {

	// 1-setting
	private final int SETTING = 1;
	private final int SIZE = 20;
	/**
	 * Instance handed out by getInstance; onDestroy resets it, but only while it still points at
	 * the fragment being destroyed.
	 */
	private static UserFragment fragment = null;
	/**
	 * Holds the latest profile request; each getUserInfo call replaces it with a new task.
	 */
	private AsyncTask<String, String, Map<String, Object>> task;
	// views
	private MyTextView tvName, tvHome, tvMoney, tvScore;
	private Button btnPay, btnEmail;
	private LinearLayout addressLayout, ordersLayout,itemOrdersLayout;
	private ImageButton btnSetting, btnMore;

	/**
	 * Host activity, assigned in onAttach; onClick and onActivityResult call it to switch tabs by
	 * index.
	 */
	OnHomeSelectedListener mListener;
	/**
	 * Dismissed, if showing, before any tab switch.
	 */
	private PopupWindow pop;
	private MyProgressDialog dg;

	/**
	 * Creates the instance lazily. Later calls get the same fragment object until it is
	 * destroyed.
	 */
	public static UserFragment getInstance() {
		if (fragment == null)
			fragment = new UserFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dg = new MyProgressDialog(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing only on a match means destroying an older instance does not drop a newer one
		// already returned by getInstance.
		if (fragment == this) {
			fragment = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the returned root is attached by the caller rather than
		// here.
		View view = inflater.inflate(R.layout.user_fragment, null);
		btnSetting = (ImageButton) view.findViewById(R.id.setting);
		btnSetting.setOnClickListener(this);
		tvName = (MyTextView) view.findViewById(R.id.nickname);
		tvHome = (MyTextView) view.findViewById(R.id.hometawn);
		tvMoney = (MyTextView) view.findViewById(R.id.money);
		tvScore = (MyTextView) view.findViewById(R.id.score);
		btnPay = (Button) view.findViewById(R.id.pay);
		btnPay.setTypeface(MyApplication.getInstanceTypeface());
		btnEmail = (Button) view.findViewById(R.id.email);
		btnEmail.setTypeface(MyApplication.getInstanceTypeface());
		addressLayout = (LinearLayout) view.findViewById(R.id.address);
		addressLayout.setVisibility(View.GONE);
		ordersLayout = (LinearLayout) view.findViewById(R.id.orders);
		itemOrdersLayout = (LinearLayout) view.findViewById(R.id.item_orders);
		btnMore = (ImageButton) view.findViewById(R.id.order_more);
		// Starts the first profile request; onResume starts another, so a first display issues
		// two.
		initData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the profile on every return to the foreground, for example after coming back
		// from settings or the order list.
		getUserInfo();
	}

	int page;

	private void initData() {
		getUserInfo();
	}


	private void getUserInfo() {
		// A new task is built on each call because an AsyncTask instance can be executed only
		// once.
		task = new AsyncTask<String, String, Map<String, Object>>() {
			@Override
			protected Map<String, Object> doInBackground(String... param) {
				Map<String, Object> re = null;
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("r", "user/GetMyDetail");
				try {
					re = JsonUtils.getMapForUrlWithDefaultHeader(
							Constant.APPURL, 1, data, null);
				} catch (Exception e) {
					// Any exception is turned into a result map, so onPostExecute always handles
					// one shape and reports it through errorStr.
					re = ErrorToastUtils.errorString2map(e.getMessage());
				}
				return re;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				super.onPostExecute(result);

				// Prefixing with "" makes both a numeric 0 and the string "0" match; a missing
				// errorCode becomes "null" and takes the error branch.
				if ("0".equals("" + result.get("errorCode"))) {
					@SuppressWarnings("unchecked")
					Map<String, Object> dataMap = (Map<String, Object>) result
							.get("results");
					tvName.setText("昵称：" + dataMap.get("usernameLocal"));
					tvHome.setText("来自：" + dataMap.get("level"));
					// INVISIBLE keeps the row's space in the layout while hiding it, unlike GONE
					// used for the address row.
					tvHome.setVisibility(View.INVISIBLE);
					tvMoney.setText("余额：" + dataMap.get("money"));
					tvScore.setText("积分：建设中");

					// These listeners are attached only after a successful load, so the buttons
					// ignore taps until then; the settings button was wired in onCreateView.
					btnPay.setOnClickListener(UserFragment.this);
					btnEmail.setOnClickListener(UserFragment.this);
					addressLayout.setOnClickListener(UserFragment.this);
					itemOrdersLayout.setOnClickListener(UserFragment.this);
					btnMore.setOnClickListener(UserFragment.this);
					ordersLayout.setOnClickListener(UserFragment.this);

				} else if (getActivity() != null) {
					Toast.makeText(getActivity(),
							"" + result.get("errorStr"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		task.execute("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tab index 3 goes to the host, after any open popup is closed.
		case R.id.shopping:
			if (pop != null && pop.isShowing())
				pop.dismiss();
			mListener.onHomeSelected(3);
			break;
		case R.id.home:
			if (pop != null && pop.isShowing())
				pop.dismiss();
			mListener.onHomeSelected(0);
			break;
		case R.id.message:
			startActivity(new Intent(getActivity(), MessageActivity.class));
			break;
		case R.id.orders:
			startActivity(new Intent(getActivity(), OrdersListActivity.class));
			break;
		case R.id.order_more:
			startActivity(new Intent(getActivity(), OrdersListActivity.class));
			break;
		case R.id.item_orders:
			startActivity(new Intent(getActivity(), OrdersItemListActivity.class));
			break;
		case R.id.setting:
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			// Started for a result so the reply comes back to onActivityResult under SETTING.
			startActivityForResult(intent, this.SETTING);
			break;
		default:
			break;
		}
	}

	/**
	 * Maps the whole file and returns its MD5 as 32 lowercase hex digits, zero-padded on the
	 * left. Returns null if hashing fails, and
	 * throws if the file cannot be opened.
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		String value = null;
		FileInputStream in = new FileInputStream(file);
		try {
			// The whole file is mapped read-only from offset 0 to file.length(), and the digest
			// reads the mapped bytes directly.
			MappedByteBuffer byteBuffer = in.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 keeps the digest positive; %032x restores leading zeros, so a digest
			// starting with byte 0x0A prints as "0a…" and not "a…".
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SETTING:
			if (resultCode == Activity.RESULT_OK) {
				// An OK result from settings is handled as a sign-out: stored user info is cleared
				// and the host is sent back to tab 0.
				UserInfoUtils.clearUserInfo(getActivity());
				if (pop != null && pop.isShowing())
					pop.dismiss();
				mListener.onHomeSelected(0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement OnHomeSelectedListener; otherwise the cast fails and is
			// rethrown with the activity's name.
			mListener = (OnHomeSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnArticleSelectedListener");
		}
	}

	/**
	 * Implemented by the host activity; this file passes index 0 for home and 3 for shopping.
	 */
	public interface OnHomeSelectedListener {
		public void onHomeSelected(int index);
	}
}

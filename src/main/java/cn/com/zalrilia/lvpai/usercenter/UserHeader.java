/*
 * Builds a standalone profile header view from the user_head layout for the given context. The
 * constructor inflates the layout and looks up its views. setData then fills the name, hometown
 * and balance text from a detail map and attaches the supplied click listener to the pay, email,
 * address, more and orders views. getView returns the inflated root for a caller to place.
 */
package cn.com.zalrilia.lvpai.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.app.MyApplication;
import cn.com.zalrilia.lvpai.avatar.CircularImage;
import cn.com.zalrilia.lvpai.customview.MyTextView;

import java.util.Map;

public class UserHeader {
	private Context context;
	private View headView;
	private MyTextView tvName, tvHome, tvMoney, tvScore;
	private CircularImage avatar;
	private Button btnPay, btnEmail;
	private LinearLayout addressLayout, ordersLayout;
	private ImageButton btnMore;
	/**
	 * One listener serves every clickable view here, so the caller tells them apart by view id.
	 */
	private View.OnClickListener listener;

	public UserHeader(Context ctx, View.OnClickListener listener) {
		this.context = ctx;
		this.listener = listener;
		initView();
	}

	private void initView() {
		// Inflated without a parent; the caller attaches the view returned by getView.
		headView = LayoutInflater.from(context).inflate(R.layout.user_head,
				null);
		avatar = (CircularImage) headView.findViewById(R.id.avatar);
		tvName = (MyTextView) headView.findViewById(R.id.nickname);
		tvHome = (MyTextView) headView.findViewById(R.id.hometawn);
		tvMoney = (MyTextView) headView.findViewById(R.id.money);
		tvScore = (MyTextView) headView.findViewById(R.id.score);
		btnPay = (Button) headView.findViewById(R.id.pay);
		btnPay.setTypeface(MyApplication.getInstanceTypeface());
		btnEmail = (Button) headView.findViewById(R.id.email);
		btnEmail.setTypeface(MyApplication.getInstanceTypeface());
		addressLayout = (LinearLayout) headView.findViewById(R.id.address);
		// The address row is hidden from the start and takes no space, yet setData still gives it
		// the listener.
		addressLayout.setVisibility(View.GONE);
		ordersLayout = (LinearLayout) headView.findViewById(R.id.orders);
		btnMore = (ImageButton) headView.findViewById(R.id.order_more);
	}

	/**
	 * Expects the keys usernameLocal, level and money; a missing key shows "null" after its label
	 * because of string concatenation. Listeners are attached only here, so the header ignores
	 * taps until setData has run.
	 */
	public void setData(Map<String, Object> dataMap) {
		tvName.setText("昵称：" + dataMap.get("usernameLocal"));
		tvHome.setText("来自：" + dataMap.get("level"));
		// Hometown text is set but hidden, keeping its space in the layout.
		tvHome.setVisibility(View.INVISIBLE);
		tvMoney.setText("余额：" + dataMap.get("money"));
		tvScore.setText("积分：建设中");

		btnPay.setOnClickListener(listener);
		btnEmail.setOnClickListener(listener);
		addressLayout.setOnClickListener(listener);
		btnMore.setOnClickListener(listener);
		ordersLayout.setOnClickListener(listener);
	}

	public View getView() {
		return headView;
	}
}

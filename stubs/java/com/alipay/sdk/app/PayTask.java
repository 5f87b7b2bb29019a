// Stand-in for Alipay's PayTask (com.alipay.sdk.app): billing. No payment can be made here, so pay answers
// that the user left the payment unpaid (resultStatus 6001), unless a test's own call (setResultStatus)
// has set how the next payment ends ("9000" paid). A paid payment is told to the merchant's server as Alipay's
// server does: a POST to the order string's notify_url with its trade number and amount.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
	private static String nextStatus;

	/** A test's own call: the resultStatus of the next pay. */
	public static synchronized void setResultStatus(String status) {
		nextStatus = status;
	}

	public PayTask(Activity activity) {
	}

	/** Answers resultStatus={..};memo={..};result={..}, the order info being the result only when paid. */
	public String pay(String orderInfo) {
		String status;
		synchronized (PayTask.class) {
			status = nextStatus != null ? nextStatus : "6001";
			nextStatus = null;
		}
		if ("9000".equals(status)) notifyMerchant(orderInfo);
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
				+ "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}

	/** Posts trade_status, out_trade_no and total_fee of the order string (key="value"&...) to its notify_url, if it names one. */
	private static void notifyMerchant(String orderInfo) {
		Map<String, String> f = new HashMap<>();
		for (String kv : orderInfo.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) f.put(kv.substring(0, eq), kv.substring(eq + 1).replaceAll("^\"|\"$", ""));
		}
		if (f.get("notify_url") == null) return;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(f.get("notify_url")).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream o = c.getOutputStream()) {
				o.write(("trade_status=TRADE_SUCCESS&out_trade_no=" + URLEncoder.encode(f.get("out_trade_no"), "UTF-8")
						+ "&total_fee=" + URLEncoder.encode(f.get("total_fee"), "UTF-8")).getBytes("UTF-8"));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

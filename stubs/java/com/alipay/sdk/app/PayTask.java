// Stand-in for Alipay's PayTask (com.alipay.sdk.app): billing. No payment can be made here, so pay answers
// that the user left the payment unpaid (resultStatus 6001), unless a test's own call (setResultStatus)
// has set how the next payment ends ("9000" paid).
package com.alipay.sdk.app;

import android.app.Activity;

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
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "")
				+ "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}
}

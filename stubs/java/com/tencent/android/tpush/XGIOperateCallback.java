// Stand-in for XG push (Tencent Xinge, com.tencent.android.tpush): the answer to a push operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}

/*
 * Reuses the change-order list adapter as it is for refund orders. It only forwards the context
 * and rows to its parent.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 退票订单列表 (ticketRefund/list)：行的字段与改签订单相同，航班在 ticketFlightIDInfo 中
 */
public class PlaneRefundOrderListAdapter extends PlaneChangeOrderListAdapter {

	public PlaneRefundOrderListAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas);
	}
}

/*
 * Opens the date-picking screen and keeps, in static fields, the listener and the ticket count for
 * that screen to read back. openDateSelected must run first. It stores both values, packs the
 * arguments into a Bundle and launches DateSelectActivity through UIHelper. The screen can then
 * fetch the values with getmCallBack and getmPageType.
 */
package cn.com.zalrilia.lvpai.interfaces;

import android.app.Activity;
import android.os.Bundle;

import cn.com.zalrilia.lvpai.bean.PlaneOrder;
import cn.com.zalrilia.lvpai.ui.commonactivity.DateSelectActivity;
import cn.com.zalrilia.lvpai.util.UIHelper;

public class DateSelectListener {

    /**
     * Returns the ticket count from the last openDateSelected call; it is 0 before any call.
     */
    public static int getmPageType() {
        return mAirTicketCount;
    }

    private static int mAirTicketCount;

    public static OnSelectedAllInfoListener getmCallBack() {
        return mCallBack;
    }

    /**
     * Only one listener is held: a second openDateSelected call replaces the first, and the
     * listener stays referenced after the screen closes.
     */
    private static OnSelectedAllInfoListener mCallBack;

    /**
     * 传入日期
     *
     * @param airTicketCount
     * @param selectedDate
     */

    public static void openDateSelected(Activity activity, int airTicketCount, int paymentType, String selectedDate, String photobaseID, String itemId, OnSelectedAllInfoListener onSelectedAllInfoListener) {
        mCallBack = onSelectedAllInfoListener;
        mAirTicketCount = airTicketCount;
        Bundle bundle = new Bundle();
        bundle.putInt("airTicketCount", airTicketCount);
        // paymentType travels as a string, so 2 becomes "2", while airTicketCount stays an int.
        bundle.putString("paymentType", paymentType + "");
        bundle.putString("selectedDate", selectedDate);
        bundle.putString("photobaseID", photobaseID);
        bundle.putString("itemID", itemId);
        UIHelper.startActivity(activity, DateSelectActivity.class, "selectSeriesDate", bundle);
    }

    public interface OnSelectedAllInfoListener {
        /**
         * 完整信息
         *
         * @param airTicketCount
         * @param airTicket       数据
         * @param selectedTime    选择的时间date
         * @param childAirTicketId
         */

        void onSelectedAllInfo(int airTicketCount, PlaneOrder airTicket, String selectedTime, String childAirTicketId);
    }


}

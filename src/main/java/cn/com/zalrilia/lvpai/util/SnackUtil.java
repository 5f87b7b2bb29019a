/*
 * Shows a long Snackbar with the app color as its background and white message text.
 */
package cn.com.zalrilia.lvpai.util;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

public class SnackUtil {

    /**
     * 显示 SnackBar (Toast)
     *
     * @param view
     * @param msg
     */
    public static void showSnack(View view, String msg){
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        // The cast expects the support library's Snackbar view to be its SnackbarLayout; the
        // message view is found by the library's snackbar_text id.
        Snackbar.SnackbarLayout snackbaerLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbaerLayout.setBackgroundColor(view.getContext().getResources().getColor(R.color.app_color));
        TextView textView = (TextView) snackbaerLayout.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * 显示 SnackBar (Toast)
     *
     * @param view
     * @param msg
     */
    public static void showSnack(View view, int msg){
        // Resolves the string resource id to text and delegates, so both overloads style the bar
        // the same way.
        showSnack(view,view.getContext().getResources().getString(msg));
    }
}

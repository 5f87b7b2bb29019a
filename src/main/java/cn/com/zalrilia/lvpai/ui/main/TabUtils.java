/*
 * Builds a row of equal-width tab indicators, each an icon above a title, inside the LinearLayout
 * passed in, and colours the current tab. initTabs must run first, because setTabView styles
 * whatever children ll_tabs holds by their position. Those positions are the same indexes that the
 * click listener reports.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

/**
 * 名称: 重构tab
 */

public class TabUtils {
    private Context context;
    private LinearLayout ll_tabs;

    public TabUtils(Context context,LinearLayout ll_tabs){
        this.context = context;
        this.ll_tabs = ll_tabs;
    }

    public interface OnTabItemClickListener{
        void onTabItemClick(int index);
    }
    /**
     * 初始化tab
     */
    public void initTabs(int[] iconIds, int[] titleIds, final OnTabItemClickListener onTabItemClickListener) {
        ll_tabs.removeAllViews();
        if (iconIds != null && iconIds.length > 0) {
            for (int i = 0; i < iconIds.length; i++) {
                // The loop index is copied into a final local so each tab's listener reports its
                // own position.
                final int index = i;
                View indicator = LayoutInflater.from(context).inflate(R.layout.tab_indicator, null);
                // Zero width with weight 1 gives every tab an equal share of the row.
                indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                Drawable topDrawable = context.getResources().getDrawable(iconIds[i]);
                TextView tv_title = (TextView) indicator.findViewById(R.id.tab_title);
                tv_title.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                tv_title.setText(titleIds[i]);//显示文字
                ll_tabs.addView(indicator);
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTabItemClickListener != null){
                            onTabItemClickListener.onTabItemClick(index);
                        }
                    }
                });

            }
        }
    }

    /**
     * Marks the tab at currentPage as selected in app_color and the rest in tab_normal. An index
     * outside the range leaves every tab unselected.
     */
    public void setTabView(int currentPage) {
        int count = ll_tabs.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View childTabView = ll_tabs.getChildAt(i);
                TextView tv_title = (TextView) childTabView.findViewById(R.id.tab_title);
                if (i == currentPage) {
                    childTabView.setSelected(true);
                    tv_title.setTextColor(context.getResources().getColor(R.color.app_color));
                } else {
                    childTabView.setSelected(false);
                    tv_title.setTextColor(context.getResources().getColor(R.color.tab_normal));
                }
            }
        }
    }

}

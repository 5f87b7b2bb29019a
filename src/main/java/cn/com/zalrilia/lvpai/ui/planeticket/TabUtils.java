/*
 * Builds a row of equal-width icon tabs inside a given LinearLayout and reports taps as zero-based
 * indexes. Highlighting is separate: a tap only calls the listener, so the caller must call
 * setTabView to move the selection.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;

public class TabUtils {
    private Context context;
   private LinearLayout ll_tabs;

    public TabUtils(Context context, LinearLayout ll_tabs) {
        this.context = context;
        this.ll_tabs = ll_tabs;
    }

    public void initTabs(int[] iconRes, int[] tabName, final OnTabItemClickListener onTabItemClickListener){
        // Clears old tabs so that calling this again rebuilds the row instead of adding
        // duplicates.
        ll_tabs.removeAllViews();
        // The tab count comes from iconRes alone. A non-empty tabName must be at least as long, or
        // the title lookup runs past its end.
        if(iconRes!=null&&iconRes.length>0){
            for(int i=0;i<iconRes.length;i++){
                View indicator = LayoutInflater.from(context).inflate(R.layout.plane_tab_item, null);
                // Zero width with weight 1 splits the row evenly, so four tabs each take a
                // quarter.
                indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
                Drawable drawable = context.getResources().getDrawable(iconRes[i]);
                final TextView tabTitle = (TextView) indicator.findViewById(R.id.tab_title);
                TextView tv_mes = (TextView) indicator.findViewById(R.id.tab_mes);
                // Draws the icon above the title text.
                tabTitle.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                if(tabName!=null&&tabName.length>0){
                    tabTitle.setText(tabName[i]);
                }else{
                    tabTitle.setText("");
                }
                ll_tabs.addView(indicator);
                // A final copy of i lets each anonymous listener report its own tab index.
                final int index=i;
                indicator.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onTabItemClickListener!=null){
                            onTabItemClickListener.onTabItemClick(index);
                        }
                    }
                });
            }
        }
    }

    /**
     * Only the child at index is marked selected and given the top_bg color, and all others get
     * tab_normal. An index outside the range, such as -1, leaves every tab unselected.
     */
    public void setTabView(int index){
        int childCount= ll_tabs.getChildCount();
        if(childCount>0){
            for(int i=0;i<childCount;i++){
                View view= ll_tabs.getChildAt(i);
                TextView tabTitle= (TextView) view.findViewById(R.id.tab_title);
                if(i ==index){
                    view.setSelected(true);
                    tabTitle.setTextColor(context.getResources().getColor(R.color.top_bg));
                }else{
                    view.setSelected(false);
                    tabTitle.setTextColor(context.getResources().getColor(R.color.tab_normal));
                }
            }
        }
    }

    public interface OnTabItemClickListener{
        void onTabItemClick(int position);
    }
}

/*
 * Callback for a click on the item at a position in an adapter view.
 */
package cn.com.zalrilia.lvpai.interfaces;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);

}

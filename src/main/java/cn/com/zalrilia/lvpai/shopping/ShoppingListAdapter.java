/*
 * Backs the cart list. It holds the row maps from the server plus a position-to-boolean selection
 * map, draws each row, and turns the selection into a total price, a buy request or a delete
 * request. The selection lives in a static HashMap keyed by row position 0..n-1. setData and
 * selectedNone rebuild it as all false, addData extends it, and after each change the adapter
 * calls the fragment's updateCbAll. doBuy and doDel collect the "id" of each selected row, post
 * them joined by commas, and on success call the fragment's initData(false) to reload page 1.
 */
package cn.com.zalrilia.lvpai.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.commom.ErrorToastUtils;
import cn.com.zalrilia.lvpai.commom.JsonUtils;
import cn.com.zalrilia.lvpai.constants.Constant;
import cn.com.zalrilia.lvpai.customview.MyProgressDialog;
import cn.com.zalrilia.lvpai.customview.MyTextView;
import cn.com.zalrilia.lvpai.order.OrderActivity;
import cn.com.zalrilia.lvpai.order.OrdersListActivity;
import cn.com.zalrilia.lvpai.series.SeriesDetailActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ShoppingListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount and the constructor's initSelectedDate work before the first load;
     * setData later swaps in the server's list object itself.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ShoppingFragment context;
    private MyProgressDialog dg;

    public ShoppingListAdapter(ShoppingFragment c) {
        this.context = c;
        // Needs the fragment's activity, so the adapter must be created once the fragment is
        // attached, as onCreateView does.
        dg = new MyProgressDialog(context.getActivity());
        initSelectedDate();
    }

    // 用来控制CheckBox的选中状况
    private static HashMap<Integer, Boolean> isSelected;

    // 初始化isSelected的数据
    private void initSelectedDate() {
        // Replaces the map with a new one holding false for positions 0..list.size()-1, so old
        // selections are dropped; for example, 3 rows give {0:false, 1:false, 2:false}.
        isSelected = new HashMap<Integer, Boolean>();
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(i, false);
            setIsSelected(isSelected);
        }
        context.updateCbAll(isSelectedAll());
    }

    /**
     * New keys start at the current this.list.size(): with 20 rows held and 5 arriving, keys
     * 20..24 are added as false.
     */
    private void addSelectedDate(List<Map<String, Object>> list) {
        for (int i = 0; i < list.size(); i++) {
            getIsSelected().put(this.list.size() + i, false);
            setIsSelected(isSelected);
        }
        // New rows arrive unselected, so select-all turns unchecked whenever any rows were added.
        context.updateCbAll(isSelectedAll());
    }

    private void selectedAllDate() {
        // Sets keys 0..size-1 to true; this works because the init and add methods keep the keys
        // contiguous from 0.
        for (int i = 0; i < isSelected.size(); i++) {
            isSelected.put(i, true);
            setIsSelected(isSelected);
        }
        context.updateCbAll(isSelectedAll());
    }

    public Map<String, Object> getData(int position) {
        return list.get(position);
    }

    /**
     * Stores the given list, makes select-all unclickable when it is empty, and rebuilds every
     * selection as false before redrawing.
     */
    public void setData(List<Map<String, Object>> list) {
        this.list = list;
        if (list.size() == 0)
            context.cbAll.setClickable(false);
        else
            context.cbAll.setClickable(true);
        initSelectedDate();
        notifyDataSetChanged();
    }

    public void addData(List<Map<String, Object>> list) {
        if (this.list == null)
            setData(list);
        else {
            // Must run before addAll, because the new keys are counted from the row count before
            // the append.
            addSelectedDate(list);
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are read through getData(position) instead; this method and getItemId return fixed
        // placeholders.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        public LinearLayout layout;
        public CheckBox cb;
        public ImageView img;
        public MyTextView name;
        public MyTextView price;
        public MyTextView type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A holder is built once per inflated view and kept as its tag, so recycled views skip the
        // findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context.getActivity()).inflate(R.layout.shopping_list_item, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.name = (MyTextView) convertView.findViewById(R.id.name);
            holder.price = (MyTextView) convertView.findViewById(R.id.price);
            holder.type = (MyTextView) convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each row nests its item details under "itemIDLocal": id opens the detail screen, and
        // photosLocalFirst, itemName, price and content fill the row.
        final Map<String, Object> itemIDLocal = (Map<String, Object>) list.get(position).get("itemIDLocal");
        // Listeners are set again on every bind, replacing those left from the recycled view's
        // earlier position, so the captured position is always the row now shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context.getActivity(), SeriesDetailActivity.class);
                intent.putExtra("id", itemIDLocal.get("id") + "");
                context.startActivity(intent);
            }
        });
        // The state comes from the selection map, not from the recycled CheckBox, which may still
        // show another row's state.
        holder.cb.setChecked(getIsSelected().get(position));
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag, then recomputes the total and the select-all box; no
                // redraw is needed because the CheckBox already shows the click.
                if (isSelected.get(position)) {
                    isSelected.put(position, false);
                    setIsSelected(isSelected);
                } else {
                    isSelected.put(position, true);
                    setIsSelected(isSelected);
                }
                updateMoney();
                context.updateCbAll(isSelectedAll());
            }
        });
        ImageLoader.getInstance().displayImage(itemIDLocal.get("photosLocalFirst") + "", holder.img);
        holder.name.setText(itemIDLocal.get("itemName") + "");
        holder.price.setText(itemIDLocal.get("price") + "元");
        holder.type.setText(itemIDLocal.get("content") + "");

        return convertView;
    }

    /**
     * Adds up price over the selected positions, parsing each price as an int; selected prices
     * 1999 and 500 give "合计：2499". A price that is not a whole number makes parseInt throw.
     */
    protected void updateMoney() {
        int money = 0;
        for (int i = 0; i < getIsSelected().size(); i++) {
            if (getIsSelected().get(i)) {
                Map<String, Object> itemIDLocal = (Map<String, Object>) list.get(i).get("itemIDLocal");
                money += Integer.parseInt("" + itemIDLocal.get("price"));
            }
        }
        context.tvMoney.setText("合计：" + money);
    }

    public void selectedAll() {
        selectedAllDate();
        // The total and a redraw follow, so the visible check boxes and the sum match the new
        // flags.
        updateMoney();
        notifyDataSetChanged();
    }

    public void selectedNone() {
        // Reuses the rebuild that setData uses, which gives a fresh all-false map sized to the
        // current rows.
        initSelectedDate();
        updateMoney();
        notifyDataSetChanged();
    }

    /**
     * Gathers the selected positions in order and maps them to each row's "id": positions 0 and 2
     * with ids 11 and 15 give ["11","15"], posted as "11,15". With nothing selected it only shows
     * a toast.
     */
    public void doBuy() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < getIsSelected().size(); i++) {
            if (getIsSelected().get(i))
                ids.add(i);
        }
        if (ids.size() != 0) {
            String[] idss = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++)
                idss[i] = list.get(ids.get(i)).get("id") + "";
            doBuybyids(idss);
        } else {
            Toast.makeText(context.getActivity(), "请选择您想购买的套系！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared by the buy and delete requests; each new request replaces the reference.
     */
    AsyncTask<String, String, Map<String, Object>> task;

    private void doBuybyids(final String[] idss) {
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "shoppingcart/buyItemInShoppingCart");
                map.put("ids", StringUtils.join(idss, ","));
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                // On success it first reloads the cart from page 1, then chooses a screen: more
                // than one order opens the orders list; otherwise the first order's nested
                // "results" map supplies the orderid for OrderActivity.
                if ("0".equals("" + result.get("errorCode"))) {
                    context.initData(false);
                    List<Map<String, Object>> orders = (List<Map<String, Object>>) result.get("results");
                    if (orders.size() > 1) {
                        context.startActivity(new Intent(context.getActivity(), OrdersListActivity.class));
                    } else {
                        Map<String, Object> orderinfo = (Map<String, Object>) orders.get(0).get("results");
                        Intent intent = new Intent(context.getActivity(), OrderActivity.class);
                        intent.putExtra("orderid", "" + orderinfo.get("id"));
                        context.startActivity(intent);
                    }
                } else {
                    Toast.makeText(context.getActivity(), "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
            }

        };
        task.execute("");
    }

    /**
     * Uses the same selection-to-id step as doBuy but asks first. Only the "确定" button, registered
     * as the negative button, sends the delete; "取消" has no listener and just closes the dialog.
     */
    public void doDel() {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < getIsSelected().size(); i++) {
            if (getIsSelected().get(i))
                ids.add(i);
        }
        if (ids.size() != 0) {
            // The ids are fixed when the dialog opens and captured by the button listener, which
            // is why the array is final.
            final String[] idss = new String[ids.size()];
            for (int i = 0; i < ids.size(); i++)
                idss[i] = list.get(ids.get(i)).get("id") + "";

            AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
            builder.setTitle("温馨提示");
            builder.setMessage("您确定要删除所选套系么？");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDelbyids(idss);
                }
            });
            builder.setPositiveButton("取消", null);
            builder.create().show();
        } else {
            Toast.makeText(context.getActivity(), "请选择您要删除的套系！", Toast.LENGTH_SHORT).show();
        }
    }

    private void doDelbyids(final String[] idss) {
        task = new AsyncTask<String, String, Map<String, Object>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> result;
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("r", "shoppingcart/delete");
                map.put("ids", StringUtils.join(idss, ","));
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL, 0, map, null);
                } catch (Exception e) {
                    result = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();
                if ("0".equals("" + result.get("errorCode"))) {
                    // Reloading page 1 goes through setData, which also rebuilds the selection map
                    // for the rows that remain.
                    context.initData(false);
                } else {
                    Toast.makeText(context.getActivity(), "" + result.get("errorStr"), Toast.LENGTH_SHORT).show();
                }
            }

        };
        task.execute("");
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        // The map is static, so assigning it here changes the selection seen by every adapter
        // instance.
        ShoppingListAdapter.isSelected = isSelected;
    }

    /**
     * True only when the map is not empty and every position 0..size-1 is true; an empty cart
     * gives false, so select-all stays unchecked.
     */
    private boolean isSelectedAll() {
        if (isSelected.size() != 0) {
            for (int i = 0; i < isSelected.size(); i++) {
                if (!isSelected.get(i)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }

    }


}

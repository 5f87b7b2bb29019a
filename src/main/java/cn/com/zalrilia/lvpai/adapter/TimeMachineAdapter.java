/*
 * Shows time-machine items, stored as maps, in item_time_machine rows with cover, title, author,
 * shoot item, site and love count, plus collect and love buttons. setData replaces the list and
 * addData appends to it, and both refresh the view. A click on either button first checks the
 * stored login, opening LoginActivity when no valid user id exists. Otherwise it sends the action
 * through TimeMachineEngine. On a parsed success, the returned status is written back into the
 * item found by id. The same status also updates the button and count, but only if the recycled
 * view still carries that item's id.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.UserInfoResult;
import cn.com.zalrilia.lvpai.engine.TimeMachineEngine;
import cn.com.zalrilia.lvpai.global.UserInfoUtils;
import cn.com.zalrilia.lvpai.net.ApiHttpClient;
import cn.com.zalrilia.lvpai.ui.usercenter.LoginActivity;
import cn.com.zalrilia.lvpai.util.StringUtils;
import cn.com.zalrilia.lvpai.util.ToastUtil;
import cn.com.zalrilia.lvpai.util.UIHelper;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import java.util.List;
import java.util.Map;

public class TimeMachineAdapter extends BaseAdapter {

    /**
     * Stays null until setData or addData runs; getCount reports 0 meanwhile.
     */
    private List<Map<String, Object>> list;
    private Activity mActivity;

    public TimeMachineAdapter(Activity context) {
        this.mActivity = context;
    }

    /**
     * Accesses the list directly, so a bad position or an unset list throws.
     */
    public Map<String ,Object> getData(int position){
        return list.get(position);
    }

    public void setData(List<Map<String, Object>> mList) {
        // Keeps the caller's list itself, so a later addData appends into that same list object.
        list = mList;
        notifyDataSetChanged();
    }

    public void addData(List<Map<String, Object>> mList) {
        // With no list yet, appending is the same as setting, which also notifies.
        if(list == null){
            setData(mList);
        }else{
            list.addAll(mList);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before data arrives.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_time_machine, null);
            holder.iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
            holder.tv_series = (TextView) convertView.findViewById(R.id.tv_series);
            holder.tv_series_address = (TextView) convertView.findViewById(R.id.tv_series_address);
            holder.tv_fav_count = (TextView) convertView.findViewById(R.id.tv_fav_count);
            holder.iv_btn_collect = (ImageButton) convertView.findViewById(R.id.iv_btn_collect);
            holder.iv_btn_fav = (ImageButton) convertView.findViewById(R.id.iv_btn_fav);
            holder.iv_btn_share = (ImageButton) convertView.findViewById(R.id.iv_btn_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String ,Object> data = list.get(position);
        if(data != null) {
            // Concatenating with "" accepts any stored value type as the image address.
            ImageLoader.getInstance().displayImage("" + data.get("coverImages"),holder.iv_cover);
            holder.tv_title.setText(""+data.get("title"));
            // The label and nickname are joined by one space.
            holder.tv_author.setText(data.get("labelName") + " " +data.get("nickname"));
            holder.tv_series.setText(""+data.get("shootItemName"));
            holder.tv_series_address.setText(""+data.get("shootSite"));
            int count = StringUtils.toInt(data.get("clickLoveCount"));
            holder.tv_fav_count.setText("爱心值："+count);
            // Selections are reset before applying this item's flags, so recycled rows do not keep
            // the previous item's state.
            holder.iv_btn_collect.setSelected(false);
            holder.iv_btn_fav.setSelected(false);
            holder.iv_btn_share.setSelected(false);

            int isClickLove = StringUtils.toInt(data.get("isClickLove"));
            int isCollect = StringUtils.toInt(data.get("isCollect"));
            // Only the value 1 marks the button selected; any other value leaves it cleared.
            if(isClickLove == 1){
                holder.iv_btn_fav.setSelected(true);
            }
            if(isCollect == 1){
                holder.iv_btn_collect.setSelected(true);
            }

            // The shown count also lives in the tag; a love click adjusts the item's stored count, or
            // the tag if the item is gone, e.g. 5 and status 1 shows 6.
            holder.tv_fav_count.setTag(count);

            // The id tag on each button lets the network callback tell whether the button still
            // shows this item after recycling.
            String id = StringUtils.toString(data.get("id"));
            holder.iv_btn_collect.setTag(id);
            holder.iv_btn_fav.setTag(id);
            // Listeners are reassigned on every bind so each click captures the id of the item
            // currently shown.
            addCollectListener(holder.iv_btn_collect,id);
            addPraiseListener(holder.iv_btn_fav,holder.tv_fav_count,id);
        }
        return convertView;
    }

    /**
     * Collect sends action type "2" with target type "1"; it passes no text view because no count
     * is shown for it.
     */
    private void addCollectListener(final ImageButton imageButton, final String id ){
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(imageButton,null,id,"2", "1");
            }
        });
    }

    /**
     * Love sends action type "1" with target type "1" and passes the count view so the callback
     * can update it.
     */
    private void addPraiseListener(final ImageButton imageButton , final TextView textView, final String id){
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doAction(imageButton,textView,id,"1", "1");
            }
        });
    }

    /**
     * Scans the list in order and returns the first item whose id, turned to text, equals the
     * given one, so 7 and "7" match; returns null when the list is unset or nothing matches.
     */
    private Map<String, Object> findItem(String id) {
        if (list == null) return null;
        for (Map<String, Object> item : list) {
            if (item != null && TextUtils.equals(id, StringUtils.toString(item.get("id")))) return item;
        }
        return null;
    }

    private void doAction(final ImageButton imageButton , final TextView textView, final String id, final String actionType, String targetType){
        UserInfoResult info = UserInfoUtils.getLoginInfo(mActivity) ;
        // A missing login, an empty user id or the id "0" all count as logged out, and no request
        // is sent.
        if(info == null || StringUtils.isEmpty(info.getUserid())|| info.getUserid().equals("0")){
            UIHelper.startActivity(mActivity, LoginActivity.class);
            return;
        }
        TimeMachineEngine.doAction(mActivity,id,actionType, targetType, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the response text is shown in a toast and no state changes.
                ToastUtil.showWithDefault(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Map<String,Object> map =  ApiHttpClient.getInstance().parseResult(responseString);
                if(map != null){
                    // The parsed map must carry a "results" map with a "statusLabel"; otherwise
                    // this line or the next throws inside the callback.
                    Map<String,Object> results =  (Map<String,Object>)map.get("results");
                    String msg = results.get("statusLabel").toString();
                    // The item is looked up by id rather than by position, because the list may
                    // have changed between the click and the response.
                    Map<String,Object> item = findItem(id);
                    // The check is true only when the button's tag still equals the clicked id,
                    // meaning the view was not rebound to another item while the request ran.
                    boolean bound = TextUtils.equals(id, (CharSequence) imageButton.getTag());
                    if(actionType=="2"){
                        ToastUtil.show(msg);//收藏
                        int status = StringUtils.toInt(results.get("status"));
                        if(item != null){
                            // Stored as 1 or 0 so the next getView marks the collect button from
                            // the server's result.
                            item.put("isCollect", status == 1 ? 1 : 0);
                        }
                        if(bound){
                            imageButton.setSelected(status == 1);
                        }
                    }else if(actionType=="1"){
                        ToastUtil.show(msg);//爱心
                        int status = StringUtils.toInt(results.get("status"));
                        // Example: an item holding count 5 with status 1 becomes 6, while status 0
                        // gives 4; if the item is no longer listed, the count set on the text
                        // view's tag by getView is used instead.
                        int count = item != null ? StringUtils.toInt(item.get("clickLoveCount")) : StringUtils.toInt(textView.getTag());
                        if(status == 1){
                            count ++;
                        }else {
                            count --;
                        }
                        if(item != null){
                            item.put("clickLoveCount", count);
                            item.put("isClickLove", status == 1 ? 1 : 0);
                        }
                        // Views are touched only when still bound; otherwise the updated item
                        // shows its new state on its next bind.
                        if(bound){
                            imageButton.setSelected(status == 1);
                            textView.setText("爱心值: " + count);
                            textView.setTag(count);
                        }
                    }
                }
            }
        });
    }

    class ViewHolder {
        ImageView iv_cover;
        TextView tv_title;
        TextView tv_author;
        TextView tv_series;
        TextView tv_series_address;
        TextView tv_fav_count;
        ImageButton iv_btn_collect;
        ImageButton iv_btn_fav;
        ImageButton iv_btn_share;
    }
}

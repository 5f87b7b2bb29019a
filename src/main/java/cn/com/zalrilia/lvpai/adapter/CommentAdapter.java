/*
 * Binds a list of comment maps into rows of R.layout.item_comment, keeping a view holder in each
 * row's tag so recycled rows skip the findViewById lookups. setData replaces the rows, addData
 * appends rows, and addResult puts one new comment at the top; each calls notifyDataSetChanged so
 * the list redraws. Each row reads "userIDInfo" for the commenter, "replyUserID" and
 * "replyUserIDInfo" for the user being replied to, and "createTimeLabel" and "content" for its
 * text.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

import com.sylatia.lvpailib.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 评论列表适配器
 */
@SuppressWarnings("unchecked")
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public CommentAdapter(Context context, List<Map<String, Object>> infos) {
		this.context = context;
		this.list = infos;
	}
	
	/**
	 * Clears and refills the held list rather than swapping in the argument, so a null argument
	 * leaves the adapter empty but still redraws it.
	 */
	public void setData(List<Map<String, Object>> data) {
		list.clear();
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * A null argument changes nothing and triggers no redraw.
	 */
	public void addData(List<Map<String, Object>> data) {
		if (data != null) {
			list.addAll(data);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Inserts at index 0, so a newly posted comment shows first; a null result changes nothing and
	 * triggers no redraw.
	 */
	public void addResult(Map<String, Object> result) {
		if (result != null) {
			list.add(0, result);
			notifyDataSetChanged();
		}
	}
	
	public Map<String, Object> getSelectedItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.type = (TextView) convertView.findViewById(R.id.type);
			viewHolder.typename = (TextView) convertView.findViewById(R.id.type_name);
			viewHolder.content = (TextView) convertView.findViewById(R.id.content);
			viewHolder.ll_reply = (LinearLayout) convertView.findViewById(R.id.ll_reply);
			viewHolder.tv_mtime = (TextView) convertView.findViewById(R.id.tv_mtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The reply block is hidden first on every bind, because a recycled row may still show it
		// from an earlier reply comment; only the reply branch below turns it back on.
		viewHolder.ll_reply.setVisibility(View.GONE);
		Map<String, Object> item = list.get(position);
		
		if (item != null && item.size() > 0) {
			if (item.containsKey("userIDInfo")) {
				Map<String, Object> userInfo = (Map<String, Object>) item.get("userIDInfo");
				String replyUserID = StringUtils.toString(item.get("replyUserID"));
				// A reply counts only when replyUserID is non-empty and not "0"; for example, "0"
				// takes the plain branch and shows the commenter's own avatar and name.
				if (!StringUtils.isEmpty(replyUserID) && !"0".equals(replyUserID)) { // 有回复他人
					viewHolder.ll_reply.setVisibility(View.VISIBLE);
					if (item.containsKey("replyUserIDInfo")) {
						// In a reply row, the avatar and name slot show the user being replied to,
						// and the commenter's name goes in typename below.
						Map<String, Object> replyUserInfo = (Map<String, Object>) item.get("replyUserIDInfo");
						if (null != replyUserInfo && replyUserInfo.size() > 0) {
							viewHolder.name.setText(StringUtils.toString(replyUserInfo.get("usernameLocal")));
							String replyPicture = StringUtils.toString(replyUserInfo.get("picture"));
							if (!StringUtils.isEmpty(replyPicture)) {
								ImageLoader.getInstance().displayImage(replyPicture, viewHolder.avatar);
							} else {
								// Cancelling any pending load before setting the default image
								// stops an older request for this recycled view from replacing it
								// later.
								ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
								viewHolder.avatar.setImageResource(R.drawable.default_img);
							}
						}
					}
					viewHolder.typename.setText(StringUtils.toString(userInfo.get("usernameLocal")));
				} else {
					String pic = StringUtils.toString(userInfo.get("picture"));
					if (!StringUtils.isEmpty(pic)) {
						ImageLoader.getInstance().displayImage(pic, viewHolder.avatar);
					} else {
						ImageLoader.getInstance().cancelDisplayTask(viewHolder.avatar);
						viewHolder.avatar.setImageResource(R.drawable.default_img);
					}
					viewHolder.name.setText(StringUtils.toString(userInfo.get("usernameLocal")));		
				}
				
			}
			
			// Time and content are set for every non-empty item, whether or not it carries
			// userIDInfo.
			viewHolder.tv_mtime.setText(StringUtils.toString(item.get("createTimeLabel")));

			viewHolder.content.setText(StringUtils.toString(item.get("content")));
		}
		
		return convertView;
	}

	class ViewHolder {
		CircleImageView avatar;
		TextView name;
		TextView type;
		TextView typename;
		TextView content;
		LinearLayout ll_reply;
		TextView tv_mtime;
	}
}

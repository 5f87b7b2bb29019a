/*
 * Provides a reusable list-row holder that inflates a layout once, tags the root view with itself,
 * and caches child views by id in a SparseArray. After the first lookup of an id, later calls skip
 * findViewById. An adapter calls the static get from its getView, chains the setters for text,
 * images, visibility and click listeners, and returns getmConvertView. Every setter returns the
 * holder so calls can chain. get also records the position of the latest bind.
 */
package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 通用 ViewHolder
 *
 */
public class ViewHolder {

    /**
     * Type codes for setTextViewText that choose whether the target view is treated as a TextView
     * or a Button.
     */
    public final static String TYPE_TEXTVIEW = "1";
    public final static String TYPE_BUTTON = "2";

    private SparseArray<View> mViews;
    /**
     * Overwritten by get on every bind; nothing in this class reads it.
     */
    private int mPosition;
    /**
     * 保存ConvertView
     */
    private View mConvertView;
    private ImageLoader imageLoader;

    public View getmConvertView() {
        return mConvertView;
    }

    public ViewHolder(Context context, int layoutId) {
        mViews = new SparseArray<View>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        // The tag lets get recover this holder from a recycled view.
        mConvertView.setTag(this);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * 获得viewHolder
     *
     * @param context
     * @param convertView
     * @param layoutId
     * @param position
     * @return
     */
    public static ViewHolder get(Context context, View convertView,
                                 int layoutId, int position) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder(context, layoutId);
        } else {
            // The recycled view must have been created by this class; a view tagged with anything
            // else throws a ClassCastException here.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mPosition = position;
        return viewHolder;
    }

    /**
     * 根据id获取view
     *
     * @param viewId 控件id
     * @param <T>    范型
     * @return <T>
     */
    public <T extends View> T getView(int viewId) {
        // A missing id stores null, so it is looked up again on each call rather than cached.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    /**
     * 设置控件值
     *
     * @param viewId       控件ID
     * @param text         要赋值的文本
     * @param type         设置控件类型，目前只有两种textview属性和button属性
     * @return ViewHolder
     */
    public ViewHolder setTextViewText(int viewId, String text, String type) {
        // A null type throws here; an unknown type leaves the view unchanged but still returns the
        // holder.
        if (type.equals(TYPE_TEXTVIEW)) {
            TextView textView = getView(viewId);
            textView.setText(text);
        } else if (type.equals(TYPE_BUTTON)) {
            Button btn = getView(viewId);
            btn.setText(text);
        }
        return this;
    }

    /**
     * 设置控件值，如果为空
     *
     * @param viewId       控件ID
     * @param text         要赋值的文本
     * @param type         设置控件类型，目前只有两种textview属性和button属性
     * @param goneWhenEmpty
     *         如果为空，则显示还是隐藏
     * @return
     */
    public ViewHolder setTextViewText(int viewId, String text, String type,
                                      boolean goneWhenEmpty) {
        View v = getView(viewId);
        // Empty or null text never changes the displayed text; for example, "" with goneWhenEmpty
        // true hides the view, and with false only makes it visible.
        if (TextUtils.isEmpty(text)) {
            if (goneWhenEmpty) {
                v.setVisibility(View.GONE);
            } else {
                v.setVisibility(View.VISIBLE);
            }
        } else {
            v.setVisibility(View.VISIBLE);
            if (type.equals(TYPE_TEXTVIEW)) {
                ((TextView) v).setText(text);
            } else if (type.equals(TYPE_BUTTON)) {
                ((Button) v).setText(text);
            }
        }
        return this;
    }


    /**
     * 加载图片(网络地址)
     *
     * @param viewId
     *            控件ID
     * @param uri
     *            图片地址
     * @return
     */
    public ViewHolder displayImage(int viewId, String uri) {
        ImageView img = getView(viewId);
        // An empty address loads nothing and leaves the previous image in place, which on a
        // recycled row is the earlier row's picture.
        if (!TextUtils.isEmpty(uri)) {
            imageLoader.displayImage(uri, img);
        }
        return this;
    }

    /**
     * 加载图片(本地图片)
     *
     * @param viewId
     *            控件ID
     * @param drawRes
     *            图片资源ID
     * @return
     */
    public ViewHolder displayImage(int viewId, int drawRes) {
        ImageView img = getView(viewId);
        img.setImageResource(drawRes);
        return this;
    }

    /**
     * 设置view
     *
     * @param viewId
     *            控件ID
     * @param visibility
     *            View.GONE View.VISIBLE 等
     * @param onClickListener
     *            点击事件
     * @return
     */
    public ViewHolder setView(int viewId, int visibility,
                              View.OnClickListener onClickListener) {
        View v = getView(viewId);
        v.setVisibility(visibility);
        // A null listener keeps whatever listener the view already had instead of clearing it.
        if (null != onClickListener) {
            v.setOnClickListener(onClickListener);
        }
        return this;
    }


    /**
     * 设置view
     *
     * @param viewId
     *            控件ID
     * @param onClickListener
     *            点击事件
     * @return
     */
    public ViewHolder setView(int viewId, View.OnClickListener onClickListener) {
        View v = getView(viewId);
        if (null != onClickListener) {
            v.setOnClickListener(onClickListener);
        }
        return this;
    }


}

package cn.com.zalrilia.lvpai.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.bean.HuImage;
import cn.com.zalrilia.lvpai.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

public class HuAlbumAdapter extends HuBaseAdapter<HuImage> {

    /**
     * Only compared against 1, to choose single or multiple selection.
     */
    private int maxSize;
    /**
     * Limit on multiple selection: adding is refused once the list holds exactly this many paths.
     */
    private int lastSize;
    /**
     * Selected file paths in tap order; the same list object is handed to the listener.
     */
    public ArrayList<String> mSelectedImage;
    /**
     * Button highlighted in single mode, kept so the next pick can turn it off.
     */
    private ImageButton imgBtnSelected;//临时变量
    private int itemWidth;
    /**
     * One square params object shared by every cell.
     */
    private android.widget.RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * Position of the last single-mode pick; stays -1 until one is made.
     */
    public int currentIndex = -1;

    public HuAlbumAdapter(Context ctx, List<HuImage> data, int maxSize, int lastSize, int itemWidth) {
        super(ctx, data, R.layout.item_album);
        this.maxSize = maxSize;
        this.lastSize = lastSize;
        this.itemWidth = itemWidth;
        itemLayoutParams = new RelativeLayout.LayoutParams(this.itemWidth, this.itemWidth);
        mSelectedImage = new ArrayList<>();
    }

    private OnSelectedChangedListener onSelectedChangedListener;

    public void setOnSelectedChangedListener(OnSelectedChangedListener onSelectedChangedListener) {
        this.onSelectedChangedListener = onSelectedChangedListener;
    }

    @Override
    public void convert(ViewHolder holder, final HuImage bean, final int position) {
        final ImageButton imgBtnSelect = (ImageButton) holder.getView(R.id.imgBtnSelect);
        ImageView imageView = (ImageView) holder.getView(R.id.mImageView);
        // Reset first because cell views are reused, then restored from mSelectedImage here and
        // from the bean's flag below.
        imgBtnSelect.setSelected(false);
        if (mSelectedImage.contains(bean.getUri())) {
            imgBtnSelect.setSelected(true);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(itemLayoutParams);
        // Clears any earlier animation before assigning the flip-in, so each bind starts its own.
        imageView.setAnimation(null);
        imageView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.gf_flip_horizontal_in));
        imageView.setTag(bean.getUri());

        //display image
        UIHelper.displayImage("file://" + bean.getUri(), imageView, itemWidth, itemWidth);

        imgBtnSelect.setVisibility(View.VISIBLE);
        if (bean.getIsSelected()) {
            imgBtnSelect.setSelected(true);
            // In single mode, a cell bound as selected becomes the tracked button so a later pick
            // can turn it off.
            if (maxSize == 1) {
                imgBtnSelected = imgBtnSelect;
            }
        }
        imgBtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maxSize == 1) {
                    doSingleSelectedNotChangeData(imgBtnSelect, bean.getUri(), position);
                } else {
                    doMultipleSelected(imgBtnSelect, bean.getUri());
                }
                if (onSelectedChangedListener != null) {
                    onSelectedChangedListener.onSelectedChanged(mSelectedImage);
                }
            }
        });
    }


    private void doMultipleSelected(ImageButton imgBtnSelect, String filePath) {
        // Toggles a path. With lastSize 3 and three paths chosen, a fourth tap shows "最多只能选择3张图片"
        // and nothing changes, while tapping an already chosen cell removes its path.
        if (mSelectedImage.contains(filePath)) {
            imgBtnSelect.setSelected(false);
            mSelectedImage.remove(filePath);
        } else {
            if (mSelectedImage.size() == lastSize) {
                Toast.makeText(mContext, "最多只能选择" + lastSize + "张图片", Toast.LENGTH_SHORT).show();
            } else {
                imgBtnSelect.setSelected(true);
                mSelectedImage.add(filePath);
            }
        }
    }

    /**
     * 单选不改圖片数据集
     */
    private void doSingleSelectedNotChangeData(ImageButton imgBtnSelect, String filePath, int position) {
        // Turns off the previous button, clears the flag on every HuImage, and flags only the
        // tapped one. The list is then replaced with its single path. Other cells are updated only
        // through the saved button, not by refreshing the adapter.
        if (imgBtnSelected != null) {
            imgBtnSelected.setSelected(false);
        }
        imgBtnSelected = imgBtnSelect;
        currentIndex = position;
        imgBtnSelect.setSelected(true);
        for (HuImage image : mDatas) {
            image.setIsSelected(false);
        }
        mDatas.get(position).setIsSelected(true);
        mSelectedImage.clear();
        mSelectedImage.add(filePath);
    }

    public interface OnSelectedChangedListener {
        /**
         * Receives the live selection list after every tap, in either mode.
         */
        void onSelectedChanged(ArrayList<String> selectedImage);
    }
}

/*
 * Shows a row of five face images that the user taps to rate, with the chosen face and every face
 * before it lit. The constructor inflates layout_judge_face, then builds the faces into ll_views,
 * each tagged with its zero-based index and sharing one click listener. A tap stores that index in
 * checkedRating, reports index plus one to the listener, and relights the row: smiling faces from
 * the third face on, sad-light faces for the first two.
 */
package cn.com.zalrilia.lvpai.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.util.StringUtils;

/**
 * 自定义带图像的评分框
 */
public class MyRating extends RelativeLayout {

    private ImageView[] imageViews;
    private TextView tv_title;
    private LinearLayout ll_views;
    private int defaultFaceSize = 5;
    private int defaultFaceRes = R.drawable.face_normal;//初始化图像(未选择)
    private int sadLightFaceRes = R.drawable.face_sad_light;//低评分的选择图像
    private int smileFaceRes = R.drawable.face_smile;//高评分的选择图像

    /**
     * When passed to the constructor this counts lit faces. After a tap it holds the zero-based
     * index, one less than the rating reported.
     */
    private int checkedRating;

    private OnChangeRatingListener onChangeRatingListener;

    public void setOnChangeRatingListener(OnChangeRatingListener onChangeRatingListener) {
        this.onChangeRatingListener = onChangeRatingListener;
    }

    public interface OnChangeRatingListener {
        void onChangeRating(int rating);
    }

    public MyRating(Context context, int checkedRating) {
        super(context);
        this.checkedRating = checkedRating;
        init();
        addFaces();
    }

    View.OnClickListener imgClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v) {
            int i = StringUtils.toInt(v.getTag());
            checkedRating = i;
            if(onChangeRatingListener != null) {
                onChangeRatingListener.onChangeRating(checkedRating+1);
            }
            if(i > 1){
                setSelectedFaces(smileFaceRes, i);
            }else{//1阶段
                setSelectedFaces(sadLightFaceRes, i);
            }
        }

    };

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_judge_face, this, true);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_views = (LinearLayout) findViewById(R.id.ll_views);
    }

    private void addFaces() {
        imageViews = new ImageView[defaultFaceSize];
        for(int i=0;i<defaultFaceSize;i++){
            ImageView iv = new ImageView(getContext());
            if(i>0) {
                LinearLayout.LayoutParams layoutParams = new
                        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every face after the first gets a 10-pixel left margin; the first keeps default
                // layout params.
                layoutParams.setMargins(10, 0, 0, 0);
                iv.setLayoutParams(layoutParams);
            }
            iv.setImageResource(defaultFaceRes);
            // The constructor value counts faces: 3 lights faces 0 to 2 as smiles, matching a tap
            // on the third face, while 2 lights two sad-light faces.
            if(checkedRating < 3){//1阶段
                if(i < checkedRating){
                    iv.setImageResource(sadLightFaceRes);
                }
            }else{
                if(i < checkedRating){
                    iv.setImageResource(smileFaceRes);
                }
            }
            iv.setOnClickListener(imgClickListener);
            iv.setTag(i);
            imageViews[i] = iv;
            ll_views.addView(iv);
        }
    }

    // 选中 tagIndex 及其之前的图像
    private void setSelectedFaces(int faceRes,int tagIndex){
        for(int i=0;i<imageViews.length;i++){
            ImageView imageView = imageViews[i];
            if(imageView != null){
                // Faces up to and including tagIndex are lit and the rest are reset, e.g. index 1
                // lights two faces.
                if(i <= tagIndex){
                    imageView.setImageResource(faceRes);
                }else{
                    imageView.setImageResource(defaultFaceRes);
                }
            }
        }
    }
}

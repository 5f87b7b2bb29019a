/*
 * Describes one image for the UI, either as a drawable resource id or as a URI string. It also
 * holds selection, upload-success and compressed-copy state, all set by callers and never derived
 * here.
 */
package cn.com.zalrilia.lvpai.bean;

/**
 * 图片管理类
 */
public class HuImage{
    /**
     * When true, drawRes is the image source and uri may be unset; nothing derives this flag, so a
     * constructor or setter must set it.
     */
    private boolean isDrawableRes;
    private int drawRes;
    private String uri;
    private boolean isSelected;//是否被选中（例如晒图内的地址）
    private boolean isUploadSuccess;//图片是否上传成功
    private String compressedUri;//压缩过后的图片地址（不用显示在界面上）

    public boolean getIsDrawableRes() {
        return isDrawableRes;
    }

    public void setIsDrawableRes(boolean isDrawableRes) {
        this.isDrawableRes = isDrawableRes;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getDrawRes() {
        return drawRes;
    }

    public void setDrawRes(int drawRes) {
        this.drawRes = drawRes;
    }

    public boolean isUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(boolean isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public String getCompressedUri() {
        return compressedUri;
    }

    public void setCompressedUri(String compressedUri) {
        this.compressedUri = compressedUri;
    }

    //统一采用uri
    public HuImage() {
    }

    public HuImage(String uri) {
        this.uri = uri;
    }

    public HuImage(String uri, boolean isSelected) {
        this.uri = uri;
        this.isSelected = isSelected;
    }

    /**
     * The only constructor that sets the drawable pair; every other constructor leaves
     * isDrawableRes false and drawRes zero.
     */
    public HuImage(boolean isDrawableRes, int drawRes) {
        this.isDrawableRes = isDrawableRes;
        this.drawRes = drawRes;
    }
}

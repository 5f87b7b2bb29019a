/*
 * Holds one share-platform entry: a title, a drawable resource id and the Umeng SHARE_MEDIA
 * target, or an image URL, plus an optional local file path.
 */
package cn.com.zalrilia.lvpai.bean;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 分享平台icon
 */
public class Icons {
    private String imgurl;
    private int res;
    private String title;
    private SHARE_MEDIA share_media;
    private String localFile;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getRes() {
        return res;
    }

    public void setRes(int res) {
        this.res = res;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public SHARE_MEDIA getShare_media() {
        return share_media;
    }

    public void setShare_media(SHARE_MEDIA share_media) {
        this.share_media = share_media;
    }


    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    /**
     * Used for platform buttons; imgurl and localFile stay null.
     */
    public Icons(String title, int res, SHARE_MEDIA share_media) {
        this.title = title;
        this.res = res;
        this.share_media = share_media;
    }

    /**
     * Image-only entry; res stays 0 and share_media stays null, so callers must not read a
     * platform from it.
     */
    public Icons(String imgurl) {
        this.imgurl = imgurl;
    }

    /**
     * Pairs an image URL with a resource id; share_media and title stay null.
     */
    public Icons(String imgurl, int res) {
        this.imgurl = imgurl;
        this.res = res;
    }

    public Icons() {
    }
}

/*
 * Configuration for one bottom-bar tab: its index, normal and selected image strings, label text,
 * and normal and selected text colour codes. The Map constructor copies only the keys that are
 * present (default, high, name, defaultColor, highColor), so any absent key leaves its field null.
 * A null map sets just the index.
 */
package cn.com.zalrilia.lvpai.bean;

import cn.com.zalrilia.lvpai.util.StringUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * “我的”模块，主页、订单等底栏icon
 */
public class TabIcon implements Serializable {
    /**
     * Taken from the constructor argument, not from the map, so the caller decides the tab's
     * position.
     */
    private int tabIndex;
    private String defaultImg;//正常情况
    private String highImg;//选中情况

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public void setDefaultImg(String defaultImg) {
        this.defaultImg = defaultImg;
    }

    public void setHighImg(String highImg) {
        this.highImg = highImg;
    }

    public String getDefaultImg() {
        return defaultImg;
    }

    public String getHighImg() {
        return highImg;
    }

    private String showText;//显示的文字

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public String getShowText() {
        return showText;
    }

    public String getDefaultTextColor() {
        return defaultTextColor;
    }

    public void setDefaultTextColor(String defaultTextColor) {
        this.defaultTextColor = defaultTextColor;
    }

    public String getHighTextColor() {
        return highTextColor;
    }

    public void setHighTextColor(String highTextColor) {
        this.highTextColor = highTextColor;
    }

    private String defaultTextColor;//默认情况文字颜色（用颜色代码来显示）

    private String highTextColor;//选中情况字颜色(用颜色代码来显示)

    public TabIcon() {
    }
    //构造方法的时候就解析数据
    public TabIcon(Map<String, Object> item,int tabIndex) {
        this.tabIndex = tabIndex;
        if(item != null){
            if(item.containsKey("default")){
                defaultImg = StringUtils.toString(item.get("default"));
            }
            if(item.containsKey("high")){
                highImg = StringUtils.toString(item.get("high"));
            }
            if(item.containsKey("name")){
                showText = StringUtils.toString(item.get("name"));
            }
            if(item.containsKey("defaultColor")){
                defaultTextColor = StringUtils.toString(item.get("defaultColor"));
            }
            if(item.containsKey("highColor")){
                highTextColor = StringUtils.toString(item.get("highColor"));
            }
        }
    }

}

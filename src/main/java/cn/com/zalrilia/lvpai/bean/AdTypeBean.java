/*
 * Holds string codes for ad or link types, one constant per kind of destination or content.
 */
package cn.com.zalrilia.lvpai.bean;

/**
 * Every code is a String, so callers must compare with equals rather than == against values read
 * from data.
 */
public class AdTypeBean {
    public static final String ADTYPE_1 = "1";//APP图片展示
    public static final String ADTYPE_2 = "2";//跳转网页
    public static final String ADTYPE_5 = "5";//评论
    public static final String ADTYPE_6 = "6";//进入餐厅
    public static final String ADTYPE_7 = "7";//美食列表
    public static final String ADTYPE_8 = "8";//消息（跳转帖子）
    public static final String ADTYPE_9 = "9";//圈子
    public static final String ADTYPE_11 = "11";//游玩（景点详情）
    public static final String ADTYPE_12 = "12";//住宿
    public static final String ADTYPE_15 = "15";//交通
    public static final String ADTYPE_16 = "16";//另一主页
    public static final String ADTYPE_17 = "17";//我的App地图
    public static final String ADTYPE_18 = "18";//发图
    public static final String ADTYPE_19 = "19";//购物
    public static final String ADTYPE_20 = "20";//我的消息列表
    public static final String ADTYPE_21 = "21";//资格认证
    //tag自定义
    public static final String ADTYPE_201="201";//用户信息列表
    public static final String ADTYPE_202="202";//帖子列表
    public static final String ADTYPE_203="203";//问答列表

}

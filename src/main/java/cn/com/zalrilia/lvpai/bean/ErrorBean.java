package cn.com.zalrilia.lvpai.bean;

/**
 * 请求失败信息，BaseView.onFail 的参数类型
 */
public class ErrorBean {
}

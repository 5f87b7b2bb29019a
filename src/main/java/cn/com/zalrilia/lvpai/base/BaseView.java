/*
 * Callbacks a view exposes for showing progress, moving to the next screen and reporting an
 * ErrorBean failure.
 */
package cn.com.zalrilia.lvpai.base;

import cn.com.zalrilia.lvpai.bean.ErrorBean;

/**
 * View基类
 */
public interface BaseView<T> {

    void showProgress();
    void dismissProgress();
    void startToActivity();
    void onFail(ErrorBean errorBean);
}

package cn.com.zalrilia.lvpai.base;

/**
 * Presenter基类
 */
public interface BasePresenter {

}

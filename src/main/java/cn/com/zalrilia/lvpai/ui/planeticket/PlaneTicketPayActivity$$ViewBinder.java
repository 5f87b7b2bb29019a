/*
 * Connects the payment activity's fields and click handlers to the views of its layout, and later
 * disconnects them. bind finds each required view by id in the source through the Finder, casts it
 * into the matching field of the target, and for the two checkboxes and the pay button also
 * installs a click listener that calls the activity's method. It returns an InnerUnbinder that
 * holds the target and those three views until unbind clears the fields and listeners.
 * createUnbinder is the point where a subclass can supply its own unbinder.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;

public class PlaneTicketPayActivity$$ViewBinder<T extends PlaneTicketPayActivity> implements ViewBinder<T> {
  /**
   * Butter Knife's findRequiredView throws when the id is absent from the source, with the quoted
   * text naming the field in the message, so the layout must contain every id listed here.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be stored on it as
    // soon as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.mScrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.mScrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.tv_orderNO, "field 'tv_orderNO'");
    target.tv_orderNO = finder.castView(view, R.id.tv_orderNO, "field 'tv_orderNO'");
    view = finder.findRequiredView(source, R.id.tv_orderType, "field 'tv_orderType'");
    target.tv_orderType = finder.castView(view, R.id.tv_orderType, "field 'tv_orderType'");
    view = finder.findRequiredView(source, R.id.tv_pay_total, "field 'tv_pay_total'");
    target.tv_pay_total = finder.castView(view, R.id.tv_pay_total, "field 'tv_pay_total'");
    view = finder.findRequiredView(source, R.id.tv_wechat_poundage, "field 'tv_wechat_poundage'");
    target.tv_wechat_poundage = finder.castView(view, R.id.tv_wechat_poundage, "field 'tv_wechat_poundage'");
    view = finder.findRequiredView(source, R.id.tv_ali_poundage, "field 'tv_ali_poundage'");
    target.tv_ali_poundage = finder.castView(view, R.id.tv_ali_poundage, "field 'tv_ali_poundage'");
    view = finder.findRequiredView(source, R.id.tv_wechat_poundage_total, "field 'tv_wechat_poundage_total'");
    target.tv_wechat_poundage_total = finder.castView(view, R.id.tv_wechat_poundage_total, "field 'tv_wechat_poundage_total'");
    view = finder.findRequiredView(source, R.id.tv_ali_poundage_total, "field 'tv_ali_poundage_total'");
    target.tv_ali_poundage_total = finder.castView(view, R.id.tv_ali_poundage_total, "field 'tv_ali_poundage_total'");
    view = finder.findRequiredView(source, R.id.ll_pay, "field 'll_pay'");
    target.ll_pay = finder.castView(view, R.id.ll_pay, "field 'll_pay'");
    view = finder.findRequiredView(source, R.id.chk_wechat, "field 'chk_wechat' and method 'checkWechat'");
    target.chk_wechat = finder.castView(view, R.id.chk_wechat, "field 'chk_wechat'");
    // The raw view is kept on the unbinder so that unbind can still remove its listener after
    // target.chk_wechat has been set to null.
    unbinder.chkWechatView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself on the next
    // main-thread pass, so a fast double tap reaches checkWechat once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkWechat();
      }
    });
    view = finder.findRequiredView(source, R.id.chk_zhifubao, "field 'chk_zhifubao' and method 'checkZhifubao'");
    target.chk_zhifubao = finder.castView(view, R.id.chk_zhifubao, "field 'chk_zhifubao'");
    unbinder.chkZhifubaoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.checkZhifubao();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_wechat, "field 'rl_wechat'");
    target.rl_wechat = finder.castView(view, R.id.rl_wechat, "field 'rl_wechat'");
    view = finder.findRequiredView(source, R.id.rl_zhifubao, "field 'rl_zhifubao'");
    target.rl_zhifubao = finder.castView(view, R.id.rl_zhifubao, "field 'rl_zhifubao'");
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btn_pay' and method 'doPay'");
    target.btn_pay = finder.castView(view, R.id.btn_pay, "field 'btn_pay'");
    unbinder.btnPayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // doPay is the only handler that takes an argument, and it receives the clicked view p0.
        target.doPay(p0);
      }
    });
    return unbinder;
  }

  /**
   * Protected hook that lets a subclass return its own InnerUnbinder subclass, which can clear
   * extra fields by overriding unbind(T).
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlaneTicketPayActivity> implements Unbinder {
    /**
     * Set to null after the first unbind, so the field also records whether the bindings have
     * already been cleared.
     */
    private T target;

    View chkWechatView;

    View chkZhifubaoView;

    View btnPayView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second call finds target null and throws instead of clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * For each clickable view, the listener is removed from the stored view before the matching
     * field is nulled. This way no lambda that captures the target stays attached to a view after
     * unbinding.
     */
    protected void unbind(T target) {
      target.mScrollView = null;
      target.tv_orderNO = null;
      target.tv_orderType = null;
      target.tv_pay_total = null;
      target.tv_wechat_poundage = null;
      target.tv_ali_poundage = null;
      target.tv_wechat_poundage_total = null;
      target.tv_ali_poundage_total = null;
      target.ll_pay = null;
      chkWechatView.setOnClickListener(null);
      target.chk_wechat = null;
      chkZhifubaoView.setOnClickListener(null);
      target.chk_zhifubao = null;
      target.rl_wechat = null;
      target.rl_zhifubao = null;
      btnPayView.setOnClickListener(null);
      target.btn_pay = null;
    }
  }
}

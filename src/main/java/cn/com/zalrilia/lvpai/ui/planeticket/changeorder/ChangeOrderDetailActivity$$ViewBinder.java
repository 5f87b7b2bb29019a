/*
 * Binds the views of ChangeOrderDetailActivity into the activity's fields and returns an unbinder
 * that clears those same fields again. bind looks up each view by resource id, casts it to the
 * field's type and assigns it, in the order the fields are declared, and unbind sets the same ten
 * fields back to null. The unbinder keeps the target only until its first unbind, so it can be
 * used once.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.changeorder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

public class ChangeOrderDetailActivity$$ViewBinder<T extends cn.com.zalrilia.lvpai.ui.planeticket.changeorder.ChangeOrderDetailActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder,
      final T target, Object source) {
    // The unbinder is created before any lookup and holds the target for all ten fields bound
    // below; createUnbinder is protected so a subclass can supply its own unbinder.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws an exception naming the field when the id is absent from source, so
    // a layout missing any of these ids stops binding at that field; castView then fails if the
    // view is not of the field's type.
    view = finder.findRequiredView(source, R.id.mScrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.mScrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.ll_views, "field 'll_views'");
    target.ll_views = finder.castView(view, R.id.ll_views, "field 'll_views'");
    view = finder.findRequiredView(source, R.id.ll_fail_reason, "field 'll_fail_reason'");
    target.ll_fail_reason = finder.castView(view, R.id.ll_fail_reason, "field 'll_fail_reason'");
    view = finder.findRequiredView(source, R.id.tv_fail_reason, "field 'tv_fail_reason'");
    target.tv_fail_reason = finder.castView(view, R.id.tv_fail_reason, "field 'tv_fail_reason'");
    view = finder.findRequiredView(source, R.id.ll_passengers, "field 'll_passengers'");
    target.ll_passengers = finder.castView(view, R.id.ll_passengers, "field 'll_passengers'");
    view = finder.findRequiredView(source, R.id.ll_flight, "field 'll_flight'");
    target.ll_flight = finder.castView(view, R.id.ll_flight, "field 'll_flight'");
    view = finder.findRequiredView(source, R.id.tv_remark, "field 'tv_remark'");
    target.tv_remark = finder.castView(view, R.id.tv_remark, "field 'tv_remark'");
    view = finder.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.ll_bottom = finder.castView(view, R.id.ll_bottom, "field 'll_bottom'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btn_pay'");
    target.btn_pay = finder.castView(view, R.id.btn_pay, "field 'btn_pay'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends cn.com.zalrilia.lvpai.ui.planeticket.changeorder.ChangeOrderDetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target already null and throws, instead of silently clearing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the reference lets the activity be collected and marks this unbinder as used.
      target = null;
    }

    /**
     * Each field assigned in bind must be cleared here; a field added there but not here keeps its
     * view after unbinding.
     */
    protected void unbind(T target) {
      target.mScrollView = null;
      target.ll_views = null;
      target.ll_fail_reason = null;
      target.tv_fail_reason = null;
      target.ll_passengers = null;
      target.ll_flight = null;
      target.tv_remark = null;
      target.ll_bottom = null;
      target.btn_cancel = null;
      target.btn_pay = null;
    }
  }
}

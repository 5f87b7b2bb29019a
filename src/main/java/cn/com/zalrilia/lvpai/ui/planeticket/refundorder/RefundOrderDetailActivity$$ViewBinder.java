/*
 * Connects seven layout views of RefundOrderDetailActivity to its fields and clears them again.
 * bind looks up each view by id in source, casts it to the field's type and stores it on the
 * target, then returns an InnerUnbinder holding that target. Calling unbind on that object nulls
 * the same seven fields and drops the target, so a second unbind call throws
 * IllegalStateException.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.refundorder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

public class RefundOrderDetailActivity$$ViewBinder<T extends RefundOrderDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is a required one: an id missing from the layout fails binding, with the quoted
    // field description in the error.
    view = finder.findRequiredView(source, R.id.ll_views, "field 'll_views'");
    target.ll_views = finder.castView(view, R.id.ll_views, "field 'll_views'");
    view = finder.findRequiredView(source, R.id.ll_passengers, "field 'll_passengers'");
    target.ll_passengers = finder.castView(view, R.id.ll_passengers, "field 'll_passengers'");
    view = finder.findRequiredView(source, R.id.ll_flight, "field 'll_flight'");
    target.ll_flight = finder.castView(view, R.id.ll_flight, "field 'll_flight'");
    view = finder.findRequiredView(source, R.id.ll_fail_reason, "field 'll_fail_reason'");
    target.ll_fail_reason = finder.castView(view, R.id.ll_fail_reason, "field 'll_fail_reason'");
    view = finder.findRequiredView(source, R.id.tv_refund_fail_reason, "field 'tv_refund_fail_reason'");
    target.tv_refund_fail_reason = finder.castView(view, R.id.tv_refund_fail_reason, "field 'tv_refund_fail_reason'");
    view = finder.findRequiredView(source, R.id.tv_refund_reason, "field 'tv_refund_reason'");
    target.tv_refund_reason = finder.castView(view, R.id.tv_refund_reason, "field 'tv_refund_reason'");
    view = finder.findRequiredView(source, R.id.tv_remark, "field 'tv_remark'");
    target.tv_remark = finder.castView(view, R.id.tv_remark, "field 'tv_remark'");
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can return its own InnerUnbinder that also clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends RefundOrderDetailActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind has already run once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same seven fields that bind set.
     */
    protected void unbind(T target) {
      target.ll_views = null;
      target.ll_passengers = null;
      target.ll_flight = null;
      target.ll_fail_reason = null;
      target.tv_refund_fail_reason = null;
      target.tv_refund_reason = null;
      target.tv_remark = null;
    }
  }
}

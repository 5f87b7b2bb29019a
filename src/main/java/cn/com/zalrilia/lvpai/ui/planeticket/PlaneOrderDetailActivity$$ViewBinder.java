/*
 * Connects a PlaneOrderDetailActivity to its layout. bind looks up each view by id under source,
 * casts it to the field's type and assigns it to the target's field. On the pay, change, refund
 * and abandon views it also sets debounced click listeners that call the activity's handlers. It
 * returns an InnerUnbinder that remembers those four views, so that unbind can later clear every
 * field and detach the listeners. bind must run after the activity's content view is set, and
 * unbind may run only once.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

import com.sylatia.lvpailib.pulltorefresh.PullToRefreshScrollView;

public class PlaneOrderDetailActivity$$ViewBinder<T extends PlaneOrderDetailActivity> implements ViewBinder<T> {
  /**
   * Views are bound in a fixed order and any failure stops the binding part way through. Each
   * description string, such as "field 'mScrollView'", names the member being bound and is what a
   * lookup or cast failure reports.
   */
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup so that each clickable view can be recorded on it
    // as soon as its listener is set.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with an exception when no view has the id, so a layout without any
    // one of these ids makes the whole bind fail instead of leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.mScrollView, "field 'mScrollView'");
    target.mScrollView = (PullToRefreshScrollView) finder.castView(view, R.id.mScrollView, "field 'mScrollView'");
    view = (View) finder.findRequiredView(source, R.id.rdo_detail, "field 'rdoDetail'");
    target.rdoDetail = (RadioButton) finder.castView(view, R.id.rdo_detail, "field 'rdoDetail'");
    view = (View) finder.findRequiredView(source, R.id.rdo_price, "field 'rdoPrice'");
    target.rdoPrice = (RadioButton) finder.castView(view, R.id.rdo_price, "field 'rdoPrice'");
    view = (View) finder.findRequiredView(source, R.id.ll_detail, "field 'll_detail'");
    target.ll_detail = (LinearLayout) finder.castView(view, R.id.ll_detail, "field 'll_detail'");
    view = (View) finder.findRequiredView(source, R.id.ll_price, "field 'll_price'");
    target.ll_price = (LinearLayout) finder.castView(view, R.id.ll_price, "field 'll_price'");
    view = (View) finder.findRequiredView(source, R.id.ll_views, "field 'll_views'");
    target.ll_views = (LinearLayout) finder.castView(view, R.id.ll_views, "field 'll_views'");
    view = (View) finder.findRequiredView(source, R.id.rl_history, "field 'rl_history'");
    target.rl_history = (RelativeLayout) finder.castView(view, R.id.rl_history, "field 'rl_history'");
    view = (View) finder.findRequiredView(source, R.id.tv_order_status, "field 'tv_order_status'");
    target.tv_order_status = (TextView) finder.castView(view, R.id.tv_order_status, "field 'tv_order_status'");
    view = (View) finder.findRequiredView(source, R.id.tv_createdTime, "field 'tv_createdTime'");
    target.tv_createdTime = (TextView) finder.castView(view, R.id.tv_createdTime, "field 'tv_createdTime'");
    view = (View) finder.findRequiredView(source, R.id.ll_passengers, "field 'll_passengers'");
    target.ll_passengers = (LinearLayout) finder.castView(view, R.id.ll_passengers, "field 'll_passengers'");
    view = (View) finder.findRequiredView(source, R.id.tv_price_total, "field 'tv_price_total'");
    target.tv_price_total = (TextView) finder.castView(view, R.id.tv_price_total, "field 'tv_price_total'");
    view = (View) finder.findRequiredView(source, R.id.tv_total, "field 'tv_total'");
    target.tv_total = (TextView) finder.castView(view, R.id.tv_total, "field 'tv_total'");
    view = (View) finder.findRequiredView(source, R.id.tv_peoplecount, "field 'tv_peoplecount'");
    target.tv_peoplecount = (TextView) finder.castView(view, R.id.tv_peoplecount, "field 'tv_peoplecount'");
    view = (View) finder.findRequiredView(source, R.id.tv_pricesum, "field 'tv_pricesum'");
    target.tv_pricesum = (TextView) finder.castView(view, R.id.tv_pricesum, "field 'tv_pricesum'");
    view = (View) finder.findRequiredView(source, R.id.tv_servicesum, "field 'tv_servicesum'");
    target.tv_servicesum = (TextView) finder.castView(view, R.id.tv_servicesum, "field 'tv_servicesum'");
    view = (View) finder.findRequiredView(source, R.id.tv_taxsum, "field 'tv_taxsum'");
    target.tv_taxsum = (TextView) finder.castView(view, R.id.tv_taxsum, "field 'tv_taxsum'");
    view = (View) finder.findRequiredView(source, R.id.ll_price_detail, "field 'll_price_detail'");
    target.ll_price_detail = (LinearLayout) finder.castView(view, R.id.ll_price_detail, "field 'll_price_detail'");
    view = (View) finder.findRequiredView(source, R.id.ll_bottom, "field 'll_bottom'");
    target.ll_bottom = (LinearLayout) finder.castView(view, R.id.ll_bottom, "field 'll_bottom'");
    view = (View) finder.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    target.btn_cancel = (Button) finder.castView(view, R.id.btn_cancel, "field 'btn_cancel'");
    // btn_pay is bound both as a field and as a click target. The found view is stored on the
    // unbinder because unbind nulls the field and still has to reach the view to remove its
    // listener.
    view = (View) finder.findRequiredView(source, R.id.btn_pay, "field 'btn_pay' and method 'doPay'");
    target.btn_pay = (Button) finder.castView(view, R.id.btn_pay, "field 'btn_pay'");
    unbinder.btnPayView = view;
    // DebouncingOnClickListener drops a second click that arrives before the first one has been
    // handled, so a double tap does not open the pay screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doPay();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_btn_do, "field 'll_btn_do'");
    target.ll_btn_do = (LinearLayout) finder.castView(view, R.id.ll_btn_do, "field 'll_btn_do'");
    view = (View) finder.findRequiredView(source, R.id.btn_change, "field 'btn_change' and method 'doChangeTicket'");
    target.btn_change = (Button) finder.castView(view, R.id.btn_change, "field 'btn_change'");
    unbinder.btnChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam turns the clicked View into the Button parameter that doChangeTicket takes. If
        // the cast fails, the error names argument 0 of doClick and argument 0 of doChangeTicket.
        target.doChangeTicket((Button) finder.castParam(p0, "doClick", 0, "doChangeTicket", 0));
      }
    });
    view = (View) finder.findRequiredView(source, R.id.btn_refund, "field 'btn_refund' and method 'doRefundTicket'");
    target.btn_refund = (Button) finder.castView(view, R.id.btn_refund, "field 'btn_refund'");
    unbinder.btnRefundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doRefundTicket((Button) finder.castParam(p0, "doClick", 0, "doRefundTicket", 0));
      }
    });
    // btn_abandon has no field on the activity. It is bound only for its click handler, so the
    // unbinder's reference is the only one kept.
    view = (View) finder.findRequiredView(source, R.id.btn_abandon, "method 'doAbandonTicket'");
    unbinder.btnAbandonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doAbandonTicket((Button) finder.castParam(p0, "doClick", 0, "doAbandonTicket", 0));
      }
    });
    return unbinder;
  }

  /**
   * Protected so that a subclass of this binder can supply its own unbinder, and with it its own
   * unbind(T) steps.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  /**
   * Holds the target until unbind runs, together with the four views whose click listeners it has
   * to remove.
   */
  protected static class InnerUnbinder<T extends PlaneOrderDetailActivity> implements Unbinder {
    private T target;

    /**
     * Views whose listeners were set in bind. They are kept here and not read from the target,
     * because unbind nulls the target's fields and btn_abandon has no field at all.
     */
    View btnPayView;

    View btnChangeView;

    View btnRefundView;

    View btnAbandonView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Final, so the guard below always runs. A second call finds target null and throws "Bindings
     * already cleared." instead of clearing twice.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      // Dropping the target marks the bindings as cleared and releases the unbinder's reference to
      // the activity.
      target = null;
    }

    /**
     * Nulls every bound field on the activity and sets the four click listeners to null. The views
     * then no longer hold handlers that reach the activity, and the activity no longer points at
     * the views.
     */
    protected void unbind(T target) {
      target.mScrollView = null;
      target.rdoDetail = null;
      target.rdoPrice = null;
      target.ll_detail = null;
      target.ll_price = null;
      target.ll_views = null;
      target.rl_history = null;
      target.tv_order_status = null;
      target.tv_createdTime = null;
      target.ll_passengers = null;
      target.tv_price_total = null;
      target.tv_total = null;
      target.tv_peoplecount = null;
      target.tv_pricesum = null;
      target.tv_servicesum = null;
      target.tv_taxsum = null;
      target.ll_price_detail = null;
      target.ll_bottom = null;
      target.btn_cancel = null;
      btnPayView.setOnClickListener(null);
      target.btn_pay = null;
      target.ll_btn_do = null;
      btnChangeView.setOnClickListener(null);
      target.btn_change = null;
      btnRefundView.setOnClickListener(null);
      target.btn_refund = null;
      // The abandon view has no activity field to clear, so removing its listener is the only step
      // for it.
      btnAbandonView.setOnClickListener(null);
    }
  }
}

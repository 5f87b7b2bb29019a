/*
 * Butter Knife binder for PlaneTicketMainActivity: bind looks up the required ll_tabs view and
 * stores it in the activity's field, and the unbinder it returns clears that field again.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

public class PlaneTicketMainActivity$$ViewBinder<T extends PlaneTicketMainActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the layout has no ll_tabs view, and the message names the field.
    view = finder.findRequiredView(source, R.id.ll_tabs, "field 'll_tabs'");
    target.ll_tabs = finder.castView(view, R.id.ll_tabs, "field 'll_tabs'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends PlaneTicketMainActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because target is set to null after the first one.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ll_tabs = null;
    }
  }
}

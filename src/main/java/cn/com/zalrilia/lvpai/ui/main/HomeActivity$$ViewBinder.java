/*
 * Binds the two views HomeActivity marks for injection. bind finds v_line and ll_tabs by id in the
 * given source and casts them into the target's fields. It returns an unbinder that later sets
 * those same fields back to null.
 */
package cn.com.zalrilia.lvpai.ui.main;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);

    View view;

    // The quoted description names the field in the error that findRequiredView raises when the id
    // is not found.
    view = finder.findRequiredView(source, R.id.v_line, "field 'v_line'");
    target.v_line = finder.castView(view, R.id.v_line, "field 'v_line'");
    view = finder.findRequiredView(source, R.id.ll_tabs, "field 'll_tabs'");
    target.ll_tabs = finder.castView(view, R.id.ll_tabs, "field 'll_tabs'");

    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HomeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Each unbinder works once: a second call finds target already null and throws, so callers
      // must not unbind twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.v_line = null;
      target.ll_tabs = null;
    }
  }
}

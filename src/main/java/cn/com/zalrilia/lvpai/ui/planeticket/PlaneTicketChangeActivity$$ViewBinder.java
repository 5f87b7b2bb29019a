/*
 * Binds the activity's submit button and step container to their layout views, and later clears
 * them. bind looks up each view by id as a required view, casts it and stores it in the target's
 * field. The returned unbinder keeps the target until unbind is called once.
 */
package cn.com.zalrilia.lvpai.ui.planeticket;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;

public class PlaneTicketChangeActivity$$ViewBinder<T extends PlaneTicketChangeActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first, so it refers to the same target whose fields are filled
    // below.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.btn_do, "field 'btn_do'");
    target.btn_do = (Button) finder.castView(view, R.id.btn_do, "field 'btn_do'");
    view = finder.findRequiredView(source, R.id.ll_steps, "field 'll_steps'");
    target.ll_steps = (LinearLayout) finder.castView(view, R.id.ll_steps, "field 'll_steps'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends PlaneTicketChangeActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The first unbind sets the target reference to null, so a second call fails here instead of
      // clearing the fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same two fields that bind filled.
     */
    protected void unbind(T target) {
      target.btn_do = null;
      target.ll_steps = null;
    }
  }
}

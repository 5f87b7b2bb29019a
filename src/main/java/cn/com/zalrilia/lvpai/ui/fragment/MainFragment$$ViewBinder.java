/*
 * Binds the MainFragment's views for ButterKnife: bind looks up each required view by id, casts
 * it, and stores it in the matching target field, then returns an unbinder that clears those same
 * four fields. The unbinder can be used only once.
 */
package cn.com.zalrilia.lvpai.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.widget.MGridView;

public class MainFragment$$ViewBinder<T extends MainFragment>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {

        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;


        // findRequiredView fails when the id is absent from the source layout, and the quoted
        // field description names the missing field in that error.
        view = finder.findRequiredView(source, R.id.tv_location, "field 'tvLocation'");
        target.tvLocation = finder.castView(view, R.id.tv_location, "field 'tvLocation'");
        view = finder.findRequiredView(source, R.id.mAdvViewPager, "field 'mAdvViewPager'");
        target.mAdvViewPager = finder.castView(view, R.id.mAdvViewPager, "field 'mAdvViewPager'");
        view = finder.findRequiredView(source, R.id.ll_point, "field 'llPoint'");
        target.llPoint = finder.castView(view, R.id.ll_point, "field 'llPoint'");
        view = finder.findRequiredView(source, R.id.mGridView, "field 'mGridView'");
        target.mGridView = finder.castView(view, R.id.mGridView, "field 'mGridView'");

        return unbinder;
    }


    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends MainFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A null target means unbind already ran, so a second call throws instead of silently
            // doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Kept protected and separate from the final unbind() so a subclass unbinder can extend
         * which fields are cleared while the once-only check stays fixed.
         */
        protected void unbind(T target) {

            target.tvLocation = null;
            target.mAdvViewPager = null;
            target.llPoint = null;
            target.mGridView = null;

        }
    }
}

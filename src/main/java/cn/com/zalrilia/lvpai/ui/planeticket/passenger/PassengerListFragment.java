/*
 * Fragment whose view is inflated from the plane order layout with the supplied container; it has
 * no logic of its own.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.passenger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.zalrilia.lvpai.R;
import cn.com.zalrilia.lvpai.ui.base.BaseFragment;

public class PassengerListFragment extends BaseFragment {

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_plane_order, container);

        return contentView;
    }
}

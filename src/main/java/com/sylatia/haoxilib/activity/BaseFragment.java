package com.sylatia.haoxilib.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Library base fragment: the subclass names its layout in getLayoutId() and sets up the inflated
 * view in initView(View, Bundle). It rests on the app's ui.base.BaseFragment, so the app's
 * BaseFragmentActivity can add and show it.
 */
public abstract class BaseFragment extends cn.com.zalrilia.lvpai.ui.base.BaseFragment {

    private Bundle savedInstanceState;

    protected abstract int getLayoutId();

    protected abstract void initView(View contentView, Bundle savedInstanceState);

    public FragmentActivity getMyActivity() {
        return getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(getLayoutId(), container, false);
        initView(contentView, savedInstanceState);
        return contentView;
    }
}

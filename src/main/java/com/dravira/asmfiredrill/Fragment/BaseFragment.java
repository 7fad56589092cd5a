/*
 * Fixes the order in which a tab fragment is built. onCreateView returns whatever initView
 * inflates; only once that view exists does onViewCreated call initData with the saved state, and
 * then initAction. Subclasses can therefore look up views in initData and wire listeners in
 * initAction.
 */
package com.dravira.asmfiredrill.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the tabs: the view comes from initView, then initData and initAction run on it.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return initView(inflater);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(savedInstanceState);
        initAction();
    }

    protected abstract View initView(LayoutInflater inflater);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initAction();
}

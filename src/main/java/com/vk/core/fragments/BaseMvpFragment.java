package com.vk.core.fragments;

import base.mvp.contract.BaseScreenContract;

/**
 * A screen with a presenter [P]. The subclass sets the presenter (usually in onCreate); a presenter
 * that is a {@link BaseScreenContract} is told of the screen's lifecycle.
 */
public class BaseMvpFragment<P> extends BaseFragment {

    private P presenter;

    public P getPresenter() {
        return presenter;
    }

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    private BaseScreenContract screenContract() {
        P p = getPresenter();
        return p instanceof BaseScreenContract ? (BaseScreenContract) p : null;
    }

    @Override
    public void onStart() {
        super.onStart();
        BaseScreenContract c = screenContract();
        if (c != null) c.onScreenStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseScreenContract c = screenContract();
        if (c != null) c.onScreenResume();
    }

    @Override
    public void onPause() {
        BaseScreenContract c = screenContract();
        if (c != null) c.onScreenPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        BaseScreenContract c = screenContract();
        if (c != null) c.onScreenStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        BaseScreenContract c = screenContract();
        if (c != null) c.onScreenDestroy();
        super.onDestroy();
    }
}

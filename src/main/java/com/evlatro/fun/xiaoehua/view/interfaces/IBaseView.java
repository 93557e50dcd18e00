package com.evlatro.fun.xiaoehua.view.interfaces;

/**
 * What every screen that a presenter drives offers it.
 */
public interface IBaseView {
    void initView();

    void showLoading();

    void closeLoading();
}

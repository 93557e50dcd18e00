/*
 * Posts the caller's map to the home-info endpoint through BasePresenterImpl.request and parses
 * the answer into a TakeCashBean. A code-200 bean goes to the view's handleData, and any other
 * code's message comes back for the base to toast. Unlike the borrow-detail presenter, it
 * overrides onFailed so that a failed request reaches the view's failNet.
 */
package com.evlatro.fun.xiaoehua.presenters;

import android.content.Context;

import com.evlatro.fun.xiaoehua.model.data.TakeCashBean;
import com.evlatro.fun.xiaoehua.presenters.interfaces.ITakeCashPresenter;
import com.evlatro.fun.xiaoehua.view.interfaces.ITakeCashView;

import java.util.Map;

/**
 * Loads the home info: limits, verification, last borrow, tiers, notices and banners.
 */
public class TakeCashPresenterImpl extends BasePresenterImpl implements ITakeCashPresenter {
    private final ITakeCashView mView;

    public TakeCashPresenterImpl(ITakeCashView view) {
        super(view);
        mView = view;
    }

    @Override
    public void getInfo(Context context, Map<String, Object> map) {
        request(context, "https://api.example:8443/Home/GetHomeInfo", map);
    }

    @Override
    protected String onData(String json) {
        TakeCashBean bean = TakeCashBean.JSONStrToJavaBeanObj(json);
        if (bean.getCode() != 200) {
            return String.valueOf(bean.getMessage());
        }
        mView.handleData(bean);
        return null;
    }

    /**
     * The base calls this only after it has closed the loading dialog, so failNet runs with the
     * dialog already gone.
     */
    @Override
    protected void onFailed() {
        mView.failNet();
    }
}

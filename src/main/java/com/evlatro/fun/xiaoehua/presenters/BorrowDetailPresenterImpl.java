/*
 * Fetches one borrow's detail through BasePresenterImpl.request, which posts the caller's map to
 * the borrow-detail endpoint. onData turns the JSON into a BorrowDetailBean and passes it to the
 * view only when its code is 200. Any other code returns its message, and the base shows that as a
 * toast. A failed request gets no screen-specific handling, because onFailed is left as the base's
 * empty one.
 */
package com.evlatro.fun.xiaoehua.presenters;

import android.content.Context;

import com.evlatro.fun.xiaoehua.model.data.BorrowDetailBean;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBorrowDetailPresenter;
import com.evlatro.fun.xiaoehua.view.interfaces.IBorrowDetailView;

import java.util.Map;

/**
 * Loads one borrow's figures, repayment state and trace.
 */
public class BorrowDetailPresenterImpl extends BasePresenterImpl implements IBorrowDetailPresenter {
    /**
     * Kept as the narrower view type so handleData can take the bean, while the base holds the
     * same object for the loading calls.
     */
    private final IBorrowDetailView mView;

    public BorrowDetailPresenterImpl(IBorrowDetailView view) {
        super(view);
        mView = view;
    }

    @Override
    public void getInfo(Context context, Map<String, Object> map) {
        request(context, "https://loan.example:8443/Borrow/GetBorrowDetail", map);
    }

    @Override
    protected String onData(String json) {
        BorrowDetailBean bean = BorrowDetailBean.JSONStrToJavaBeanObj(json);
        // String.valueOf never returns null, so a non-200 answer always gives the base something
        // to toast, even when the message is missing.
        if (bean.getCode() != 200) {
            return String.valueOf(bean.getMessage());
        }
        mView.handleData(bean);
        // Null tells the base there is nothing to toast.
        return null;
    }
}

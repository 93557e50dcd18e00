/*
 * Asks the server for the card list through BasePresenterImpl.request, then parses each answer in
 * onData. A code of 200 passes the bean to the view and returns null. Any other code returns the
 * server's message as text and leaves the view untouched.
 */
package com.evlatro.fun.xiaoehua.presenters;

import android.content.Context;

import com.evlatro.fun.xiaoehua.model.data.BankCardBean;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBankCardPresenter;
import com.evlatro.fun.xiaoehua.view.interfaces.IBankCardView;

import java.util.Map;

/**
 * Loads the customer's bank cards.
 */
public class BankCardPresenterImpl extends BasePresenterImpl implements IBankCardPresenter {
    private final IBankCardView mView;

    public BankCardPresenterImpl(IBankCardView view) {
        super(view);
        mView = view;
    }

    @Override
    public void getInfo(Context context, Map<String, Object> map) {
        // The map is sent as the request's parameters, unchanged.
        request(context, "https://api.example:8443/BankCard/GetBankCardList", map);
    }

    @Override
    protected String onData(String json) {
        BankCardBean bean = BankCardBean.JSONStrToJavaBeanObj(json);
        if (bean.getCode() != 200) {
            // String.valueOf turns an absent message into the text "null".
            return String.valueOf(bean.getMessage());
        }
        mView.handleData(bean);
        return null;
    }
}

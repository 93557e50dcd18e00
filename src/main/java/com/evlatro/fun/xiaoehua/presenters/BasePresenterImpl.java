package com.evlatro.fun.xiaoehua.presenters;

import android.content.Context;
import android.widget.Toast;

import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.view.interfaces.IBaseView;

import java.util.Map;

/**
 * Posts one request with the view's loading dialog up. A code 200 answer goes to onData, any
 * other code's message is shown, and a failed request goes to onFailed.
 */
public abstract class BasePresenterImpl {
    private final IBaseView mView;

    protected BasePresenterImpl(IBaseView view) {
        mView = view;
    }

    protected void request(final Context context, String url, Map<String, Object> map) {
        mView.showLoading();
        RequestSever.post(url, map, new NetCallBack(context, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String result) {
                mView.closeLoading();
                String message = onData(result);
                if (message != null) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed() {
                mView.closeLoading();
                BasePresenterImpl.this.onFailed();
            }

            @Override
            public void onComplete() {
            }
        }));
    }

    /**
     * Parses the answer and hands a code 200 one to the view; returns the message of any other.
     */
    protected abstract String onData(String json);

    protected void onFailed() {
    }
}

package com.evlatro.fun.xiaoehua.utils.Xutils;

import android.content.Context;

/**
 * Hands the answer to a parser: onSuccess with the body, onFailed on an error, and onComplete
 * after either.
 */
public class NetCallBack extends MyStringCallback<String> {
    private final IParseJsonDataCallBack mCallBack;

    public NetCallBack(Context context, IParseJsonDataCallBack callBack) {
        super(context);
        mCallBack = callBack;
    }

    @Override
    public void onSuccess(String result) {
        super.onSuccess(result);
        mCallBack.onSuccess(result);
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        super.onError(ex, isOnCallback);
        mCallBack.onFailed();
    }

    @Override
    public void onFinished() {
        mCallBack.onComplete();
    }

    public interface IParseJsonDataCallBack {
        void onSuccess(String result);

        void onFailed();

        void onComplete();
    }
}

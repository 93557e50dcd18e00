package com.evlatro.fun.xiaoehua.utils.Xutils;

import android.content.Context;
import android.widget.Toast;

import com.evlatro.fun.xiaoehua.utils.LogUtils;

/**
 * Answer of one request, delivered on the main thread. onError gets isOnCallback true when
 * onSuccess itself threw. onFinished follows either.
 */
public class MyStringCallback<T> {
    protected Context mContext;

    public MyStringCallback(Context context) {
        mContext = context;
    }

    public void onSuccess(T result) {
        LogUtils.d("response: " + result);
    }

    public void onError(Throwable ex, boolean isOnCallback) {
        LogUtils.d("request failed: " + ex);
        if (!isOnCallback) {
            Toast.makeText(mContext, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    public void onFinished() {
    }
}

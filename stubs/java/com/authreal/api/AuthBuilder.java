// Stand-in for the identity (face check) SDK (com.authreal.api.AuthBuilder), a hosted sign-in
// service that no registry serves and that cannot be reached. faceAuth answers, on the main
// thread, a refusal ({"ret_code":"900001","ret_msg":...}) unless a test has set the answer
// with setResult.
package com.authreal.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthBuilder {

    /** Refusal code: the identity service can't be reached from here. */
    public static final String REFUSED_CODE = "900001";

    private static volatile String sResult;

    private final String mOrderId;
    private final String mAuthKey;
    private final String mNotifyUrl;
    private final OnResultListener mListener;

    public AuthBuilder(String orderId, String authKey, String notifyUrl, OnResultListener listener) {
        mOrderId = orderId;
        mAuthKey = authKey;
        mNotifyUrl = notifyUrl;
        mListener = listener;
    }

    /** Test hook: the JSON every later faceAuth answers with; null brings back the refusal. */
    public static void setResult(String json) {
        sResult = json;
    }

    /** Runs the check and posts its answer to the listener on the main thread. */
    public void faceAuth(Context context) {
        final String answer = sResult != null ? sResult : refusal();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResult(answer);
                }
            }
        });
    }

    private String refusal() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("ret_code", REFUSED_CODE);
            obj.put("ret_msg", "认证服务不可用");
            obj.put("id_order", mOrderId);
            return obj.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Startup screen without a title bar. onCreate asks the server for the app settings. onSuccess
 * copies each SETTING_KEYS entry found in the answer's "data" object into shared preferences, and
 * onComplete then calls goOn. goOn chooses the home screen or the SMS login screen according to
 * whether an Access_Token is stored.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;

import java.util.HashMap;

/**
 * The launcher, also reopened on logout. It stores the app settings, then opens the home screen
 * for a stored session, else the SMS login.
 */
public class SplashActivity extends MainActivity {
    /**
     * The settings that the other screens read.
     */
    private static final String[] SETTING_KEYS = {"APP_MODE", "ChatType", "IsShowWeiXin", "IsShowZhiFuBao",
            "wechat_pay_url", "ali_pay_url", "wechat_pay_name", "ali_pay_name", "IsShowZhiMaFen",
            "IsShowYunYingShang", "ZmfAuthType"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_splash);
        hideTitle(true);
        getSettings();
    }

    private void getSettings() {
        RequestSever.post("https://api.example:8443/Home/GetAppSetting", new HashMap<String, Object>(),
                new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        JSONObject data = JSON.parseObject(result).getJSONObject("data");
                        // A key absent from the answer is skipped rather than cleared, so the
                        // value stored on an earlier start stays in use.
                        for (String key : SETTING_KEYS) {
                            String value = data.getString(key);
                            if (value != null) {
                                SharedPreferencesUtils.commitString(key, value);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onComplete() {
                        // Without the server the settings kept from the last start stand.
                        goOn();
                    }
                }));
    }

    private void goOn() {
        // getString falls back to "", so a missing token and an empty token both lead to the login
        // screen.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getString("Access_Token", ""))) {
            startActivity(new Intent(mContext, LoginMessageActivity.class));
        } else {
            startActivity(new Intent(mContext, HomeActivity.class));
        }
        // The splash finishes after starting the next screen, so back from that screen does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}

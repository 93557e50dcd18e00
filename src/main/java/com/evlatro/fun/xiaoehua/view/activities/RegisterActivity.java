package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.custom.MessageButton;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.MyStringCallback;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration: phone, SMS code and password. ChangePwdActivity is the same form posted
 * elsewhere.
 */
public class RegisterActivity extends MainActivity {
    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPwd;
    private MessageButton mGetCodeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_register);
        setTitle(resToString(getTitleRes()));
        mEditPhone = (EditText) findViewById(R.id.layout_phone).findViewById(R.id.phoneNum);
        View layoutCode = findViewById(R.id.layout_code);
        mEditCode = (EditText) layoutCode.findViewById(R.id.edit_verify_code);
        mGetCodeBtn = (MessageButton) layoutCode.findViewById(R.id.txt_get_verify_code);
        mGetCodeBtn.setOnClickListener(this);
        mEditPwd = findViewById(R.id.edit_pwd);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    protected int getTitleRes() {
        return R.string.register_title;
    }

    /**
     * The SendSMS type of this form's code.
     */
    protected String getSmsType() {
        return "1";
    }

    protected String getUrl() {
        return "https://app.example:8443/Customer/Register";
    }

    protected String getPwdKey() {
        return "loginPwd";
    }

    /**
     * A new customer goes on to log in.
     */
    protected void onDone() {
        SharedPreferencesUtils.commitString("phone", mEditPhone.getText().toString());
        startActivity(new Intent(mContext, LoginAndCodeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        String phone = mEditPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            makeToast(resToString(R.string.pls_input_phone_notice), Toast.LENGTH_SHORT);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        switch (v.getId()) {
            case R.id.txt_get_verify_code:
                if (mGetCodeBtn.isSelected()) {
                    return;
                }
                map.put("type", getSmsType());
                post("https://app.example:8443/Customer/SendSMS", map, false);
                break;
            case R.id.btn_commit:
                if (TextUtils.isEmpty(mEditCode.getText().toString())) {
                    makeToast(resToString(R.string.pls_input_message_code), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(mEditPwd.getText().toString())) {
                    makeToast(resToString(R.string.pls_input_ps_notice), Toast.LENGTH_SHORT);
                    return;
                }
                map.put("validateCode", mEditCode.getText().toString());
                map.put(getPwdKey(), mEditPwd.getText().toString());
                post(getUrl(), map, true);
                break;
        }
    }

    /**
     * Shows the server's message; on code 200 a code request starts the countdown and the form
     * is done.
     */
    private void post(String url, Map<String, Object> map, final boolean isCommit) {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                if (object.getInteger("code") != 200) {
                    return;
                }
                if (isCommit) {
                    onDone();
                } else {
                    mGetCodeBtn.start();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LoadingDialog.closeLoadDialog();
            }
        });
    }
}

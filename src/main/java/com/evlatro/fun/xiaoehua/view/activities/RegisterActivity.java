/*
 * Phone registration form. onCreate finds the phone, code and password fields and sends both the
 * get-code button and the commit button to onClick, which needs a phone for either. The code
 * button posts the phone with getSmsType to the SMS endpoint and calls mGetCodeBtn.start() from
 * postForm's Runnable. Commit also requires a code and a password and posts them to getUrl under
 * getPwdKey, running onDone through the Runnable. The protected hooks and onDone let a subclass
 * point the same form at another request.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.MessageButton;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;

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
        // The phone field and the code field sit inside included layouts, so each is looked up
        // within its container rather than on the whole screen.
        mEditPhone = (EditText) findViewById(R.id.layout_phone).findViewById(R.id.phoneNum);
        View layoutCode = findViewById(R.id.layout_code);
        mEditCode = (EditText) layoutCode.findViewById(R.id.edit_verify_code);
        mGetCodeBtn = (MessageButton) layoutCode.findViewById(R.id.txt_get_verify_code);
        mGetCodeBtn.setOnClickListener(this);
        mEditPwd = findViewById(R.id.edit_pwd);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    /**
     * Overridden together with getSmsType, getUrl and getPwdKey to reuse this form for another
     * request.
     */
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
        // The phone is stored under "phone" in shared preferences before the login screen opens,
        // and finish drops the form from the back stack.
        SharedPreferencesUtils.commitString("phone", mEditPhone.getText().toString());
        startActivity(new Intent(mContext, LoginAndCodeActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        // This one isFastClick check guards both buttons before any field is read.
        if (isFastClick()) {
            return;
        }
        String phone = mEditPhone.getText().toString();
        // Because this check runs before the switch, an empty phone stops both the code request
        // and the commit.
        if (TextUtils.isEmpty(phone)) {
            makeToast(resToString(R.string.pls_input_phone_notice), Toast.LENGTH_SHORT);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        switch (v.getId()) {
            case R.id.txt_get_verify_code:
                // While the button is selected a tap returns here, so no second SMS request is
                // sent.
                if (mGetCodeBtn.isSelected()) {
                    return;
                }
                map.put("type", getSmsType());
                postForm("https://app.example:8443/Customer/SendSMS", map, new Runnable() {
                    @Override
                    public void run() {
                        mGetCodeBtn.start();
                    }
                });
                break;
            case R.id.btn_commit:
                // The code is checked before the password, so with both empty only the code toast
                // shows.
                if (TextUtils.isEmpty(mEditCode.getText().toString())) {
                    makeToast(resToString(R.string.pls_input_message_code), Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtils.isEmpty(mEditPwd.getText().toString())) {
                    makeToast(resToString(R.string.pls_input_ps_notice), Toast.LENGTH_SHORT);
                    return;
                }
                // The map already holds "phone"; the code goes as "validateCode" and the password
                // goes under the subclass's key, which is "loginPwd" here.
                map.put("validateCode", mEditCode.getText().toString());
                map.put(getPwdKey(), mEditPwd.getText().toString());
                postForm(getUrl(), map, new Runnable() {
                    @Override
                    public void run() {
                        onDone();
                    }
                });
                break;
        }
    }
}

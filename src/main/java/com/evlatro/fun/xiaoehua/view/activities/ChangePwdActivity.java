package com.evlatro.fun.xiaoehua.view.activities;

import com.evlatro.fun.xiaoehua.R;

/**
 * Forgotten password: the registration form, posting a new password, then back to the login.
 */
public class ChangePwdActivity extends RegisterActivity {

    @Override
    protected int getTitleRes() {
        return R.string.change_pwd_title;
    }

    @Override
    protected String getSmsType() {
        return "2";
    }

    @Override
    protected String getUrl() {
        return "https://app.example:8443/Customer/ChangePwd";
    }

    @Override
    protected String getPwdKey() {
        return "newPwd";
    }

    @Override
    protected void onDone() {
        finish();
    }
}

/*
 * Signs a user in with a phone number and an SMS code only, and links to password login,
 * registration and the service agreement. The get-code button posts the phone number and starts
 * the MessageButton countdown on a 200 reply. The login button asks for location permission; once
 * granted, it checks both fields and posts the login form. A 200 login reply stores the phone,
 * token and profile fields in shared preferences, then replaces this screen with HomeActivity.
 * Switching to password login writes the typed phone into the "phone" preference, which
 * LoginAndCodeActivity reads to prefill its field.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.custom.MessageButton;
import com.evlatro.fun.xiaoehua.utils.PermissionUtils;
import com.evlatro.fun.xiaoehua.utils.PhoneUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.ToolUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.MyStringCallback;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that a grant for READ_ADDRESS_CODE arriving
 * through onPermissionsGranted continues into login().
 */
public class LoginMessageActivity extends MainActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Send-code button. onClick ignores it while it reports selected, and getCode starts it after
     * a 200 reply.
     */
    private MessageButton mTxtMessage;
    private EditText mEditPhone;
    private EditText mEditMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_login_message);
        hideTitle(true);
        fullScreen(this, true);
        initView();
    }

    /**
     * Prefills the phone field from the "phone" preference, or from R.string.empty if none is
     * stored. Registers this activity as the listener for the register, password-login, code,
     * login and agreement views.
     */
    private void initView() {
        // 状态栏高度
        findViewById(R.id.view_state_bar).getLayoutParams().height = getStatusBarHeight();

        ((TextView) findViewById(R.id.register)).setOnClickListener(this);
        ((TextView) findViewById(R.id.passwordLogin)).setOnClickListener(this);
        View layoutPhone = findViewById(R.id.layout_phone);
        mEditPhone = (EditText) layoutPhone.findViewById(R.id.phoneNum);
        mEditPhone.setText(SharedPreferencesUtils.getString("phone", getString(R.string.empty)));

        View layoutMessage = findViewById(R.id.layout_code);
        mEditMessage = (EditText) layoutMessage.findViewById(R.id.edit_verify_code);
        mTxtMessage = (MessageButton) layoutMessage.findViewById(R.id.txt_get_verify_code);
        mTxtMessage.setOnClickListener(this);

        Button button = (Button) findViewById(R.id.btn_login);
        button.setOnClickListener(this);
        ((TextView) findViewById(R.id.register_agreement)).setOnClickListener(this);
    }

    /**
     * isFastClick is checked once before the switch, so every branch is throttled, including the
     * code button.
     */
    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        switch (v.getId()) {
            // Starts with the location permission request. The input is checked in login(), which
            // only the granted path reaches. The denied path shows a toast and posts nothing.
            case R.id.btn_login:
                // 登录
                // 权限
                PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        new PermissionUtils.PermissionListener() {
                            @Override
                            public void handleWithPermission() {
                                // The location lookup starts before login(). getLoginMap then
                                // reads whatever coordinates are stored, or its fallback values
                                // when none are.
                                ToolUtils.getInstance().getLocation(mContext);
                                login();
                            }
                        }, new PermissionUtils.NoPermissionListener() {
                            @Override
                            public void handleWithNoPermission() {
                                makeToast("需要地理位置权限", Toast.LENGTH_SHORT);
                            }
                        }, "需要地理位置权限", PermissionUtils.READ_ADDRESS_CODE);
                break;
            // An empty field leaves the stored number unchanged. A non-empty one overwrites it
            // before LoginAndCodeActivity opens.
            case R.id.passwordLogin:
                // 账号密码登录
                if (!TextUtils.isEmpty(mEditPhone.getText().toString())) {
                    // 将电话号码传递过去
                    SharedPreferencesUtils.commitString("phone", mEditPhone.getText().toString());
                }
                // LoginAndCodeActivity reads the "phone" preference in its initView, so the
                // committed number shows up there.
                startActivity(new Intent(mContext, LoginAndCodeActivity.class));
                // Finishing means that leaving password login does not return to this screen.
                finish();
                break;
            case R.id.register:
                // 注册
                startActivity(new Intent(mContext, RegisterActivity.class));
                finish();
                break;
            case R.id.register_agreement:
                // 服务协议
                Intent intent = new Intent(mContext, WebActivity.class);
                String url = "https://app.example:8443/Html/index.html";
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.txt_get_verify_code:
                // 获取验证码
                if (mTxtMessage.isSelected()) {
                    return;
                }
                // Only an empty number is rejected; its format is not checked here.
                if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
                    makeToast(resToString(R.string.pls_input_phone_notice), Toast.LENGTH_SHORT);
                    return;
                }
                // This getMap builds the SMS body (phone plus the fixed type). The login body
                // comes from getLoginMap.
                getCode("https://app.example:8443/Customer/SendSMS", getMap());
                break;
            default:
                break;
        }
    }

    /**
     * Requires both the phone and the code to be non-empty. Each empty field shows its own notice
     * toast, and nothing is sent.
     */
    private void login() {
        // 判断输入内容是否合法
        if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            makeToast(resToString(R.string.pls_input_phone_notice), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(mEditMessage.getText().toString())) {
            makeToast(resToString(R.string.pls_input_message_code), Toast.LENGTH_SHORT);
            return;
        }
        // Posts to the same login endpoint as LoginAndCodeActivity, with validateCode and no
        // loginPwd.
        String url = "https://app.example:8443/Customer/LoginCustomer";
        loginWithCode(url, getLoginMap());
    }

    @NonNull
    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mEditPhone.getText().toString());
        map.put("type", "3");
        return map;
    }

    @NonNull
    private Map<String, Object> getLoginMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNo", mEditPhone.getText().toString());
        map.put("validateCode", mEditMessage.getText().toString());
        map.put("deviceId", PhoneUtils.getDeviceId(mContext));
        map.put("modelName", PhoneUtils.getSystemModel());
        map.put("osType", "android");
        map.put("versionNo", 11);
        map.put("latitude", SharedPreferencesUtils.getString("latitude", "23.739"));
        map.put("longitude", SharedPreferencesUtils.getString("longitude", "117.531"));
        map.put("detailAddress", SharedPreferencesUtils.getString("detailAddress", ""));
        return map;
    }

    /**
     * The dialog is shown before the post and closed in both callbacks. The countdown starts only
     * on code 200, but the message is shown for any code.
     */
    private void getCode(String url, Map<String, Object> map) {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                int code = object.getInteger("code");
                if (code == 200) {
                    mTxtMessage.start();
                }
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LoadingDialog.closeLoadDialog();
            }
        });
    }

    /**
     * Handles the reply like LoginAndCodeActivity.getInfo. The message is always shown; on 200,
     * the fields from "data" are committed before HomeActivity starts and this screen finishes.
     */
    private void loginWithCode(String url, Map<String, Object> map) {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                int code = object.getInteger("code");
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                if (code == 200) {
                    JSONObject data = object.getJSONObject("data");
                    // The phone is read from the field when the reply arrives. It is stored under
                    // "phone", which both login screens use to prefill their field.
                    String account = mEditPhone.getText().toString();
                    SharedPreferencesUtils.commitString("phone", account);
                    SharedPreferencesUtils.commitString("Access_Token", data.getString("Access_Token"));
                    SharedPreferencesUtils.commitString("CustomerId", data.getString("customerId"));
                    SharedPreferencesUtils.commitString("name", data.getString("TrueName"));
                    SharedPreferencesUtils.commitString("idCardNo", data.getString("IdCard"));
                    // 跳转
                    Intent intent = new Intent(LoginMessageActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // 友盟统计登录
                    MobclickAgent.onProfileSignIn(account);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LoadingDialog.closeLoadDialog();
            }
        });
    }

    /**
     * Other request codes do nothing. For READ_ADDRESS_CODE, it starts a location lookup and then
     * calls login(), as the listener in onClick does.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PermissionUtils.READ_ADDRESS_CODE) {
            // 权限获取成功
            ToolUtils.getInstance().getLocation(mContext);
            login();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

/*
 * Signs a user in with a phone number and either a password or an SMS code. Two tabs switch which
 * input panel is visible. The visibility of mLayoutPwd and mLayoutCode is the state that login()
 * and getMap() share: it decides which credential is checked and which is sent. Pressing login
 * first asks for location permission. When permission is granted, a location lookup starts and
 * login() checks the input and posts the form. A 200 reply stores the returned token and profile
 * fields in shared preferences, opens HomeActivity and finishes this screen. The code button posts
 * the phone number and starts the MessageButton countdown on a 200 reply.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.custom.MessageButton;
import com.evlatro.fun.xiaoehua.custom.XEditText;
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
 * Implements EasyPermissions.PermissionCallbacks so that a grant for READ_ADDRESS_CODE coming
 * through onPermissionsGranted resumes the same location-then-login step as the listener passed in
 * onClick.
 */
public class LoginAndCodeActivity extends MainActivity implements EasyPermissions.PermissionCallbacks {
    private EditText mEditPhone;
    private XEditText mEditPwd;
    private EditText mEditCode;
    private MessageButton mGetCodeBtn;
    /**
     * Underlines under the two mode tabs. Each tab handler in onClick shows one of them and hides
     * the other.
     */
    private View mPwdLine;
    private View mCodeLine;
    /**
     * Input panels for the password and the code. login() and getMap() test each one for VISIBLE,
     * so the visible panel decides which credential is required and sent.
     */
    private View mLayoutPwd;
    private View mLayoutCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout is added before initView, because every findViewById there needs the
        // inflated views.
        addBodyView(R.layout.activity_login_and_register);
        hideTitle(true);
        fullScreen(this, true);
        initView();
    }

    /**
     * Looks up the views and registers this activity as the click listener for every tappable
     * item. It also prefills the phone field from the "phone" preference, which
     * LoginMessageActivity and a successful login both write.
     */
    private void initView() {
        // 状态栏高度
        findViewById(R.id.view_state_bar).getLayoutParams().height = getStatusBarHeight();

        ((TextView) findViewById(R.id.register)).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_forget_pwd)).setOnClickListener(this);
        LinearLayout pwdLayout = (LinearLayout) findViewById(R.id.pwd_layout);
        LinearLayout codeLayout = (LinearLayout) findViewById(R.id.code_layout);
        pwdLayout.setOnClickListener(this);
        codeLayout.setOnClickListener(this);
        mPwdLine = findViewById(R.id.pwd_line);
        mCodeLine = findViewById(R.id.code_line);

        View layoutPhone = findViewById(R.id.layout_phone);
        mLayoutPwd = findViewById(R.id.layout_pwd);
        mLayoutCode = findViewById(R.id.layout_code);
        mEditPhone = (EditText) layoutPhone.findViewById(R.id.phoneNum);
        mEditPhone.setText(SharedPreferencesUtils.getString("phone", getString(R.string.empty)));
        mEditPwd = (XEditText) mLayoutPwd.findViewById(R.id.password);
        // Tapping the right-hand drawable switches between masked and visible password, and swaps
        // the icon to match the new state.
        mEditPwd.setDrawableRightListener(new XEditText.DrawableRightListener() {
            @Override
            public void onDrawableRightClick(View view) {
                // Compares the whole input type, so visible mode is detected only when the type is
                // exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, which is what the else branch
                // sets. Any other type, including the masked combination set here, falls to the
                // else branch and becomes visible.
                if (mEditPwd.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // 隐藏密码
                    mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mEditPwd.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.edit_pwd,
                            0, R.mipmap.login_no_show_ps, 0);
                } else {
                    mEditPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mEditPwd.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.edit_pwd,
                            0, R.mipmap.login_show_ps, 0);
                }
            }
        });
        mEditCode = (EditText) mLayoutCode.findViewById(R.id.edit_verify_code);
        // onClick ignores taps while this button reports selected, and getCode starts it only
        // after a 200 reply.
        mGetCodeBtn = (MessageButton) mLayoutCode.findViewById(R.id.txt_get_verify_code);
        mGetCodeBtn.setOnClickListener(this);

        Button button = (Button) findViewById(R.id.btn_login);
        button.setOnClickListener(this);
        ((TextView) findViewById(R.id.register_agreement)).setOnClickListener(this);
    }

    /**
     * Dispatches every click by view id. The login, register, agreement, forgot-password and
     * get-code taps return early when isFastClick is true. The two tab switches are not throttled.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Input is not checked here. Location permission is requested first, and only the
            // granted path reaches login(). The no-permission listener just shows a toast, so that
            // path makes no request.
            case R.id.btn_login:
                // 登录
                if (isFastClick()) {
                    return;
                }
                // 获取权限：读取地理位置
                PermissionUtils.requestPermission(this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        new PermissionUtils.PermissionListener() {
                            @Override
                            public void handleWithPermission() {
                                // login() reads the coordinates from preferences right after this
                                // call. When none are stored, getMap's fallback values are sent.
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
            // The tab handlers only change visibility. Text already typed in the hidden panel is
            // kept, but it is neither checked nor sent while that panel is hidden.
            case R.id.code_layout:
                // 验证码登录
                mPwdLine.setVisibility(View.GONE);
                mCodeLine.setVisibility(View.VISIBLE);
                mLayoutPwd.setVisibility(View.GONE);
                mLayoutCode.setVisibility(View.VISIBLE);
                break;
            case R.id.pwd_layout:
                // 密码登录
                mPwdLine.setVisibility(View.VISIBLE);
                mCodeLine.setVisibility(View.GONE);
                mLayoutPwd.setVisibility(View.VISIBLE);
                mLayoutCode.setVisibility(View.GONE);
                break;
            case R.id.register:
                // 注册
                if (isFastClick()) {
                    return;
                }
                startActivity(new Intent(mContext, RegisterActivity.class));
                // Finishing here means backing out of registration does not return to this screen.
                // The agreement and forgot-password screens open without finishing it.
                finish();
                break;
            case R.id.register_agreement:
                // 服务协议
                if (isFastClick()) {
                    return;
                }
                Intent intent = new Intent(mContext, WebActivity.class);
                String url = "https://app.example:8443/Html/index.html";
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.txt_forget_pwd:
                // 修改密码
                if (isFastClick()) {
                    return;
                }
                startActivity(new Intent(mContext, ChangePwdActivity.class));
                break;
            case R.id.txt_get_verify_code:
                // 获取验证码
                if (isFastClick()) {
                    return;
                }
                // Taps while the button is selected send nothing.
                if (mGetCodeBtn.isSelected()) {
                    return;
                }
                // Only an empty field is rejected; any non-empty text is posted as the phone
                // number.
                if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
                    makeToast(resToString(R.string.pls_input_phone_notice), Toast.LENGTH_SHORT);
                    return;
                }
                // The SMS body sends the number under "phone", while the login body uses
                // "phoneNo".
                getCode("https://app.example:8443/Customer/SendSMS", getCodeMap());
                break;
            default:
                break;
        }
    }

    @NonNull
    private Map<String, Object> getCodeMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", mEditPhone.getText().toString());
        map.put("type", "3");
        return map;
    }

    /**
     * 登录
     */
    private void login() {
        // 判断输入内容是否合法
        if (TextUtils.isEmpty(mEditPhone.getText().toString())) {
            makeToast(resToString(R.string.pls_input_phone_notice), Toast.LENGTH_SHORT);
            return;
        }
        // Each credential is required only while its panel is visible. For example, in code mode
        // an empty password passes, but an empty code stops here with a toast.
        if (mLayoutPwd.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEditPwd.getText().toString())) {
            makeToast(resToString(R.string.pls_input_ps_notice), Toast.LENGTH_SHORT);
            return;
        }
        if (mLayoutCode.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEditCode.getText().toString())) {
            makeToast(resToString(R.string.pls_input_message_code), Toast.LENGTH_SHORT);
            return;
        }
        // Both modes post to the same endpoint. Only the credential key that getMap adds differs.
        String url = "https://app.example:8443/Customer/LoginCustomer";
        getInfo(url, getMap());
    }

    @NonNull
    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNo", mEditPhone.getText().toString());
        if (mLayoutPwd.getVisibility() == View.VISIBLE) {
            map.put("loginPwd", mEditPwd.getText().toString());
        }
        if (mLayoutCode.getVisibility() == View.VISIBLE) {
            map.put("validateCode", mEditCode.getText().toString());
        }
        map.put("deviceId", PhoneUtils.getDeviceId(mContext));
        map.put("modelName", PhoneUtils.getSystemModel());
        map.put("osType", "android");
        // versionNo is put as an Integer, while every other value here is a String.
        map.put("versionNo", 11);
        map.put("latitude", SharedPreferencesUtils.getString("latitude", "23.739"));
        map.put("longitude", SharedPreferencesUtils.getString("longitude", "117.531"));
        map.put("detailAddress", SharedPreferencesUtils.getString("detailAddress", ""));
        return map;
    }

    /**
     * Shows the loading dialog, then posts the form. Both callbacks close the dialog, so it is
     * dismissed whether the request succeeds or fails.
     */
    private void getInfo(String url, Map<String, Object> map) {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                // Expects a JSON object with an integer "code" and a "message". The message is
                // shown for every code, not only for 200.
                JSONObject object = JSON.parseObject(result);
                int code = object.getInteger("code");
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                // On 200, the "data" object supplies the token, customer id, name and id-card
                // number. All of them are committed to preferences before HomeActivity is started.
                if (code == 200) {
                    JSONObject data = object.getJSONObject("data");
                    SharedPreferencesUtils.commitString("Access_Token", data.getString("Access_Token"));
                    SharedPreferencesUtils.commitString("CustomerId", data.getString("customerId"));
                    SharedPreferencesUtils.commitString("name", data.getString("TrueName"));
                    SharedPreferencesUtils.commitString("idCardNo", data.getString("IdCard"));
                    // The phone is read from the field when the reply arrives, so an edit made
                    // while the request is pending is what gets stored and reported.
                    String account = mEditPhone.getText().toString();
                    SharedPreferencesUtils.commitString("phone", account);
                    Intent intent = new Intent(LoginAndCodeActivity.this.mContext, HomeActivity.class);
                    startActivity(intent);
                    // 友盟统计登录
                    MobclickAgent.onProfileSignIn(account);
                    // Finishing after the launch removes the login screen from the back stack.
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only closes the dialog; any other handling is left to the super call.
                LoadingDialog.closeLoadDialog();
            }
        });
    }

    /**
     * 获取验证码的请求
     */
    private void getCode(String url, Map<String, Object> map) {
        // Shows the loading dialog, then posts the SMS request. Both callbacks close the dialog.
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                int code = object.getInteger("code");
                if (code == 200) {
                    // The countdown starts only on code 200, so a rejected request leaves the
                    // button free for another try. The message is shown in either case.
                    mGetCodeBtn.start();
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
     * Other request codes are ignored. For READ_ADDRESS_CODE, a location lookup starts and then
     * login() runs, the same as the granted listener in onClick.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PermissionUtils.READ_ADDRESS_CODE) {
            ToolUtils.getInstance().getLocation(mContext);
            login();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

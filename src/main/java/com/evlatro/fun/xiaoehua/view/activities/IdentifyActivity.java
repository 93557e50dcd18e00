/*
 * Runs an identity check through AuthBuilder and then submits what it returned to the server.
 * Tapping any of the three images starts the check. A passing result fills the card fields, shows
 * the name, number and card date, loads the three photos and stores the name and number in
 * preferences. The commit button posts those fields with the stored phone number; on code 200 the
 * user is marked verified and the screen closes. Fields no passing check has set go into the
 * request map as null.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.authreal.api.AuthBuilder;
import com.authreal.api.OnResultListener;
import com.bumptech.glide.Glide;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.application.FunApp;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.config.Constants;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.MyStringCallback;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IdentifyActivity extends MainActivity {

    private ImageView mImgFront, mImgBack, mImgFace;
    private TextView mTxtName, mTxtIdNum, mTxtTime;
    /**
     * Set only by a passing check in faceAuth and null until then; getMap reads them when the
     * commit button is tapped.
     */
    private String mAddress, mCardFront, mCardBack, mLivingPhoto, mName, mCardNo,mSex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_identify);
        setTitle(resToString(R.string.identify_title));
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_commit:
                // Drops taps that isFastClick reports, so quick repeats do not fire a second
                // request.
                if (isFastClick()){
                    return;
                }
                commitIdInfo("https://api.example:8443/Customer/IdentityAuth",getMap());
                break;
            case R.id.img_back:
            // All three images start the same check, which fills every image at once.
            case R.id.img_face:
            case R.id.img_front:
                if (isFastClick()){
                    return;
                }
                faceAuth();
                break;
        }
    }

    /**
     * 提交身份信息结果
     * @param url:url
     * @param map：请求参数
     */
    private void commitIdInfo(String url, Map<String, Object> map) {
        // Closed again in both onSuccess and onError, so either outcome clears the dialog.
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject json = JSON.parseObject(result);
                // The server message is shown whatever the code; only 200 marks the user verified,
                // tells the cash tab to reload and closes the screen.
                int code = json.getInteger("code");
                String message = json.getString("message");
                makeToast(message,Toast.LENGTH_SHORT);
                if(code == 200){
                    SharedPreferencesUtils.commitBoolean("IsIdentityVerify", true);
                    FunApp.setCertifyChange(true);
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
     * 身份信息提交参数
     * @return 参数集
     */
    private Map<String,Object> getMap() {
        Map<String,Object> map = new HashMap<>();
        // The phone comes from preferences with "10000" as fallback; the other values are whatever
        // the last passing check stored.
        map.put("phone",SharedPreferencesUtils.getString("phone","10000"));
        map.put("cardFront",mCardFront);
        map.put("cardBack",mCardBack);
        map.put("livingPhoto",mLivingPhoto);
        map.put("address",mAddress);
        map.put("name",mName);
        map.put("cardNo",mCardNo);
        map.put("sex",mSex);
        return map;
    }


    /**
     * 初始化view
     */
    private void initView() {
        mImgFront = findViewById(R.id.img_front);
        mImgBack = findViewById(R.id.img_back);
        mImgFace = findViewById(R.id.img_face);
        mImgFront.setOnClickListener(this);
        mImgBack.setOnClickListener(this);
        mImgFace.setOnClickListener(this);
        mTxtName = findViewById(R.id.txt_name);
        mTxtIdNum = findViewById(R.id.txt_id_num);
        mTxtTime = findViewById(R.id.txt_id_card_time);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    /**
     * 开始人脸识别,自动识别身份信息
     */
    private void faceAuth(){
        // Appending the current time in milliseconds gives each call its own order ID, unless two
        // calls fall in the same millisecond.
        String orderId = "demo_" + new Date().getTime();
        AuthBuilder builder = new AuthBuilder(orderId, "YOUR_AUTH_KEY", Constants.urlNotify,
                new OnResultListener() {
                    @Override
                    public void onResult(String result) {
                        JSONObject json = JSON.parseObject(result);
                        // fastjson returns null for an empty result string, which is treated as a
                        // failed check.
                        if (json == null) {
                            makeToast("认证失败",Toast.LENGTH_SHORT);
                            return;
                        }
                        String ret_code = json.getString("ret_code");
                        // Three checks must pass in turn: ret_code "000000", result_auth "T" and
                        // classify "2". Any other outcome shows a failure toast; when ret_code
                        // fails, ret_msg is shown instead if present.
                        if (!TextUtils.isEmpty(ret_code) && ret_code.equals("000000")) {
                            String result_auth = json.getString("result_auth");
                            if (!TextUtils.isEmpty(result_auth) && "T".equals(result_auth)) {
                                String classify = json.getString("classify");
                                if (!"2".equals(classify)) {
                                    makeToast("认证失败",Toast.LENGTH_SHORT);
                                    return;
                                }
                                mName = json.getString("id_name");
                                mCardNo = json.getString("id_no");
                                mSex = json.getString("flag_sex");
                                mCardFront = json.getString("url_frontcard");
                                mCardBack = json.getString("url_backcard");
                                mLivingPhoto = json.getString("url_photoliving");
                                mAddress = json.getString("addr_card");
                                mTxtName.setText(mName);
                                mTxtIdNum.setText(mCardNo);
                                // The date field shows start_card from the result, which is not
                                // kept in a field or sent on commit.
                                mTxtTime.setText(json.getString("start_card"));
                                Glide.with(IdentifyActivity.this).load(mCardFront).into(mImgFront);
                                Glide.with(IdentifyActivity.this).load(mCardBack).into(mImgBack);
                                Glide.with(IdentifyActivity.this).load(mLivingPhoto).into(mImgFace);
                                //身份证号码和姓名保存到本地
                                SharedPreferencesUtils.commitString("idCardNo", mCardNo);
                                SharedPreferencesUtils.commitString("name", mName);
                                // risk_tag may be absent, in which case living_attack is set to
                                // null.
                                JSONObject riskTag = json.getJSONObject("risk_tag");
                                living_attack = riskTag == null ? null : riskTag.getString("living_attack");

                            } else {
                                makeToast("认证失败", Toast.LENGTH_SHORT);
                            }
                        } else {
                            String ret_msg = json.getString("ret_msg");
                            if (!TextUtils.isEmpty(ret_msg)) {
                                makeToast(ret_msg, Toast.LENGTH_SHORT);
                            } else {
                                makeToast("认证失败", Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
        // Starts the check; its result arrives later in onResult above.
        builder.faceAuth(mContext);
    }

    /**
     * Holds living_attack from the last passing check's risk_tag, or null when that object was
     * absent; getMap does not send it.
     */
    String living_attack;

}

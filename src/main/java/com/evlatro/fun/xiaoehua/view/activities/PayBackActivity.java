/*
 * Runs the loan repayment screen: the user picks WeChat, Alipay or a bank card, and the activity
 * posts a repay request, then completes payment through the chosen channel. On create it builds
 * the two presenters and the WeChat API, reads the borrow number and amount from the intent, wires
 * the views, and loads the saved bank cards through the bank card presenter. Bank card payment
 * takes two requests: an SMS code is requested first, and entering that code in the password field
 * sends the repay request. WeChat results arrive by broadcast and Alipay results through a
 * main-thread handler; either success shows the success layout and broadcasts a repay action. From
 * that layout the take-cash presenter fetches limits and opens the borrow confirmation screen.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.model.data.BankCardBean;
import com.evlatro.fun.xiaoehua.model.data.TakeCashBean;
import com.evlatro.fun.xiaoehua.presenters.BankCardPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.TakeCashPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBankCardPresenter;
import com.evlatro.fun.xiaoehua.presenters.interfaces.ITakeCashPresenter;
import com.evlatro.fun.xiaoehua.utils.BankUtils;
import com.evlatro.fun.xiaoehua.utils.LogUtils;
import com.evlatro.fun.xiaoehua.utils.PermissionUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.ToolUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;
import com.evlatro.fun.xiaoehua.utils.Xutils.MyStringCallback;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.utils.aliPayUtils.PayResult;
import com.evlatro.fun.xiaoehua.view.interfaces.IBankCardView;
import com.evlatro.fun.xiaoehua.view.interfaces.ITakeCashView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lsp.com.lib.PasswordInputEdt;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @desc 还款界面
 * @fileName PayBackActivity.java
 */
public class PayBackActivity extends MainActivity implements IBankCardView, ITakeCashView, EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the bank card picker; onActivityResult accepts a result only when it
     * matches.
     */
    private static final int REQUESTCODE = 8;
    /**
     * Tags the Alipay result message so mHandler ignores messages with any other what value.
     */
    private static final int SDK_PAY_FLAG = 1001;
    private String weChatCodeUrl;
    private String aliCodeUrl;
    /**
     * Sent as smsCode with bank card payments; it is replaced by whatever the user types into the
     * password field before the repay request is sent.
     */
    private String mCode = "123456";
    private String mBorrowNo;
    /**
     * Set by onClick to 1 for WeChat, 2 for Alipay or 4 for bank card; getMap's extra fields and
     * the branch taken after a successful repay request both depend on it.
     */
    private int mPayType;
    /**
     * Filled from the first saved card or from the picker result; while it is empty, bank card
     * payment stops at a toast.
     */
    private String mBankCardNo;
    private ImageView mImgWechatPay;
    private ImageView mImgAliPay;
    private ImageView mImgBankPay;
    private TextView mTxtBankCard;
    private RelativeLayout mMessageLayout;
    private String mBorrowAmount;
    private RelativeLayout mCodePayLayout;
    private TextView mCodePayTitle;
    private ImageView mImgCode;
    private TextView mTxtCodeName;
    private IBankCardPresenter mBankCardPresenter;
    private RelativeLayout mPaySuccessLayout;
    private ITakeCashPresenter mTakeCashPresenter;
    /**
     * Read from preferences with default "1": "2" hides the option, and "0" makes the pay button
     * show a QR code instead of sending a request.
     */
    private String mIsShowWechatCode;
    private String mIsShowAliCode;

    /**
     * Registered in initWechatBroadcast and unregistered in onDestroy, so both must stay paired.
     */
    private BroadcastReceiver afterPayReceiver;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_pay_back);
        setTitle(resToString(R.string.pay_back_title));
        mBankCardPresenter = new BankCardPresenterImpl(this);
        mTakeCashPresenter = new TakeCashPresenterImpl(this);
        // The API is created and registered here, before any payWeChat call can reach api.sendReq.
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Order matters: initView writes mBorrowAmount into a label, so the intent is read first,
        // and the views must exist before initData's card result writes to mTxtBankCard.
        initIntent();
        initView();
        initData();
        initWechatBroadcast();
    }

    /**
     * 初始化Intent
     */
    private void initIntent() {
        Intent intent = getIntent();
        mBorrowNo = intent.getStringExtra("borrowNo");
        mBorrowAmount = intent.getStringExtra("borrow_amount");
    }

    @Override
    public void initView() {
        // With no stored values, both defaults are "1", so WeChat and Alipay are shown and pay
        // through the repay request.
        mIsShowWechatCode = SharedPreferencesUtils.getString("IsShowWeiXin", "1");
        mIsShowAliCode = SharedPreferencesUtils.getString("IsShowZhiFuBao", "1");
        weChatCodeUrl = SharedPreferencesUtils.getString("wechat_pay_url", "");
        aliCodeUrl = SharedPreferencesUtils.getString("ali_pay_url", "");

        Button btnPay = findViewById(R.id.btn_pay);
        btnPay.setOnClickListener(this);
        TextView txtWaitPay = findViewById(R.id.txt_wait_pay);
        txtWaitPay.setText(mBorrowAmount);
        RelativeLayout layoutOtherCard = findViewById(R.id.layout_other_card);
        layoutOtherCard.setOnClickListener(this);
        RelativeLayout layoutBankPay = findViewById(R.id.layout_bank_pay);
        layoutBankPay.setOnClickListener(this);
        mImgBankPay = findViewById(R.id.img_bank_pay);
        // Bank card starts selected, matching mPayType 4, so the highlighted image and the type
        // sent to the server agree.
        mImgBankPay.setSelected(true);
        mPayType = 4;
        RelativeLayout layoutAliPay = findViewById(R.id.layout_ali_pay);
        if (mIsShowAliCode.equals("2")) {
            layoutAliPay.setVisibility(View.GONE);
        }else{
            layoutAliPay.setVisibility(View.VISIBLE);
        }

        layoutAliPay.setOnClickListener(this);
        mImgAliPay = findViewById(R.id.img_ali_pay);
        RelativeLayout layoutWechatPay = findViewById(R.id.layout_wechat_pay);
        if (mIsShowWechatCode.equals("2")) {
            layoutWechatPay.setVisibility(View.GONE);
        }else{
            layoutWechatPay.setVisibility(View.VISIBLE);
        }
        layoutWechatPay.setOnClickListener(this);
        mImgWechatPay = findViewById(R.id.img_wechat_pay);
        mTxtBankCard = findViewById(R.id.txt_bank_card);

        mMessageLayout = findViewById(R.id.message_layout);
        mMessageLayout.setOnClickListener(this);

        PasswordInputEdt passwordInputEdt = findViewById(R.id.password);
        // Fires once a full code has been entered; this is the second step of bank payment, and
        // because mPayType is 4, getMap includes cardNo and this smsCode.
        passwordInputEdt.setOnInputOverListener(new PasswordInputEdt.onInputOverListener() {
            @Override
            public void onInputOver(String code) {
                PayBackActivity.this.mCode = code;
                getInfo("https://api.repay.example:8443/Borrow/Repay", PayBackActivity.this.getMap());
            }
        });

        mCodePayLayout = findViewById(R.id.other_pay_layout);
        mCodePayLayout.setOnClickListener(this);
        mCodePayTitle = findViewById(R.id.txt_pay_way_title);
        mImgCode = findViewById(R.id.img_code);
        mTxtCodeName = findViewById(R.id.txt_code_master);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.btn_save_code).setOnClickListener(this);

        mPaySuccessLayout = findViewById(R.id.pay_success_layout);
        mPaySuccessLayout.setOnClickListener(this);
        findViewById(R.id.pay_success_close).setOnClickListener(this);
        findViewById(R.id.btn_borrow_again).setOnClickListener(this);
    }

    /**
     * 加载数据
     */
    private void initData() {
        // The card list comes back through handleData(BankCardBean).
        mBankCardPresenter.getInfo(mContext, getBankMap());
    }

    @Override
    public void showLoading() {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
    }

    @Override
    public void closeLoading() {
        LoadingDialog.closeLoadDialog();
    }

    @Override
    public void onClick(View v) {
        // The three pay-type cases keep exactly one option image selected and set mPayType to
        // match it.
        switch (v.getId()) {
            case R.id.layout_bank_pay:
                mPayType = 4;
                mImgWechatPay.setSelected(false);
                mImgAliPay.setSelected(false);
                mImgBankPay.setSelected(true);
                break;
            case R.id.layout_ali_pay:
                mPayType = 2;
                mImgAliPay.setSelected(true);
                mImgWechatPay.setSelected(false);
                mImgBankPay.setSelected(false);
                break;
            case R.id.layout_wechat_pay:
                mPayType = 1;
                mImgWechatPay.setSelected(true);
                mImgAliPay.setSelected(false);
                mImgBankPay.setSelected(false);
                break;
            case R.id.layout_other_card:
                // isFastClick ignores repeated taps so the picker is not started twice.
                if (isFastClick()) {
                    return;
                }

                Intent intent = new Intent(mContext, MyBankCardActivity.class);
                intent.putExtra("from", "no_mine");
                // The chosen card comes back through onActivityResult with REQUESTCODE.
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.close:
                mCodePayLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_save_code:
                // Saving runs once the permissions are held; when they are granted through
                // EasyPermissions instead, onPermissionsGranted makes the same createCodeBitmap
                // call.
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionUtils.PermissionListener() {
                            @Override
                            public void handleWithPermission() {
                                createCodeBitmap();
                            }
                        }, resToString(R.string.need_read_phone_permission), PermissionUtils.READ_PHONE_CODE);
                break;
            case R.id.btn_pay:
                if (isFastClick()) {
                    return;
                }
                // With the flag "0", WeChat or Alipay shows the static QR code layout and sends no
                // request.
                if (mPayType == 1 && mIsShowWechatCode.equals("0")) {
                    initCodeLayout(1);
                    return;
                }
                if (mPayType == 2 && mIsShowAliCode.equals("0")) {
                    initCodeLayout(2);
                    return;
                }
                // Bank payment needs both the label text and a card number; if either is empty, a
                // toast is shown and nothing is sent.
                if (mPayType == 4) {
                    if (TextUtils.isEmpty(mTxtBankCard.getText()) || TextUtils.isEmpty(mBankCardNo)) {
                        makeToast(getString(R.string.confirm_borrowed_info_card), Toast.LENGTH_SHORT);
                    } else {
                        // The code sent by SMS is entered in the message layout, which then pays.
                        getCode("https://app.example:8443/Customer/SendSMS", getMessageMap());
                        return;
                    }
                } else {
                    // WeChat and Alipay with a flag other than "0" go straight to the repay
                    // request, whose success branch starts the SDK payment.
                    getInfo("https://api.repay.example:8443/Borrow/Repay", getMap());
                }

                break;
            case R.id.pay_success_close:
                mPaySuccessLayout.setVisibility(View.GONE);
                finish();
                break;
            case R.id.btn_borrow_again:
                if (isFastClick()) {
                    return;
                }
                // The limits come back through handleData(TakeCashBean), which opens the
                // confirmation screen and finishes this one.
                mTakeCashPresenter.getInfo(mContext, getTakeMap());
                break;
        }
    }

    /**
     * The only parameter is the customer id, falling back to "10000" when none is stored.
     */
    private Map<String, Object> getTakeMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        return map;
    }

    /**
     * 加载二维码
     *
     * @param type 1 微信 2 支付宝
     */
    private void initCodeLayout(int type) {
        // Both names are read from preferences each time the layout opens, so they reflect the
        // latest stored values.
        String wechatPayName = SharedPreferencesUtils.getString("wechat_pay_name", "");
        String aliPayName = SharedPreferencesUtils.getString("ali_pay_name", "");
        if (type == 1) {
            mCodePayTitle.setText(R.string.pay_back_wechat);
            Drawable drawable = getResources().getDrawable(R.mipmap.we_chat_pay_way);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
            // set to its own minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCodePayTitle.setCompoundDrawables(drawable, null, null, null);
            mTxtCodeName.setText(wechatPayName);
            // Glide loads asynchronously, so the image may still be empty when save is tapped;
            // createCodeBitmap handles that case with a toast.
            Glide.with(mContext).load(weChatCodeUrl).into(mImgCode);
        }

        if (type == 2) {
            mCodePayTitle.setText(R.string.pay_back_ali);
            Drawable drawable = getResources().getDrawable(R.mipmap.ali_pay_way);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCodePayTitle.setCompoundDrawables(drawable, null, null, null);
            Glide.with(mContext).load(aliCodeUrl).into(mImgCode);
            mTxtCodeName.setText(aliPayName);
        }

        // The layout stays visible until the close button or back closes it.
        mCodePayLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 获取权限成功后的回调
        if (requestCode == PermissionUtils.READ_PHONE_CODE) {
            // Covers the grant that arrives through the EasyPermissions callback rather than
            // through the PermissionUtils listener.
            createCodeBitmap();
        }
    }

    /**
     * 保存图片
     */
    private void createCodeBitmap() {
        // A null drawable means no QR code image has been loaded into mImgCode yet.
        Drawable bitmapDrawable = mImgCode.getDrawable();

        if (bitmapDrawable == null) {
            makeToast("加载二维码失败", Toast.LENGTH_SHORT);
        } else {
            Message message = new Message();
            // The bitmap is handed to the handler as the message object, and the handler writes it
            // to the gallery.
            message.obj = ((BitmapDrawable) bitmapDrawable).getBitmap();
            handler.sendMessage(message);
        }
    }

    /**
     * 保存二维码到相册
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only createCodeBitmap posts to this handler, so the message object is always the QR
            // code bitmap.
            Bitmap bitmap = (Bitmap) msg.obj;
            UIHelper.saveImageToGallery(mContext, bitmap);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result with result code 2 updates the card; any other result keeps the
        // card already shown.
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            // mBankCardNo is set before setBankText because the label text includes it.
            mBankCardNo = data.getStringExtra("BankCardNo");
            setBankText(data.getStringExtra("BankCode"));
        }
    }

    /**
     * 获取参数
     *
     * @return map
     */
    private Map<String, Object> getBankMap() {
        // Sends only the customer id, with "10000" as the fallback when none is stored.
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        return map;
    }

    /**
     * 获取参数
     *
     * @return map
     */
    private Map<String, Object> getMessageMap() {
        Map<String, Object> map = new HashMap<>();
        // The SMS request uses the stored phone, falling back to "10000"; the type value is sent
        // unchanged.
        map.put("phone", SharedPreferencesUtils.getString("phone", "10000"));
        map.put("type", "6");
        return map;
    }

    /**
     * 获取参数
     *
     * @return map
     */
    private Map<String, Object> getMap() {
        // payType is always sent, and cardNo and smsCode are added only for type 4; for example,
        // Alipay sends only CustomerId, borrowNo and payType 2.
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("borrowNo", mBorrowNo);
        map.put("payType", mPayType);
        if (mPayType == 4) {
            map.put("cardNo", mBankCardNo);
            map.put("smsCode", mCode);
        }
        return map;
    }

    /**
     * 获取验证码
     *
     * @param httpUrl 接口
     * @param map     参数
     */
    private void getCode(String httpUrl, Map<String, Object> map) {
        // The loading dialog is closed in both callbacks. On success, the server message is
        // toasted and the code entry layout opens whatever code the server returned.
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(httpUrl, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                mMessageLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                LoadingDialog.closeLoadDialog();
            }
        });
    }

    /**
     * 发起还款，按支付方式调起微信、支付宝或直接显示成功
     *
     * @param httpUrl 接口
     * @param map     参数
     */
    private void getInfo(String httpUrl, Map<String, Object> map) {
        // The server message is toasted for every reply, but only code 200 continues. WeChat reads
        // data.Payid as an object of signing fields, Alipay reads it as an order string, and any
        // other type (bank card) counts as paid at once.
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(httpUrl, map, new MyStringCallback<String>(mContext) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                if (object.getInteger("code") == 200) {
                    JSONObject dataObj = object.getJSONObject("data");
                    if (mPayType == 1) {
                        payWeChat(dataObj.getJSONObject("Payid"));
                        return;
                    }
                    if (mPayType == 2) {
                        aliPay(dataObj.getString("Payid"));
                        return;
                    }
                    paySuccess();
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
     * 支付宝支付
     *
     * @param orderInfo 订单信息
     */
    private void aliPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread, and the result is
        // posted to mHandler so that UI changes happen on the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayBackActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                LogUtils.d("AliPay:" + payResult.getResult());
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    makeToast("支付成功", Toast.LENGTH_SHORT);
                    paySuccess();
                } else {
                    // "8000"代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        makeToast("支付结果确认中", Toast.LENGTH_SHORT);
                    } else {
                        // 其他值判断为支付失败
                        makeToast("支付失败", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    };

    /**
     * 初始化接收广播
     */
    private void initWechatBroadcast() {
        // A broadcast without the payResult extra reads as false and is treated as a failed
        // payment.
        afterPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isOK = intent.getBooleanExtra("payResult", false);
                if (isOK) {
                    paySuccess();
                } else {
                    makeToast("支付失败", Toast.LENGTH_SHORT);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.afterWechatPay");
        // Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older versions use the plain
        // registerReceiver overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(afterPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(afterPayReceiver, filter);
        }
    }

    /**
     * 微信支付
     *
     * @param payIdObj payInfo
     */
    public void payWeChat(JSONObject payIdObj) {
        // Each field is copied from the data.Payid object of the repay reply, using lowercase keys
        // such as appid and prepayid.
        PayReq request = new PayReq();
        request.appId = payIdObj.getString("appid");
        request.nonceStr = payIdObj.getString("noncestr");
        request.partnerId = payIdObj.getString("partnerid");
        request.prepayId = payIdObj.getString("prepayid");
        request.packageValue = payIdObj.getString("package");
        request.timeStamp = payIdObj.getString("timestamp");
        request.sign = payIdObj.getString("sign");

        LogUtils.d(request.appId);
        LogUtils.d(request.nonceStr);
        LogUtils.d(request.partnerId);
        LogUtils.d(request.prepayId);
        LogUtils.d(request.packageValue);
        LogUtils.d(request.timeStamp);
        LogUtils.d(request.sign);

        // The outcome does not return here; it arrives as the com.broadcast.afterWechatPay
        // broadcast handled in initWechatBroadcast.
        api.sendReq(request); //发起请求，调起微信前去支付

    }

    /**
     * 返回成功界面，并发送广播
     *
     */
    private void paySuccess() {
        // All three payment channels end here; the com.broadcast.afterPay action is sent before
        // the success layout is shown.
        Intent intent = new Intent();
        intent.setAction("com.broadcast.afterPay");
        sendBroadcast(intent);
        mPaySuccessLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay in this order: code entry, QR code, success. The screen
        // finishes only when none is visible, whereas the success close button also finishes it.
        if (mMessageLayout.getVisibility() == View.VISIBLE) {
            mMessageLayout.setVisibility(View.GONE);
        } else if(mCodePayLayout.getVisibility() == View.VISIBLE){
            mCodePayLayout.setVisibility(View.GONE);
        }else if(mPaySuccessLayout.getVisibility() == View.VISIBLE){
            mPaySuccessLayout.setVisibility(View.GONE);
        }else{
            finish();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    @Override
    public void handleData(BankCardBean bankCardBean) {
        // Only the first card is used; an empty list leaves mBankCardNo unset, so bank payment
        // stops at the toast until a card is picked.
        List<BankCardBean.DataBean> dataBeans = bankCardBean.getData();
        if (dataBeans.size() > 0) {
            BankCardBean.DataBean dataBean = dataBeans.get(0);
            mBankCardNo = dataBean.getCardNo();
            setBankText(dataBean.getBankCode());
        }

    }

    /**
     * 设置银行卡
     */
    @SuppressLint("SetTextI18n")
    private void setBankText(String bankCode) {
        // The label reads as bank name followed by the card number in brackets, so mBankCardNo
        // must be set before this runs, as both callers do.
        Drawable drawable = getResources().getDrawable(BankUtils.getBankIc(bankCode));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTxtBankCard.setCompoundDrawables(drawable, null, null, null);
        mTxtBankCard.setText(BankUtils.getBankName(bankCode) + "(" + mBankCardNo + ")");
    }

    @Override
    public void handleData(TakeCashBean takeCashBean) {
        // config.get(0) supplies the period, so the reply must contain at least one config entry.
        TakeCashBean.DataBean data = takeCashBean.getData();
        TakeCashBean.DataBean.UserInfoBean userInfo = data.getUserInfo();
        String maxMoney = ToolUtils.toDouble2f(userInfo.getBorrowLimit());
        List<TakeCashBean.DataBean.UserInfoBean.ConfigBean> config = userInfo.getConfig();
        String period = config.get(0).getLoanPeriod();
        String value = ToolUtils.toDouble2f(userInfo.getBorrowLimit());
        List<String> choiceLimit = data.getChoiceLimit();

        // Walks choiceLimit from the end and keeps the first entry not above the limit: with
        // ["500","1000","1500"] and a limit of 1200, 1500 is skipped and 1000 is chosen. If no
        // entry fits, value stays the formatted limit.
        for (int i = choiceLimit.size() - 1; i >= 0; i--) {
            String s = choiceLimit.get(i);
            if (Double.valueOf(value) >= Double.valueOf(s)) {
                value = s;
                break;
            }
        }
        // Passes the chosen amount, the period and the full limit to ConfirmBorrowActivity, then
        // finishes this screen.
        Intent intent = new Intent();
        intent.setClass(mContext, ConfirmBorrowActivity.class);
        intent.putExtra("Money", value);
        intent.putExtra("Period", period);
        intent.putExtra("maxMoney", maxMoney);
        startActivity(intent);
        finish();
    }

    @Override
    public void failNet() {
        // A network failure closes the screen rather than retrying.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in onCreate so it does not outlive the activity.
        unregisterReceiver(afterPayReceiver);
    }
}

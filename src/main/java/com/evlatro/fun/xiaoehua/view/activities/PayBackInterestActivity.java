/*
 * Drives a deferral payment screen for one borrow number. It loads the user's first bank card and
 * the first deferral product, lets the user pick bank card, Alipay or WeChat, and posts a defer
 * request to the server. Bank card payments first request an SMS code, and the code typed into the
 * password field then sends the defer request with card number and code. Wallet payments either
 * show a stored QR code or hand the server's order data to the matching SDK. mPayType is the
 * shared state that each request body, response branch and selection indicator reads.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evlatro.fun.xiaoehua.model.data.DeferGoodsBean;
import com.evlatro.fun.xiaoehua.presenters.BankCardPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBankCardPresenter;
import com.evlatro.fun.xiaoehua.utils.BankUtils;
import com.evlatro.fun.xiaoehua.utils.LogUtils;
import com.evlatro.fun.xiaoehua.utils.PermissionUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;
import com.evlatro.fun.xiaoehua.utils.Xutils.MyStringCallback;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.utils.aliPayUtils.PayResult;
import com.evlatro.fun.xiaoehua.view.interfaces.IBankCardView;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lsp.com.lib.PasswordInputEdt;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements IBankCardView so the presenter can hand card data to handleData, and the
 * EasyPermissions callbacks so a granted permission prompt can resume saving the QR image.
 */
public class PayBackInterestActivity extends MainActivity implements IBankCardView, EasyPermissions.PermissionCallbacks {


    /**
     * The what value for Alipay result messages posted to mHandler from the pay thread; mHandler
     * ignores any other what value.
     */
    private static final int SDK_PAY_FLAG = 1001;
    /**
     * Request code for MyBankCardActivity; onActivityResult reads the chosen card only when this
     * code comes back with result code 2.
     */
    private static final int REQUESTCODE = 0x8;

    /**
     * Selected channel as sent in payType: 4 bank card (the initial value set in initView), 2
     * Alipay, 1 WeChat. getMap adds card fields only for 4, and the defer response branches on it.
     */
    private int mPayType;
    /**
     * Flags read from preferences with default "1": "2" hides the channel row, "0" makes the pay
     * button show the QR overlay instead of calling the server, and other values use the SDK path.
     */
    private String mIsShowAliCode;
    private String mIsShowWechatCode;
    /**
     * Image URLs of the stored QR codes, loaded into mImgCode by initCodeLayout; empty when none
     * is stored.
     */
    private String weChatCodeUrl;
    private String aliCodeUrl;

    private IBankCardPresenter mPresenter;

    private TextView mTxtBankCard;
    private RelativeLayout mMessageLayout;
    private RelativeLayout mCodePayLayout;
    private TextView mCodePayTitle;
    private TextView mTxtCodeName;
    private ImageView mImgCode;

    private String mServiceFee;
    private String mRateFee;
    /**
     * Sent as smsCode for bank payments; replaced by whatever the password field reports once
     * input is complete.
     */
    private String mCode = "123456";
    private TextView mPriceTxt;
    private TextView mTxtWaitPay;
    private ImageView mImgBankPay;
    private ImageView mImgAliPay;
    private ImageView mImgWechatPay;

    /**
     * Receives the WeChat result broadcast; it is registered in onCreate and unregistered in
     * onDestroy, so the two calls must stay paired.
     */
    private BroadcastReceiver afterPayReceiver;
    private IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口
    /**
     * Borrow number from the launching intent, sent with both the goods query and the defer
     * request.
     */
    private String mBorrowNo;
    /**
     * Number of the chosen card, filled from the first card the presenter returns or from
     * MyBankCardActivity; bank payments refuse to start while it is empty.
     */
    private String mBankCardNo;
    /**
     * Id of the first deferral product; the goods row opens the product page only once this is
     * set.
     */
    private String mGoodsId;
    private ImageView mImgGoods;
    private TextView mTxtGoodsTitle;
    private TextView mTxtGoodsDetail;
    private TextView mTxtGoodsPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_pay_back_interest);

        setTitle(resToString(R.string.pay_back_interest_title));

        mPresenter = new BankCardPresenterImpl(this);
        api =  WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // initIntent must run before initData because getGoodsMap reads mBorrowNo, and initView
        // must run before initData so the callbacks find the views they fill.
        initIntent();
        initView();
        initData();
        initWechatBroadcast();
    }

    /**
     * Reads the launching extras; getStringExtra yields null for any extra that was not supplied.
     */
    private void initIntent() {
        Intent intent = getIntent();
        mBorrowNo = intent.getStringExtra("borrowNo");
        mServiceFee = intent.getStringExtra("service_fee");
        mRateFee = intent.getStringExtra("rate_fee");
    }

    @Override
    public void initView() {
        // Channel flags and QR URLs are read once here, so later preference changes take effect
        // only when the screen is created again.
        mIsShowWechatCode = SharedPreferencesUtils.getString("IsShowWeiXin", "1");
        mIsShowAliCode = SharedPreferencesUtils.getString("IsShowZhiFuBao", "1");
        weChatCodeUrl = SharedPreferencesUtils.getString("wechat_pay_url", "");
        aliCodeUrl = SharedPreferencesUtils.getString("ali_pay_url", "");
        findViewById(R.id.btn_pay).setOnClickListener(this);

        mPriceTxt = findViewById(R.id.txt_price);
        mTxtWaitPay = findViewById(R.id.txt_wait_pay);

        //选择银行卡
        findViewById(R.id.layout_other_card).setOnClickListener(this);

        //选择银行卡支付
        findViewById(R.id.layout_bank_pay).setOnClickListener(this);
        mImgBankPay = findViewById(R.id.img_bank_pay);
        mImgBankPay.setSelected(true);
        // Bank card is the initial channel, matching the selected indicator set just above.
        mPayType = 4;

        //选择支付宝支付
        RelativeLayout aliPayLayout = findViewById(R.id.layout_ali_pay);
        // Any value other than "2", including the default "1", keeps the row visible.
        if (mIsShowAliCode.equals("2")) {
            aliPayLayout.setVisibility(View.GONE);
        } else {
            aliPayLayout.setVisibility(View.VISIBLE);
        }
        aliPayLayout.setOnClickListener(this);
        mImgAliPay = findViewById(R.id.img_ali_pay);

        //选择微信支付
        RelativeLayout weChatPayLayout = findViewById(R.id.layout_wechat_pay);
        if (mIsShowWechatCode.equals("2")) {
            weChatPayLayout.setVisibility(View.GONE);
        } else {
            weChatPayLayout.setVisibility(View.VISIBLE);
        }
        weChatPayLayout.setOnClickListener(this);
        mImgWechatPay = findViewById(R.id.img_wechat_pay);
        mTxtBankCard = findViewById(R.id.txt_bank_card);

        mMessageLayout = findViewById(R.id.message_layout);
        mMessageLayout.setOnClickListener(this);

        PasswordInputEdt passwordInputEdt = findViewById(R.id.password);
        // In the bank flow this follows the SMS request that reveals mMessageLayout; the defer
        // request reuses getMap, so with mPayType 4 it carries cardNo and the code just entered.
        passwordInputEdt.setOnInputOverListener(new PasswordInputEdt.onInputOverListener() {
            @Override
            public void onInputOver(String code) {
                mCode = code;
                getInfo("https://api.example:8443/Borrow/Defer", getMap());
            }
        });

        mCodePayLayout = findViewById(R.id.other_pay_layout);
        mCodePayLayout.setOnClickListener(this);
        mCodePayTitle = findViewById(R.id.txt_pay_way_title);
        mImgCode = findViewById(R.id.img_code);
        mTxtCodeName = findViewById(R.id.txt_code_master);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.btn_save_code).setOnClickListener(this);

        View goodsLayout = findViewById(R.id.goods_layout);
        goodsLayout.setOnClickListener(this);
        mImgGoods = findViewById(R.id.img_goods);
        mTxtGoodsTitle = findViewById(R.id.txt_goods_title);
        mTxtGoodsDetail = findViewById(R.id.txt_goods_detail);
        mTxtGoodsPrice = findViewById(R.id.goods_price);

        LinearLayout payInterestLayout = findViewById(R.id.pay_interest_layout);
        // APP_MODE "1" shows the repayment summary and hides the goods row, "2" (the default) does
        // the opposite, and any other value leaves both as the layout declares them.
        String appMode = SharedPreferencesUtils.getString("APP_MODE", "2");
        switch (appMode) {
            case "1": //还钱模式
                payInterestLayout.setVisibility(View.VISIBLE);
                goodsLayout.setVisibility(View.GONE);
                break;
            case "2": //购买商品模式
                payInterestLayout.setVisibility(View.GONE);
                goodsLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initData() {
        // Card data comes back through handleData and goods data through the callback in
        // getGoodsInfo; the two requests are independent and may finish in either order.
        mPresenter.getInfo(mContext, getBankMap());  //获取银行卡信息

        //获取延期商品信息
        getGoodsInfo(getGoodsMap());
    }

    /**
     * Fetches deferral products and shows only the first. The loading dialog is closed again in
     * onSuccess, onFailed and onComplete, so it is dismissed whichever path runs.
     */
    private void getGoodsInfo(Map<String, Object> map) {
        LoadingDialog.getInstance(PayBackInterestActivity.this).showLoadDialog(getString(R.string.empty));
        RequestSever.post("https://api.example:8443/home/GetDeferCommodityList", map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed before the size check, so an empty list still dismisses it
                // and leaves the goods row and prices as the layout shows them.
                List<DeferGoodsBean.DataBean> data = DeferGoodsBean.JSONStrToJavaBeanObj(result).getData();
                LoadingDialog.closeLoadDialog();
                if (data.size() <= 0) {
                    return;
                }

                DeferGoodsBean.DataBean dataBean = data.get(0);
                mGoodsId = dataBean.getId();
                String icon = dataBean.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    Glide.with(mContext).load(icon).into(mImgGoods);
                } else {
                    mImgGoods.setImageResource(R.mipmap.no_net);
                }
                mTxtGoodsTitle.setText(dataBean.getTitle());
                mTxtGoodsDetail.setText(dataBean.getProductName());
                // The current price is shown unchanged in three places: the goods row, the main
                // price and the amount awaiting payment.
                String nowPrice = dataBean.getNowPrice();
                mTxtGoodsPrice.setText(nowPrice);

                mPriceTxt.setText(nowPrice);
                mTxtWaitPay.setText(nowPrice);
            }

            @Override
            public void onFailed() {
                LoadingDialog.closeLoadDialog();
            }

            @Override
            public void onComplete() {
                LoadingDialog.closeLoadDialog();
            }
        }));
    }

    /**
     * Card query sending the stored customer id under CustomerId, falling back to "10000" when
     * none is saved.
     */
    private Map<String, Object> getBankMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        return map;
    }

    /**
     * Product query: customer id under the key customerId, plus mBorrowNo.
     */
    private Map<String, Object> getGoodsMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("customerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("borrowNo", mBorrowNo);
        return map;
    }

    /**
     * One handler for every registered view, dispatched by id. The three channel rows change only
     * mPayType and the indicators; the pay button starts whichever request mPayType selects.
     */
    @Override
    public void onClick(View v) {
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
                //选择银行卡
                if (isFastClick()) return;
                // The picker reports its choice through onActivityResult with REQUESTCODE.
                Intent intent = new Intent(mContext, MyBankCardActivity.class);
                intent.putExtra("from", "no_mine");
                startActivityForResult(intent, REQUESTCODE);
                break;

            case R.id.btn_pay:
                if (isFastClick()) return;
                // A wallet channel flagged "0" shows its stored QR code and sends no request;
                // payment then happens outside the app.
                if (mPayType == 1 && mIsShowWechatCode.equals("0")) {
                    initCodeLayout(1);
                    return;
                }
                if (mPayType == 2 && mIsShowAliCode.equals("0")) {
                    initCodeLayout(2);
                    return;
                }

                if (mPayType == 4) {
                    // setBankText fills the label only after mBankCardNo is set, so either being
                    // empty means no card was loaded or chosen.
                    if (TextUtils.isEmpty(mTxtBankCard.getText()) || TextUtils.isEmpty(mBankCardNo)) {
                        makeToast(getString(R.string.confirm_borrowed_info_card), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The code sent by SMS is entered in the message layout, which then pays.
                    getCode("https://app.example:8443/Customer/SendSMS", getMessageMap());
                } else {
                    // Wallet channels go straight to the defer request, whose response carries the
                    // order data for the SDK.
                    getInfo("https://api.example:8443/Borrow/Defer", getMap());
                }

                break;

            case R.id.close:
                mCodePayLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_save_code:
                // createCodeBitmap runs from this listener and also from onPermissionsGranted for
                // READ_PHONE_CODE, covering both permission paths.
                PermissionUtils.requestPermission(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionListener() {
                    @Override
                    public void handleWithPermission() {
                        createCodeBitmap();
                    }
                }, resToString(R.string.need_read_phone_permission), PermissionUtils.READ_PHONE_CODE);
                break;

            case R.id.goods_layout:
                if (isFastClick()) return;
                if (!TextUtils.isEmpty(mGoodsId)) {
                    Intent goodsIntent = new Intent(mContext, WebActivity.class);
                    // The product page address is the shop base plus mGoodsId, opened in
                    // WebActivity.
                    goodsIntent.putExtra("url", "http://shop-h5.example/#/product/" + mGoodsId);
                    startActivity(goodsIntent);
                }
                break;
        }
    }

    /**
     * Fills the QR overlay for type 1 (WeChat) or 2 (Alipay) with title, icon, stored account name
     * and QR image, then shows it; any other type shows the overlay unchanged.
     */
    private void initCodeLayout(int type) {
        String weChatName = SharedPreferencesUtils.getString("wechat_pay_name", "");
        String aliName = SharedPreferencesUtils.getString("ali_pay_name", "");
        if (type == 1) {
            mCodePayTitle.setText(R.string.pay_back_wechat);
            Drawable drawable = getResources().getDrawable(R.mipmap.we_chat_pay_way);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCodePayTitle.setCompoundDrawables(drawable, null, null, null);

            mTxtCodeName.setText(weChatName);
            // Glide loads the image asynchronously, so until it finishes mImgCode may have no
            // drawable, which createCodeBitmap reports as a load failure.
            Glide.with(mContext).load(weChatCodeUrl).into(mImgCode);
        }

        if (type == 2) {
            mCodePayTitle.setText(R.string.pay_back_ali);
            Drawable drawable = getResources().getDrawable(R.mipmap.ali_pay_way);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mCodePayTitle.setCompoundDrawables(drawable, null, null, null);

            Glide.with(mContext).load(aliCodeUrl).into(mImgCode);
            mTxtCodeName.setText(aliName);
        }

        mCodePayLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes the save after the prompt for the same request code passed to PermissionUtils in
     * onClick.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == PermissionUtils.READ_PHONE_CODE) {
            createCodeBitmap();
        }
    }

    /**
     * Takes the bitmap shown in mImgCode and posts it to handler, which saves it to the gallery; a
     * missing drawable shows a failure toast instead.
     */
    private void createCodeBitmap() {
        Drawable drawable = mImgCode.getDrawable();
        if (drawable == null) {
            makeToast("加载二维码失败", Toast.LENGTH_SHORT);
        } else {
            Message message = new Message();
            message.obj = ((BitmapDrawable) drawable).getBitmap();
            handler.sendMessage(message);
        }
    }

    /**
     * Receives the bitmap from createCodeBitmap and writes it to the gallery through UIHelper.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            UIHelper.saveImageToGallery(mContext, bitmap);
        }
    };

    /**
     * Sends the SMS code request; on success it toasts the server message and reveals
     * mMessageLayout, where the code is entered.
     */
    private void getCode(String url, Map<String, Object> map) {
        LoadingDialog.getInstance(PayBackInterestActivity.this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {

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
     * SMS request body: the stored phone number (fallback "10000") and type "6".
     */
    private Map<String, Object> getMessageMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", SharedPreferencesUtils.getString("phone", "10000"));
        map.put("type", "6");

        return map;
    }

    /**
     * Result code 2 signals that a card was picked; the card number and bank code extras then
     * replace the current selection and its label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            if (requestCode == REQUESTCODE) {  //选择银行卡返回
                mBankCardNo = data.getStringExtra("BankCardNo");
                setBankText(data.getStringExtra("BankCode"));
            }
        }
    }

    /**
     * Body of the defer request. Example: with mPayType 4 it holds CustomerId, borrowNo, payType
     * 4, cardNo and smsCode; with 1 or 2 it holds only the first three.
     */
    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("borrowNo", mBorrowNo);
        map.put("payType", mPayType);  //支付方式
        if (mPayType == 4) {
            map.put("cardNo", mBankCardNo);  //卡号
            map.put("smsCode", mCode);  //密码
        }

        return map;
    }

    /**
     * Posts the defer request and toasts the server message whatever the result. Only on code 200
     * does it continue by channel: 1 passes data.Payid as an object to payWeChat, 2 passes
     * data.Payid as a string to aliPay, and anything else finishes via paySuccess. mPayType is
     * read when the response arrives, so the branch follows the selection at that moment.
     */
    private void getInfo(String url, Map<String, Object> map) {
        LoadingDialog.getInstance(PayBackInterestActivity.this).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new MyStringCallback<String>(mContext) {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                LoadingDialog.closeLoadDialog();
                JSONObject object = JSON.parseObject(result);
                makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                int code = object.getInteger("code");
                if (code == 200) {
                    JSONObject jsonObject = object.getJSONObject("data");
                    if (mPayType == 1) {
                        payWeChat(jsonObject.getJSONObject("Payid"));
                    } else if (mPayType == 2) {
                        aliPay(jsonObject.getString("Payid"));
                    } else {
                        paySuccess();
                    }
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
     * The result map returns to the main thread through mHandler tagged SDK_PAY_FLAG, where the
     * toasts and paySuccess run.
     */
    private void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayBackInterestActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付广播
     */
    private void initWechatBroadcast() {
        // The WeChat outcome arrives as a broadcast with the boolean extra payResult; a missing
        // extra counts as failure.
        afterPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean payResult = intent.getBooleanExtra("payResult", false);
                if (payResult) {
                    paySuccess();
                } else {
                    makeToast("支付失败", Toast.LENGTH_SHORT);
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.broadcast.afterWechatPay");
        // From Android 13 (TIRAMISU) the receiver is registered as not exported, so other apps
        // cannot deliver to it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(afterPayReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(afterPayReceiver, filter);
        }
    }

    /**
     * Handles only SDK_PAY_FLAG messages: it wraps the result map in PayResult and toasts by
     * resultStatus. Only 9000 calls paySuccess, while 8000 and every other status leave the screen
     * open.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);

                    LogUtils.d("Pay:" + payResult.getResult());

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        makeToast("支付成功", Toast.LENGTH_SHORT);
                        paySuccess();
                    } else if (TextUtils.equals(resultStatus, "8000")) { //支付结果确认中
                        makeToast("支付结果确认中", Toast.LENGTH_SHORT);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        makeToast("支付失败", Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 微信支付
     *
     * @param object json数据
     */
    public void payWeChat(JSONObject object) {
        // Copies the server's order fields into a PayReq and sends it; this activity learns the
        // outcome only through the receiver registered in initWechatBroadcast.
        PayReq request = new PayReq();
        request.appId = object.getString("appid");
        request.nonceStr = object.getString("noncestr");
        request.partnerId = object.getString("partnerid");
        request.prepayId = object.getString("prepayid");
        request.packageValue = object.getString("package");
        request.timeStamp = object.getString("timestamp");
        request.sign = object.getString("sign");
        api.sendReq(request);
    }

    /**
     * Announces completion with the com.broadcast.afterPay broadcast and closes the screen; the
     * bank, Alipay and WeChat success paths all end here.
     */
    private void paySuccess() {
        Intent intent = new Intent("com.broadcast.afterPay");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Back closes the SMS layout first, then the QR overlay, and leaves the screen only when
     * neither is showing.
     */
    @Override
    public void onBackPressed() {
        if (mMessageLayout.getVisibility() == View.VISIBLE) {
            mMessageLayout.setVisibility(View.GONE);
        } else if (mCodePayLayout.getVisibility() == View.VISIBLE) {
            mCodePayLayout.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Presenter callback with the user's cards: the first card becomes the default selection, and
     * an empty list leaves the label empty so bank payments stay blocked.
     */
    @Override
    public void handleData(BankCardBean cardBean) {
        List<BankCardBean.DataBean> data = cardBean.getData();
        if (data.size() > 0) {
            BankCardBean.DataBean dataBean = data.get(0);
            mBankCardNo = dataBean.getCardNo();
            setBankText(dataBean.getBankCode());
        }
    }

    /**
     * Label shows the bank icon and name from BankUtils with mBankCardNo in parentheses, e.g. name
     * X and card 1234 give "X(1234)"; both callers set mBankCardNo first.
     */
    @SuppressLint("SetTextI18n")
    private void setBankText(String bankCode) {
        Drawable drawable = getResources().getDrawable(BankUtils.getBankIc(bankCode));
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTxtBankCard.setCompoundDrawables(drawable, null, null, null);
        mTxtBankCard.setText(BankUtils.getBankName(bankCode) + "(" + mBankCardNo + ")");
    }

    /**
     * The presenter's loading hooks do nothing here, since this screen shows its own LoadingDialog
     * around requests.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void closeLoading() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initWechatBroadcast.
        unregisterReceiver(afterPayReceiver);
    }

    /**
     * A denial needs no handling; nothing is saved and the QR overlay stays open.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }
}

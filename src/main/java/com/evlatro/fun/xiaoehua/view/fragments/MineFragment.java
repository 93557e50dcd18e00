/*
 * Shows the user's account page: the name, phone, recent repayment and loan limit come from a
 * GetCustomer request, and taps on its rows lead to other screens. onCreateView binds the views,
 * fires the first request and registers a broadcast receiver. A swipe refresh, the
 * "com.broadcast.afterPay" broadcast, and becoming visible while verification is incomplete all
 * call initData again. Entries that lead to record screens first check four stored verification
 * flags through isNeedCertify, and hand off through mListener when any is missing. closeLoading is
 * shared by the request callbacks to hide the dialog and stop the swipe indicator.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.BaseFragment;
import com.evlatro.fun.xiaoehua.custom.IOSDialog;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.listeners.AfterPayListener;
import com.evlatro.fun.xiaoehua.model.data.UserBean;
import com.evlatro.fun.xiaoehua.receivers.AfterPayReceiver;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.ToolUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.view.activities.BorrowRecordActivity;
import com.evlatro.fun.xiaoehua.view.activities.GoodsRecordActivity;
import com.evlatro.fun.xiaoehua.view.activities.MineMessageActivity;
import com.evlatro.fun.xiaoehua.view.activities.MineSetActivity;
import com.evlatro.fun.xiaoehua.view.activities.MyBankCardActivity;
import com.evlatro.fun.xiaoehua.view.activities.SuggestActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的Fragment
 */
public class MineFragment extends BaseFragment {

    private View mView;
    private SwipeRefreshLayout mRefreshLayout;
    private TextView mRefundToday;
    private TextView mAccountMoney;
    private TextView mTxtName;
    private TextView mTxtPhone;
    /**
     * Created and registered on mContext by initBroadcast, and unregistered in onDestroy.
     */
    private AfterPayReceiver afterPayReceiver;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine, null);

        initView();
        initData();
        initBroadcast();

        return mView;
    }

    public void initView() {
        // Sizes the placeholder view to the status bar height, so the content below starts under
        // the bar.
        mView.findViewById(R.id.view_state_bar).getLayoutParams().height = getStatusBarHeight();

        ImageView mImgHead = (ImageView) mView.findViewById(R.id.img_head);
        // Every clickable view uses this fragment as its listener, and onClick tells them apart by
        // view id.
        mImgHead.setOnClickListener(this);

        mView.findViewById(R.id.myOrder).setOnClickListener(this);
        mView.findViewById(R.id.mine_set).setOnClickListener(this);
        mView.findViewById(R.id.layout_record).setOnClickListener(this);
        mView.findViewById(R.id.layout_suggest).setOnClickListener(this);
        mView.findViewById(R.id.layout_my_service).setOnClickListener(this);
        mView.findViewById(R.id.layout_my_bank_card).setOnClickListener(this);
        mView.findViewById(R.id.layout_wait_pay_recent).setOnClickListener(this);

        LinearLayout mLayoutWaitPay = (LinearLayout) mView.findViewById(R.id.layout_wait_pay);
        LinearLayout mLayoutWaitSend = (LinearLayout) mView.findViewById(R.id.layout_wait_send);
        LinearLayout mLayoutWaitGet = (LinearLayout) mView.findViewById(R.id.layout_wait_get);
        LinearLayout mLayoutRefuse = (LinearLayout) mView.findViewById(R.id.layout_refuse);

        mLayoutWaitPay.setOnClickListener(this);
        mLayoutWaitSend.setOnClickListener(this);
        mLayoutWaitGet.setOnClickListener(this);
        mLayoutRefuse.setOnClickListener(this);

        ImageView mImgMessage = (ImageView) mView.findViewById(R.id.img_message);
        mImgMessage.setOnClickListener(this);

        mRefundToday = (TextView) mView.findViewById(R.id.txt_refund_today);
        mAccountMoney = (TextView) mView.findViewById(R.id.txt_account_money);
        mTxtName = (TextView) mView.findViewById(R.id.txt_name);
        mTxtPhone = (TextView) mView.findViewById(R.id.txt_phone);
        // Shows the stored phone at once. A successful GetCustomer reply with code 200 overwrites
        // it.
        mTxtPhone.setText(SharedPreferencesUtils.getString("phone", getString(R.string.empty)));

        mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refresh_layout);
        // A swipe re-runs initData, and closeLoading turns the spinner off afterwards.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //网络请求
                initData();
            }
        });
        //根据应用模式，显示或隐藏商品订单
        View recodeGoodsLine = mView.findViewById(R.id.layout_record_goods_line);
        LinearLayout recodeGoods = (LinearLayout) mView.findViewById(R.id.layout_record_goods);
        recodeGoods.setOnClickListener(this);
        // APP_MODE defaults to "2", so the goods-order row shows unless "1" is stored. Any other
        // value leaves the layout's own visibility.
        String appMode = SharedPreferencesUtils.getString("APP_MODE", "2");

        switch (appMode) {
            case "1":
                recodeGoodsLine.setVisibility(View.GONE);
                recodeGoods.setVisibility(View.GONE);
                break;
            case "2":
                recodeGoodsLine.setVisibility(View.VISIBLE);
                recodeGoods.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initData() {
        // Called on creation, on swipe refresh, on the after-pay broadcast and from
        // onHiddenChanged. Each call shows the loading dialog again.
        String url = "https://backend.example:8443/Customer/GetCustomer";
        getInfo(url, getMap());
    }

    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        // Uses "10000" as the customer id when none is stored.
        String customerId = SharedPreferencesUtils.getString("CustomerId", "10000");
        map.put("CustomerId", customerId);
        return map;
    }

    private void getInfo(String url, Map<String, Object> map) {
        // The dialog is closed through closeLoading in each callback below.
        LoadingDialog.getInstance(getActivity()).showLoadDialog(getString(R.string.empty));
        RequestSever.post(url, map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String json) {
                closeLoading();
                final UserBean bean = UserBean.JSONStrToJavaBeanObj(json);
                int code = bean.getCode();
                final UserBean.DataBean data = bean.getData();
                // Only code 200 updates the views. Any other code leaves the previous values on
                // screen, while the dialog and spinner are still closed above.
                if (code == 200) {
                    final UserBean.DataBean.CustomerBean customer = data.getCustomer();
                    mTxtPhone.setText(customer.getPhoneNo());
                    String trueName = customer.getTrueName();
                    mTxtName.setText(trueName);
                    // Persists the real name under the key "name".
                    SharedPreferencesUtils.commitString("name", trueName);
                    mRefundToday.setText(ToolUtils.toDouble2f(data.getRecentRepay()));
                    String loanLimitText = ToolUtils.toDouble2f(customer.getLoanLimit());
                    // Only this exact formatted string is replaced; every other formatted limit is
                    // shown as returned.
                    if (loanLimitText.equals("\u221e")) {  //额度显示为∞时按0.00显示
                        mAccountMoney.setText("0.00");
                    } else {
                        mAccountMoney.setText(loanLimitText);
                    }
                }
            }

            @Override
            public void onFailed() {

                closeLoading();
            }

            @Override
            public void onComplete() {
                closeLoading();
            }
        }));
    }

    /**
     * Dispatches by view id. Most cases that open a screen first return early when
     * UIHelper.isFastClick reports a repeated tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_head:
                makeToast(getString(R.string.pls_wait_us));
                break;
            case R.id.myOrder:
                if (UIHelper.isFastClick()) {
                    return;
                }
                Intent mIntent = new Intent();
                // When any verification flag is missing, this shows the notice and calls
                // mListener.doEvent instead of opening BorrowRecordActivity.
                if (isNeedCertify()) {
                    makeToast(resToString(R.string.take_cash_notice_inspect));
                    mListener.doEvent();
                    return;
                } else {
                    mIntent.setClass(mContext, BorrowRecordActivity.class);
                    startActivity(mIntent);
                }

                break;
            case R.id.mine_set:

                if (UIHelper.isFastClick()) {
                    return;
                }

                Intent intent = new Intent(mContext, MineSetActivity.class);
                startActivity(intent);
                break;
            // Follows the same verification check as myOrder and leads to the same
            // BorrowRecordActivity.
            case R.id.layout_record:
                if (UIHelper.isFastClick()) {
                    return;
                }
                Intent recordIntent = new Intent();
                if (isNeedCertify()) {
                    makeToast(resToString(R.string.take_cash_notice_inspect));
                    mListener.doEvent();
                    return;
                } else {
                    recordIntent.setClass(mContext, BorrowRecordActivity.class);
                    startActivity(recordIntent);
                }
                break;
            case R.id.layout_suggest:
                if (UIHelper.isFastClick()) {
                    return;
                }
                Intent suggestIntent = new Intent(mContext, SuggestActivity.class);
                startActivity(suggestIntent);

                break;
            // These order-status rows, like the head image and the recent-repayment row, only show
            // the pls_wait_us toast.
            case R.id.layout_wait_pay:
            case R.id.layout_wait_send:
            case R.id.layout_wait_get:
            case R.id.layout_refuse:
                makeToast(getString(R.string.pls_wait_us));
                break;

            case R.id.layout_my_bank_card:
                if (UIHelper.isFastClick()) {
                    return;
                }
                Intent bankCardIntent = new Intent(mContext, MyBankCardActivity.class);
                // Passes the extra "from" with the value "mine" to MyBankCardActivity.
                bankCardIntent.putExtra("from", "mine");
                startActivity(bankCardIntent);

                break;
            // Opens GoodsRecordActivity only when every verification flag is set. Otherwise it
            // takes the same notice and mListener path as the other record rows.
            case R.id.layout_record_goods:
                if (UIHelper.isFastClick()) {
                    return;
                }
                Intent goodsRecordIntent = new Intent();
                if (isNeedCertify()) {
                    makeToast(resToString(R.string.take_cash_notice_inspect));
                    mListener.doEvent();
                    return;
                } else {
                    goodsRecordIntent.setClass(mContext, GoodsRecordActivity.class);
                    startActivity(goodsRecordIntent);
                }

                break;
            case R.id.img_message:
                if (UIHelper.isFastClick()) {
                    return;
                }
                Intent messageIntent = new Intent(mContext, MineMessageActivity.class);
                startActivity(messageIntent);
                break;

            case R.id.layout_wait_pay_recent:   //本期应还款
                makeToast(getString(R.string.pls_wait_us));
                break;
            case R.id.layout_my_service:

                if (UIHelper.isFastClick()) {
                    return;
                }
                // ChatType "0", the default, does nothing. "1" calls UIHelper.serviceQQ, "2" shows
                // the stored WeChat id in a dialog whose "复制" button calls UIHelper.serviceWeChat,
                // and any other value does nothing.
                String mode = SharedPreferencesUtils.getString("ChatType", "0");
                switch (mode) {
                    case "0":
                        break;
                    case "1":
                        UIHelper.serviceQQ(mContext);
                        break;
                    case "2":
                        String serviceWechatNum = SharedPreferencesUtils.getString("service_wechat_num", "");
                        IOSDialog.show(mContext, "微信号：" + serviceWechatNum, "复制", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIHelper.serviceWeChat(mContext);
                            }
                        });
                        break;
                }
                break;
        }
    }

    /**
     * Always hides the dialog. If the swipe spinner is showing, it is switched off 1000 ms later
     * on the handler of the calling thread.
     */
    public void closeLoading() {
        LoadingDialog.closeLoadDialog();
        if (mRefreshLayout.isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 1000);
        }
    }

    /**
     * Returns true unless all four flags (contact, identity, mobile supplier and Zhima) are stored
     * as true. Because a missing key reads as false, a user with nothing stored counts as needing
     * certification.
     */
    private boolean isNeedCertify() {
        boolean isCall = SharedPreferencesUtils.getBoolean("IsContactVerify", false);
        boolean isIdentity = SharedPreferencesUtils.getBoolean("IsIdentityVerify", false);
        boolean isPhone = SharedPreferencesUtils.getBoolean("IsMobSupplierVerify", false);
        boolean isZhima = SharedPreferencesUtils.getBoolean("IsZhimaVerify", false);

        return !(isCall && isIdentity && isPhone && isZhima);
    }

    private void initBroadcast() {
        afterPayReceiver = new AfterPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.broadcast.afterPay");

        // The listener set here is what makes an after-pay broadcast reload the account data
        // through initData.
        afterPayReceiver.setListener(new AfterPayListener() {
            @Override
            public void onReceive() {
                //网络请求一下
                initData();
            }
        });
        // The receiver is registered on mContext rather than tied to the view, so it stays active
        // until onDestroy unregisters it.
        mContext.registerReceiver(afterPayReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initBroadcast on the same mContext and receiver.
        mContext.unregisterReceiver(afterPayReceiver);
    }


    /**
     * 切换当前Fragment
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, it reloads only while verification is incomplete. A
        // fully verified user keeps the values already shown.
        if (hidden) {
            return;
        }
        if (isNeedCertify()) {
            initData();
        }
    }
}

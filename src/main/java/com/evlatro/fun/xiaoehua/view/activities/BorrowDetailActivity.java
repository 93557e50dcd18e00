/*
 * Shows one loan's details and lets the user start a repayment or a deferral from them. onCreate
 * reads the loan number from the launching intent, binds the views, then asks the presenter for
 * the loan info, which comes back through handleData. handleData fills the views, caches in fields
 * the values that later clicks need, builds the trace steps and decides which action buttons
 * appear. A pay-back or renewal tap records the trade type and posts a validation request, and
 * only a response code of 200 opens the next screen and finishes this one. The agreement link
 * opens a bottom popup whose rows open agreement pages in WebActivity, with query parameters built
 * from the cached fields.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.BorrowDetailStepView;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.model.data.BorrowDetailBean;
import com.evlatro.fun.xiaoehua.presenters.BorrowDetailPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBorrowDetailPresenter;
import com.evlatro.fun.xiaoehua.utils.BankUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.ToolUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.view.interfaces.IBorrowDetailView;
import com.evlatro.fun.xiaoehua.web.WebActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 借款详情 Activity
 */

public class BorrowDetailActivity extends MainActivity implements IBorrowDetailView {

    /**
     * Created in onCreate before initData so that getInfo can be called, and it delivers its
     * result back through handleData.
     */
    private IBorrowDetailPresenter mPresenter;

    private String mBorrowNo;//借款单号
    private String mBorrowAmount;
    /**
     * Set by onClick just before validateRepay, and read again in its success callback to pick the
     * next screen. After a 200 response, any value other than the two listed leads to no
     * navigation.
     */
    private String mTradeType;//交易类型：refund-还款，defer-延期
    private String mOverdueRate;//逾期费率
    private String mRemainAmountBottom;//需还本金。用于传递到还款页面
    private String mServiceFee;//综合费用。用于传递到申请延期页面
    private String mRateFee;//综合费用。用于传递到申请延期页面

    /**
     * These fields are filled only by handleData. Until the details arrive they are null, and
     * string concatenation in onClick writes them as the text null.
     */
    private String mLoanPeriod;//借款天数
    private String mBorrowTime;//借款时间
    private String mBankCardNo;//银行卡号
    private String mBankName;//银行名称
    private String mExpireTime;//到期还款时间

    private LinearLayout stepLayout;
    private RelativeLayout mLayoutPayBack;
    private TextView mTxtBorrowAmount, mTxtIncomeAmount, mTxtServiceFee, mTxtRateFee, mTxtLoanPeriod, mTxtBorrowTime;
    private TextView mTxtBankName, mTxtRepayAmount, mTxtRemainAmount, mTxtRepayed, mTxtExpireTime, mTxtLastRepayTime, mTxtRemainAmountBottom;
    private Button mBtnPayBack, mBtnApplyRenewal;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout must be added before initView looks up its views.
        addBodyView(R.layout.activity_borrow_detail);
        setTitle(resToString(R.string.borrow_detail_title));
        mPresenter = new BorrowDetailPresenterImpl(this);
        // initIntent must run before initData because getMap sends mBorrowNo.
        initIntent();
        initView();
        initData();
    }

    private void initIntent() {
        //获取借款单号
        Intent intent = getIntent();
        // Null when the extra is absent, and that null is then put into both request maps as it
        // is.
        mBorrowNo = intent.getStringExtra("borrowNo");
    }

    @Override
    public void onClick(View view) {
        // Read on every click, including the cases that never use them, so the agreement links
        // always carry the currently stored name and ID number.
        String name = SharedPreferencesUtils.getString("name", "");
        String idCardNo = SharedPreferencesUtils.getString("idCardNo", "");
        switch (view.getId()) {
            case R.id.txt_agreement:
                bottomWindow(view);
                break;
            case R.id.btn_pay_back://主动还款操作
                // Returns early when isFastClick reports a repeated tap, so a second validation
                // request is not posted.
                if (isFastClick()) return;
                // The trade type must be set before getValidateMap reads it.
                mTradeType = "refund";
                validateRepay(getValidateMap());
                break;
            case R.id.btn_apply_renewal://申请延期操作
                if (isFastClick()) return;
                mTradeType = "defer";
                validateRepay(getValidateMap());
                break;
            case R.id.popup_cancel:
                dismissPopup();
                break;
            case R.id.popup_auto_repay:
                // The query combines the stored name and ID number with the card number and bank
                // name cached by handleData.
                jumpAgreement("https://loan.example:8443/Html/autorepay.html" + "?name=" + name + "&bankCardNum=" + mBankCardNo + "&openBank=" + mBankName + "&papersNum=" + idCardNo);
                break;
            case R.id.popup_borrow:
                // The loan agreement carries the most parameters, all from fields cached by
                // handleData: borrow and expiry times, amount, overdue rate, the rate fee and the
                // loan period.
                jumpAgreement("https://loan.example:8443/Html/borrow.html"
                        + "?name=" + name
                        + "&bankCardNum=" + mBankCardNo
                        + "&openBank=" + mBankName
                        + "&papersNum=" + idCardNo
                        + "&borrowTime=" + mBorrowTime
                        + "&refundTime=" + mExpireTime
                        + "&borrowNum=" + mBorrowAmount
                        + "&everyDayOverRate=" + mOverdueRate
                        + "&serviceCharge=" + mRateFee
                        + "&stageNum=" + mLoanPeriod);
                break;
            case R.id.popup_entrust_charge:
                jumpAgreement("https://loan.example:8443/Html/entrustcharge.html" + "?name=" + name + "&bankCardNum=" + mBankCardNo + "&openBank=" + mBankName + "&papersNum=" + idCardNo);
                break;
            case R.id.popup_shortcut_repay:
                // This agreement page is opened with no query parameters.
                jumpAgreement("https://loan.example:8443/Html/shortcutrepay.html");
                break;
            case R.id.popup_entrust_repay:
                jumpAgreement("https://loan.example:8443/Html/entrustrepay.html" + "?name=" + name + "&papersNum=" + idCardNo + "&borrowTime=" + mBorrowTime);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        stepLayout = (LinearLayout) findViewById(R.id.step_layout);
        mLayoutPayBack = (RelativeLayout) findViewById(R.id.layout_pay_back);
        mTxtBorrowAmount = (TextView) findViewById(R.id.mBorrowAmount);
        mTxtIncomeAmount = (TextView) findViewById(R.id.mIncomeAmount);
        mTxtServiceFee = (TextView) findViewById(R.id.mServiceFee);
        mTxtRateFee = (TextView) findViewById(R.id.mRateFee);
        mTxtLoanPeriod = (TextView) findViewById(R.id.mLoanPeriod);
        mTxtBorrowTime = (TextView) findViewById(R.id.mBorrowTime);
        mTxtBankName = (TextView) findViewById(R.id.mBankName);
        mTxtRepayAmount = (TextView) findViewById(R.id.mRepayAmount);
        mTxtRemainAmount = (TextView) findViewById(R.id.mRemainAmount);
        mTxtRepayed = (TextView) findViewById(R.id.mRepayed);
        mTxtExpireTime = (TextView) findViewById(R.id.mExpireTime);
        mTxtLastRepayTime = (TextView) findViewById(R.id.mLastRepayTime);
        mTxtRemainAmountBottom = (TextView) findViewById(R.id.mRemainAmountBottom);
        mBtnPayBack = (Button) findViewById(R.id.btn_pay_back);
        mBtnApplyRenewal = (Button) findViewById(R.id.btn_apply_renewal);
        // Both action buttons and the agreement link send their taps to this activity's onClick.
        mBtnPayBack.setOnClickListener(this);
        mBtnApplyRenewal.setOnClickListener(this);
        TextView txtAgreement = (TextView) findViewById(R.id.txt_agreement);
        txtAgreement.setOnClickListener(this);

        TextView txt_check = (TextView) findViewById(R.id.txt_check);
        // The stored mode picks the label, and "2" applies when nothing is stored. Any other value
        // leaves the layout's own text unchanged.
        String app_mode = SharedPreferencesUtils.getString("APP_MODE", "2");
        switch (app_mode) {

            case "1":
                txt_check.setText(R.string.check_money);
                break;
            case "2":
                txt_check.setText(R.string.borrow_detail_service);
                break;
            default:
                break;
        }

    }

    /**
     * Kept so that dismissPopup and later bottomWindow calls can check whether the popup is still
     * showing.
     */
    private PopupWindow mPopupWindow;

    void bottomWindow(View v) {
        // A new popup is built only when none exists or the last one has closed, so tapping again
        // while it is open does nothing.
        if (mPopupWindow == null || !mPopupWindow.isShowing()) {
            LinearLayout layout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.confirm_borrow_popup, null);
            mPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Dims the activity while the popup is open. The dismiss listener restores full alpha
            // however the popup is closed.
            setBackgroundAlpha(0.5f);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }
            });
            mPopupWindow.setFocusable(true);
            mPopupWindow.setAnimationStyle(R.style.PopupWindow);
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // Anchored at the bottom-start of the window, and the y offset is the negative screen
            // y of the tapped view. For example, a link at screen y 1500 gives an offset of -1500.
            mPopupWindow.showAtLocation(v, Gravity.START | Gravity.BOTTOM, 0, -location[1]);
            // Listeners are attached after inflation, and each row sends its tap back into
            // onClick, where the cancel row dismisses the popup.
            setButtonListeners(layout);
        }
    }

    private void dismissPopup() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setButtonListeners(LinearLayout layout) {
        RelativeLayout popupCancel = (RelativeLayout) layout.findViewById(R.id.popup_cancel);
        popupCancel.setOnClickListener(this);

        RelativeLayout popup_borrow = (RelativeLayout) layout.findViewById(R.id.popup_borrow);
        popup_borrow.setOnClickListener(this);

        RelativeLayout popup_auto_repay = (RelativeLayout) layout.findViewById(R.id.popup_auto_repay);
        popup_auto_repay.setOnClickListener(this);

        RelativeLayout popup_entrust_charge = (RelativeLayout) layout.findViewById(R.id.popup_entrust_charge);
        popup_entrust_charge.setOnClickListener(this);

        RelativeLayout popup_shortcut_repay = (RelativeLayout) layout.findViewById(R.id.popup_shortcut_repay);
        popup_shortcut_repay.setOnClickListener(this);

        RelativeLayout popup_entrust_repay = (RelativeLayout) layout.findViewById(R.id.popup_entrust_repay);
        popup_entrust_repay.setOnClickListener(this);

    }

    /**
     * Each agreement is shown by WebActivity, which receives the full URL in the "url" extra.
     */
    private void jumpAgreement(String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void initData() {
        // Only the loan number is sent, and the presenter's response comes back through
        // handleData.
        mPresenter.getInfo(mContext, getMap());
    }

    /**
     * 验证还款接口
     */

    public void validateRepay(Map<String, Object> map) {
        // The dialog opened here is closed in onFailed or onComplete, because onSuccess does not
        // close it itself.
        showLoading();
        RequestSever.post("https://loan.example:8443/Borrow/ValidateRepay", map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String result) {
                //通过 fastjson 获取返回数据
                JSONObject object = JSON.parseObject(result);
                int code = object.getInteger("code");
                // Any code other than 200 shows the server's message and keeps the user on this
                // screen.
                if (code != 200) {
                    makeToast(object.getString("message"), Toast.LENGTH_SHORT);
                    return;
                }
                //跳转
                if (mTradeType.equals("refund")) {
                    //跳到主动还款页面
                    Intent intent = new Intent(mContext, PayBackActivity.class);
                    // The repayment screen receives the remaining amount cached by handleData, not
                    // the original borrow amount.
                    intent.putExtra("borrowNo", mBorrowNo);
                    intent.putExtra("borrow_amount", mRemainAmountBottom);
                    startActivity(intent);
                    // This screen is finished after each navigation, so leaving the next screen
                    // does not return to these details.
                    finish();

                } else if (mTradeType.equals("defer")) {
                    //跳到申请延期页面
                    Intent intent = new Intent(mContext, PayBackInterestActivity.class);
                    intent.putExtra("borrowNo", mBorrowNo);
                    intent.putExtra("service_fee", mServiceFee);
                    intent.putExtra("rate_fee", mRateFee);
                    startActivity(intent);
                    finish();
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

    private Map<String, Object> getValidateMap() {
        Map<String, Object> map = new HashMap<>(16);
        // CustomerId falls back to "10000" when none is stored.
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("borrowNo", mBorrowNo);
        map.put("tradeType", mTradeType);

        return map;
    }

    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>(16);
        map.put("borrowNo", mBorrowNo);
        return map;
    }

    @Override
    public void showLoading() {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
    }

    @Override
    public void closeLoading() {
        LoadingDialog.closeLoadDialog();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void handleData(BorrowDetailBean borrowDetailBean) {
        // Runs when the presenter delivers the loan. Several values are both shown and cached for
        // onClick and validateRepay, so those actions rely on this having run first.
        BorrowDetailBean.DataBean dataBean = borrowDetailBean.getData();

        //处理借款信息
        BorrowDetailBean.DataBean.BorrowInfoBean borrowInfoBean = dataBean.getBorrowInfo();
        String borrowAmount = ToolUtils.toDouble2f(borrowInfoBean.getBorrowAmount());
        mBorrowAmount = borrowAmount;
        mTxtBorrowAmount.setText(getString(R.string.num_yuan_demo, borrowAmount));

        String incomeAmount = ToolUtils.toDouble2f(borrowInfoBean.getIncomeAmount());
        mTxtIncomeAmount.setText(getString(R.string.num_yuan_demo, incomeAmount));

        String rateFee = ToolUtils.toDouble2f(borrowInfoBean.getRateFee());
        mRateFee = rateFee;
        mTxtRateFee.setText(getString(R.string.num_yuan_demo, rateFee));

        String serviceFee = ToolUtils.toDouble2f(borrowInfoBean.getServiceFee());
        mServiceFee = serviceFee;
        mTxtServiceFee.setText(getString(R.string.num_yuan_demo, serviceFee));

        String loanPeriod = borrowInfoBean.getLoanPeriod();
        mLoanPeriod = loanPeriod;
        mTxtLoanPeriod.setText(getString(R.string.borrow_detail_day_demo, loanPeriod));

        String borrowTime = borrowInfoBean.getBorrowTime();
        mBorrowTime = borrowTime;
        mTxtBorrowTime.setText(borrowTime);

        String bankCardNo = borrowInfoBean.getBankCardNo();
        mBankCardNo = bankCardNo;
        String bankCode = borrowInfoBean.getBankCode();
        String bankName = BankUtils.getBankName(bankCode);
        mBankName = bankName;
        // Shows the bank name with the last four characters of the card number. For example, a
        // card ending in 1234 shows as "Name (1234)", which needs a card number of at least four
        // characters.
        mTxtBankName.setText(bankName + " (" + bankCardNo.substring(bankCardNo.length() - 4, bankCardNo.length()) + ")");


        //处理还款信息
        BorrowDetailBean.DataBean.RepayInfoBean repayInfoBean = dataBean.getRepayInfo();
        mOverdueRate = repayInfoBean.getOverdueRate();
        String repayAmount = ToolUtils.toDouble2f(repayInfoBean.getRepayAmount());
        String remainAmount = ToolUtils.toDouble2f(repayInfoBean.getRemainAmount());
        String repayed = ToolUtils.toDouble2f(repayInfoBean.getRepayed());
        String remainAmountBottom = ToolUtils.toDouble2f(repayInfoBean.getRemainAmount());
        mRemainAmountBottom = remainAmountBottom;
        mTxtRepayAmount.setText(getString(R.string.num_yuan_demo, repayAmount));
        mTxtRemainAmount.setText(getString(R.string.num_yuan_demo, remainAmount));
        mTxtRepayed.setText(getString(R.string.num_yuan_demo, repayed));
        mTxtRemainAmountBottom.setText(getString(R.string.num_yuan_demo, remainAmountBottom));

        String expireTime = repayInfoBean.getExpireTime();
        mExpireTime = expireTime;
        mTxtExpireTime.setText(expireTime);
        String lastRepayTime = repayInfoBean.getLastRepayTime();
        // A loan with no recorded last repay time shows a dash instead.
        if (lastRepayTime == null) {
            mTxtLastRepayTime.setText("-");
        } else {
            mTxtLastRepayTime.setText(lastRepayTime);
        }


        //动态添加轨迹数据
        List<BorrowDetailBean.DataBean.TraceBean> traceList = dataBean.getTrace();
        int length = traceList.size();
        // With no trace entries the whole step area is hidden, and the loop below adds nothing.
        if (length == 0) {
            stepLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < length; i++) {
            BorrowDetailStepView detailStepView = new BorrowDetailStepView(mContext);
            BorrowDetailBean.DataBean.TraceBean traceBean = traceList.get(i);
            // The first step passes GONE to showLine, while later steps keep the view's default.
            if (i == 0) {
                detailStepView.showLine(View.GONE);
            }

            String createTime = traceBean.getCreateTime();
            detailStepView.setCreateTime(createTime);

            String summary = traceBean.getSummary();
            detailStepView.setSummary(summary);

            String detail = traceBean.getDetail();
            detailStepView.setDetail(detail);

            // Steps are appended in the order of the trace list.
            stepLayout.addView(detailStepView);
        }


        //设置是否显示延期和还款
        boolean isShowDelay = borrowInfoBean.isIsShowDelay();
        boolean isShowRepayment = borrowInfoBean.isIsShowRepayment();
        // With neither flag set, the whole action bar is hidden and the button settings below are
        // skipped.
        if (!isShowDelay && !isShowRepayment) {
            mLayoutPayBack.setVisibility(View.GONE);
            return;
        }

        mLayoutPayBack.setVisibility(View.VISIBLE);
        // When one flag is off, only the other button is shown. When both flags are on, neither
        // branch runs and the buttons keep the visibility set in the layout.
        if (!isShowDelay) {
            mBtnApplyRenewal.setVisibility(View.GONE);
            mBtnPayBack.setVisibility(View.VISIBLE);
        }
        if (!isShowRepayment) {
            mBtnApplyRenewal.setVisibility(View.VISIBLE);
            mBtnPayBack.setVisibility(View.GONE);
        }

    }

}

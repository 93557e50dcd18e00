/*
 * Shows the picked amount, period and maximum, loads the customer's cards through
 * BankCardPresenterImpl, and posts the loan application with the chosen card id. The card starts
 * as the first one the presenter returns, unless one is already set. A pick made in
 * MyBankCardActivity under request code 9, answered with result 2, replaces it. mBankCardId is the
 * shared state: confirm won't post until it's set, and both card paths go through setCard.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.model.data.BankCardBean;
import com.evlatro.fun.xiaoehua.presenters.BankCardPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBankCardPresenter;
import com.evlatro.fun.xiaoehua.utils.BankUtils;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.ToolUtils;
import com.evlatro.fun.xiaoehua.view.interfaces.IBankCardView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Confirms a loan of the tier picked on the cash tab ("Money", "Period", "maxMoney") to a card:
 * the first one, or another picked from the card list. A granted application returns RESULT_OK.
 */
public class ConfirmBorrowActivity extends MainActivity implements IBankCardView {
    /**
     * onActivityResult reacts only to this code paired with result 2.
     */
    private static final int REQUEST_CARD = 9;
    /**
     * Kept as the intent's strings and posted unchanged as "Money" and "Period".
     */
    private String mMoney;
    private String mPeriod;
    /**
     * Empty until a card is set. Confirm checks it, and handleData leaves a card picked by hand in
     * place.
     */
    private String mBankCardId;
    private TextView mTxtBankCard;
    private IBankCardPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_confirm_borrow);
        setTitle(resToString(R.string.confirm_borrow_title));
        Intent intent = getIntent();
        mMoney = intent.getStringExtra("Money");
        mPeriod = intent.getStringExtra("Period");
        // initView runs before the presenter call so mTxtBankCard exists when handleData sets the
        // card.
        initView();
        mPresenter = new BankCardPresenterImpl(this);
        // The answer arrives later on the main thread, possibly after a manual pick; the isEmpty
        // check in handleData keeps that pick.
        mPresenter.getInfo(mContext, getCustomerMap());
    }

    /**
     * Double.valueOf throws on a null or non-numeric Money extra, so the caller must always pass
     * it; "1000" shows as "1000.00". maxMoney is shown as received, without the two-decimal
     * formatting.
     */
    @Override
    public void initView() {
        // The money comes as "1000" from the first pick and "1000.00" from the slider.
        ((TextView) findViewById(R.id.txt_money)).setText(
                getString(R.string.num_yuan_demo, ToolUtils.toDouble2f(Double.valueOf(mMoney))));
        ((TextView) findViewById(R.id.txt_period)).setText(getString(R.string.borrow_detail_day_demo, mPeriod));
        ((TextView) findViewById(R.id.txt_max_money)).setText(
                getString(R.string.num_yuan_demo, getIntent().getStringExtra("maxMoney")));
        mTxtBankCard = findViewById(R.id.txt_bank_card);
        mTxtBankCard.setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /**
     * A fresh map each call, so the confirm path can add fields without touching the one sent for
     * the card list.
     */
    private Map<String, Object> getCustomerMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        return map;
    }

    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.txt_bank_card:
                Intent intent = new Intent(mContext, MyBankCardActivity.class);
                intent.putExtra("from", "confirm_borrow");
                startActivityForResult(intent, REQUEST_CARD);
                break;
            case R.id.btn_confirm:
                // A toast replaces the post when no card is set, as when the customer has no cards
                // and none was picked.
                if (TextUtils.isEmpty(mBankCardId)) {
                    makeToast(getString(R.string.confirm_borrowed_info_card), Toast.LENGTH_SHORT);
                    return;
                }
                // For example, CustomerId "10000", Money "1000", Period "7" and BankCardId "12"
                // are sent as four form fields.
                Map<String, Object> map = getCustomerMap();
                map.put("Money", mMoney);
                map.put("Period", mPeriod);
                map.put("BankCardId", mBankCardId);
                postForm("https://loan.example:8443/Borrow/ApplyBorrow", map, new Runnable() {
                    @Override
                    public void run() {
                        // RESULT_OK tells the opening screen the application was posted.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 2 is the card list's pick answer, and data is read without a null check.
        if (requestCode == REQUEST_CARD && resultCode == 2) {
            setCard(data.getStringExtra("BankCardId"), data.getStringExtra("BankCardNo"), data.getStringExtra("BankCode"));
        }
    }

    private void setCard(String id, String cardNo, String bankCode) {
        mBankCardId = id;
        // A "1234" card with code "ICBC" shows as "工商银行(1234)"; an unknown code shows as
        // "银行卡(1234)".
        mTxtBankCard.setText(BankUtils.getBankName(bankCode) + "(" + cardNo + ")");
    }

    @Override
    public void handleData(BankCardBean bankCardBean) {
        List<BankCardBean.DataBean> cards = bankCardBean.getData();
        // An empty list leaves the card unset, and a card already chosen is not replaced.
        // String.valueOf turns the id into text for the form.
        if (cards.size() > 0 && TextUtils.isEmpty(mBankCardId)) {
            BankCardBean.DataBean card = cards.get(0);
            setCard(String.valueOf(card.getId()), card.getCardNo(), card.getBankCode());
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
    }

    @Override
    public void closeLoading() {
        // The base presenter calls this once the answer or failure arrives, closing the dialog
        // that showLoading opened.
        LoadingDialog.closeLoadDialog();
    }
}

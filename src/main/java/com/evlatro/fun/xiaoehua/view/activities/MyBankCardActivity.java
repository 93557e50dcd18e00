/*
 * Lists the customer's bank cards, loaded through a presenter that is given this activity as its
 * IBankCardView. It either just displays them or lets the user pick one to hand back to the
 * caller. handleData refills the list shared with the adapter and switches between the list and an
 * empty-state layout. Adding a card, from the title's right button or the empty-state button,
 * opens AddBankCardActivity for a result, and a matching return triggers a fresh load.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.adapters.BankCardAdapter;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.custom.TitleLayout;
import com.evlatro.fun.xiaoehua.listeners.OnTitleClickListener;
import com.evlatro.fun.xiaoehua.model.data.BankCardBean;
import com.evlatro.fun.xiaoehua.presenters.BankCardPresenterImpl;
import com.evlatro.fun.xiaoehua.presenters.interfaces.IBankCardPresenter;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.interfaces.IBankCardView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBankCardActivity extends MainActivity implements IBankCardView {

    /**
     * Request code for AddBankCardActivity; onActivityResult reloads only when this code and
     * result code 3 come back together.
     */
    private static final int REQUEST_CODE = 13;

    private ListView mListView;

    /**
     * This is the same list object given to the adapter in initView; it is cleared and refilled in
     * place so notifyDataSetChanged picks up the new cards.
     */
    private List<BankCardBean.DataBean> data = new ArrayList<>();

    private BankCardAdapter mAdapter;

    private IBankCardPresenter mPresenter;

    private LinearLayout mNoBankLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_my_bank_card);
        hideTitle(true);
        // The presenter must exist before initData runs, since initData calls it straight away.
        mPresenter = new BankCardPresenterImpl(this);
        initView();
        initData();
    }

    @Override
    public void initView() {
        mListView = (ListView) findViewById(R.id.recycler_bank_card);
        mAdapter = new BankCardAdapter(mContext, data);
        mListView.setAdapter(mAdapter);
        // Item clicks select a card only when the caller's "from" extra is not "mine"; opened with
        // "mine", the list is view only.
        if (!getIntent().getStringExtra("from").equals("mine")) {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    BankCardBean.DataBean dataBean = data.get(i);
                    Intent intent = new Intent();
                    intent.putExtra("BankCardId", String.valueOf(dataBean.getId()));
                    intent.putExtra("BankCardNo", dataBean.getCardNo());
                    intent.putExtra("BankCode", dataBean.getBankCode());
                    // Result code 2 carries the chosen card's id (converted to a string), its card
                    // number and its bank code back to the starting activity, which then closes
                    // this screen.
                    setResult(2, intent);
                    finish();
                }
            });
        }
        mNoBankLayout = (LinearLayout) findViewById(R.id.no_bank_layout);
        Button btnNoBank = (Button) findViewById(R.id.btn_no_bank);
        btnNoBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, AddBankCardActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.title_my_card);
        titleLayout.setListener(new OnTitleClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                Intent intent = new Intent(mContext, AddBankCardActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3 && requestCode == REQUEST_CODE) {
            initData();
        }
    }

    private void initData() {
        mPresenter.getInfo(mContext, getMap());
    }

    /**
     * The request holds only CustomerId from preferences, falling back to "10000" when none is
     * stored.
     */
    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId",
                "10000"));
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

    @Override
    public void handleData(BankCardBean bankCardBean) {
        // Clearing first keeps a reload after adding a card from appending duplicates to the
        // previous cards.
        if (data.size() > 0) {
            data.clear();
        }
        data.addAll(bankCardBean.getData());
        // An empty result hides the list and shows the no-card layout with its add button; any
        // cards reverse that.
        if (data.size() <= 0) {
            mListView.setVisibility(View.GONE);
            mNoBankLayout.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mNoBankLayout.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
}

/*
 * Shows the user's loan records as four pages in a ViewPager, with a row of four text tabs kept in
 * step with the current page. The fragments are created along with the activity, so the pager
 * shows the same instances that are refreshed when the after-pay broadcast arrives. The receiver
 * is registered in onCreate before the views are set up and unregistered in onDestroy. Tapping a
 * tab moves the pager, and swiping a page re-selects its tab.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.adapters.BorrowRecordPagerAdapter;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.listeners.AfterPayListener;
import com.evlatro.fun.xiaoehua.receivers.AfterPayReceiver;
import com.evlatro.fun.xiaoehua.view.fragments.AllRecordFragment;
import com.evlatro.fun.xiaoehua.view.fragments.NoPayRecordFragment;
import com.evlatro.fun.xiaoehua.view.fragments.PayDoneRecordFragment;
import com.evlatro.fun.xiaoehua.view.fragments.WaitPayRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款记录
 */

public class BorrowRecordActivity extends MainActivity {

    private ViewPager mViewPager;

    /**
     * Ordered to match the pager pages (all, waiting, done, not paid), because changeTab indexes
     * it by page position.
     */
    private TextView[] tabs;
    /**
     * Held as fields so the broadcast listener refreshes the same instances the pager shows.
     */
    private AllRecordFragment allRecordFragment = new AllRecordFragment();
    private PayDoneRecordFragment payDoneRecordFragment = new PayDoneRecordFragment();
    private NoPayRecordFragment noPayRecordFragment = new NoPayRecordFragment();
    private WaitPayRecordFragment waitPayRecordFragment = new WaitPayRecordFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_borrow_record);
        setTitle(resToString(R.string.borrow_record_title));
        initBroadcast();
        initView();
        initData();
    }

    private AfterPayReceiver afterPayReceiver;

    /**
     * Each after-pay broadcast reloads all four lists, not only the visible page.
     */
    private void initBroadcast() {
        afterPayReceiver = new AfterPayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.broadcast.afterPay");
        afterPayReceiver.setListener(new AfterPayListener() {
            @Override
            public void onReceive() {
                allRecordFragment.initData();
                payDoneRecordFragment.initData();
                noPayRecordFragment.initData();
                waitPayRecordFragment.initData();
            }
        });
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver(afterPayReceiver, intentFilter);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        TextView txtAll = (TextView) findViewById(R.id.txt_all);
        TextView txtWaitPay = (TextView) findViewById(R.id.txt_wait_pay);
        TextView txtPayDone = (TextView) findViewById(R.id.txt_pay_done);
        TextView txtNoPay = (TextView) findViewById(R.id.txt_no_pay);
        tabs = new TextView[]{txtAll, txtWaitPay, txtPayDone, txtNoPay};
        // Marks the first tab before the pager is set up, matching setCurrentItem(0) in initData.
        changeTab(0);
        txtAll.setOnClickListener(this);
        txtWaitPay.setOnClickListener(this);
        txtPayDone.setOnClickListener(this);
        txtNoPay.setOnClickListener(this);
    }

    private void initData() {

        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add(allRecordFragment);
        // This order must match the tabs array, since the pager and the tabs share the same
        // position index.
        listFragment.add(waitPayRecordFragment);
        listFragment.add(payDoneRecordFragment);
        listFragment.add(noPayRecordFragment);

        BorrowRecordPagerAdapter pagerAdapter = new BorrowRecordPagerAdapter(getSupportFragmentManager(), mContext, listFragment);
        // A limit of 4 covers every other page from any position, so all four fragments stay
        // created.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //滑动时
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //滑动状态改变时
            }

            // Swipes update the highlight through the same changeTab method that tab taps use.
            @Override
            public void onPageSelected(int position) {
                //滑动页卡改变时
                changeTab(position);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_all:
                // Taps call changeTab directly, and onPageSelected may select the same tab again
                // once the page changes.
                mViewPager.setCurrentItem(0, true);
                changeTab(0);
                break;
            case R.id.txt_wait_pay:
                mViewPager.setCurrentItem(1, true);
                changeTab(1);
                break;
            case R.id.txt_pay_done:
                mViewPager.setCurrentItem(2, true);
                changeTab(2);
                break;
            case R.id.txt_no_pay:
                mViewPager.setCurrentItem(3, true);
                changeTab(3);
                break;
            default:
                break;
        }
    }

    private void changeTab(int position) {
        int len = tabs.length;
        // Position must be 0 to 3. It selects one tab and clears the rest, so position 2 selects
        // the paid tab and clears tabs 0, 1 and 3.
        tabs[position].setSelected(true);
        for (int i = 0; i < len; i++) {
            if (i != position) {
                tabs[i].setSelected(false);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in initBroadcast.
        unregisterReceiver(afterPayReceiver);
    }
}

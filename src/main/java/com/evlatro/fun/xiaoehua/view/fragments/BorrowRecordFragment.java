/*
 * Paged borrow list shared by the record tabs; each subclass only fixes the type sent to the
 * server. onCreateView builds the adapter over mRows, hooks pull-down to initData and pull-up to
 * the next page, and loads page one. getInfo posts the customer id, type and page. On a 200 answer
 * it clears mList only for a page-one answer, appends the parsed records, and calls showRows,
 * which rebuilds every row from the whole of mList. mList and mRows keep the same order, and the
 * click handler relies on that.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.BaseFragment;
import com.evlatro.fun.xiaoehua.model.data.TakeCashBean.DataBean.UserInfoBean.LastBorrowBean;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.view.activities.BorrowDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of the borrow records, by pages of ten: pull down reloads, pull up loads the next
 * page, and a row opens the borrow's detail. The four pages differ only in the list type.
 */
public abstract class BorrowRecordFragment extends BaseFragment {
    /**
     * Sent as "pageSize", so each request asks for ten records a page.
     */
    private static final int PAGE_SIZE = 10;
    private final String mType;
    /**
     * Every record loaded so far, across pages; mRows is rebuilt from it after each answer.
     */
    private final List<LastBorrowBean> mList = new ArrayList<>();
    /**
     * The adapter holds this list, so it is cleared and refilled in place, never replaced, and
     * notifyDataSetChanged shows the new rows.
     */
    private final List<Map<String, String>> mRows = new ArrayList<>();
    private PullToRefreshListView mRefreshList;
    private SimpleAdapter mAdapter;
    /**
     * The page the next request asks for, counted from 1.
     */
    private int page = 1;

    /**
     * @param type "0" all, "1" to repay, "2" repaid, "3" not paid out
     */
    protected BorrowRecordFragment(String type) {
        mType = type;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_borrow_record, container, false);
        mRefreshList = view.findViewById(R.id.refresh_list);
        mAdapter = new SimpleAdapter(mContext, mRows, R.layout.item_borrow_record,
                new String[]{"amount", "time", "status"},
                new int[]{R.id.txt_amount, R.id.txt_time, R.id.txt_status});
        mRefreshList.setAdapter(mAdapter);
        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request, so a pull-up after page 1 asks for page 2
                // and appends its records.
                page++;
                getInfo();
            }
        });
        mRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header row comes first, so data starts at position 1.
                if (position < 1 || position > mList.size()) {
                    return;
                }
                Intent intent = new Intent(mContext, BorrowDetailActivity.class);
                // Subtracting one undoes the header offset, so a tap on position 3 opens the
                // borrow number of mList.get(2).
                intent.putExtra("borrowNo", mList.get(position - 1).getBorrowNo());
                startActivity(intent);
            }
        });
        initData();
        return view;
    }

    /**
     * Reloads from the first page; the record screen calls it after a payment.
     */
    public void initData() {
        // Resetting to 1 makes the next answer clear mList first, so a reload drops the earlier
        // pages.
        page = 1;
        getInfo();
    }

    private void getInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        map.put("type", mType);
        map.put("pageCurrent", String.valueOf(page));
        map.put("pageSize", String.valueOf(PAGE_SIZE));
        // The page is captured now because a pull-up can change page before the answer arrives;
        // the page of the request decides whether to clear.
        final int requestPage = page;
        RequestSever.post("https://loan.example:8443/Borrow/GetBorrowList", map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                // Any other code returns here and leaves the list as it was.
                if (object.getInteger("code") != 200) {
                    return;
                }
                if (requestPage == 1) {
                    mList.clear();
                }
                mList.addAll(JSON.parseArray(object.getString("data"), LastBorrowBean.class));
                showRows();
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onComplete() {
                // The first load from onCreateView starts without a pull, so onRefreshComplete is
                // only called while a refresh is showing.
                if (mRefreshList.isRefreshing()) {
                    mRefreshList.onRefreshComplete();
                }
            }
        }));
    }

    private void showRows() {
        // borrow_status is indexed by the record's status number.
        String[] statusNames = getResources().getStringArray(R.array.borrow_status);
        mRows.clear();
        for (LastBorrowBean bean : mList) {
            Map<String, String> row = new HashMap<>();
            row.put("amount", getString(R.string.num_yuan_demo, bean.getBorrowAmount()));
            row.put("time", bean.getBorrowTime());
            int status = bean.getStatus();
            // A status outside the array, such as -1 or the array's length, shows an empty cell
            // instead of throwing.
            row.put("status", status >= 0 && status < statusNames.length ? statusNames[status] : "");
            mRows.add(row);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
    }
}

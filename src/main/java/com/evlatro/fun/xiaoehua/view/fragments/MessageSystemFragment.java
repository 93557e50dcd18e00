/*
 * Lists notifications with NotifyType "1" for the stored customer id, in pages of 5, with
 * pull-down reload and pull-up paging. onCreateView resets the page counter, the shared mList and
 * the adapter, wires the listeners, and loads page 1. Each gesture updates page and pullFlag, then
 * calls initData, whose reply is appended to mList and shown through MessageAdapter. pullFlag
 * tells onFailed whether to roll back the page, and tells closeLoading how to stop the indicator.
 * A tapped row opens WebActivity when its detail contains "http", and MessageDetailActivity
 * otherwise.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.adapters.MessageAdapter;
import com.evlatro.fun.xiaoehua.base.BaseFragment;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.model.data.MessageBean;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.view.activities.MessageDetailActivity;
import com.evlatro.fun.xiaoehua.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息fragment - 系统消息
 */
public class MessageSystemFragment extends BaseFragment {

    private View mView;
    private PullToRefreshListView mRefreshLayout;
    /**
     * Shared by the adapter and the callbacks. It is only cleared or appended in place, so the
     * adapter keeps a valid reference.
     */
    private List<MessageBean.DataBean> mList;
    private MessageAdapter mAdapter;
    /**
     * Page requested next, sent as pageCurrent. It is reset to 1 on creation and on pull-down, and
     * raised on pull-up.
     */
    private int page;
    /**
     * Set to 1 for pull-down and 2 for pull-up. Only onFailed and closeLoading read it.
     */
    private int pullFlag;

    /**
     * Starting as a pull-up is harmless for the first load, because onFailed never decrements page
     * 1.
     */
    public MessageSystemFragment() {
        page = 1;
        mList = new ArrayList<>();
        pullFlag = 2;   //1：下拉  2：上拉
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_message, null);
        // A recreated view starts again from page 1, with a new adapter for its new list.
        page = 1;
        mList.clear();
        mAdapter = null;
        initView();
        initData();
        return mView;
    }

    private void initData() {
        // getMap is evaluated here, so page already holds the value the last gesture set.
        getInfo("https://backend.example:8443/borrow/NotificationList", getMap());
    }

    private void initView() {
        mRefreshLayout = (PullToRefreshListView) mView.findViewById(R.id.refresh_list);
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                pullFlag = 1;
                // Rows are cleared and the adapter notified before the request, so the reply
                // replaces the list rather than extending stale rows.
                mList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raising page first makes getMap ask for the following page. For example, page 2
                // becomes pageCurrent 3.
                page++;
                pullFlag = 2;
                initData();
            }
        });

        mRefreshLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty list has no row to open, and the lookup below would go out of range.
                if(mList.size() <= 0){
                    return;
                }
                Intent intent = new Intent();
                // The list's header row takes position 0, hence the offset of one into mList.
                MessageBean.DataBean bean = mList.get(position-1);
                String detail = bean.getDetail();
                // A detail containing "http" opens in WebActivity as a URL. Any other detail is
                // shown in MessageDetailActivity with the title, time, icon and type extras.
                if(detail.contains("http")){
                    intent.setClass(mContext, WebActivity.class);
                    intent.putExtra("url",detail);
                    startActivity(intent);
                }else{
                    intent.setClass(mContext, MessageDetailActivity.class);
                    intent.putExtra("title",bean.getTitle());
                    intent.putExtra("time",bean.getCreateTime());
                    intent.putExtra("icon",bean.getIcon());
                    intent.putExtra("content",detail);
                    intent.putExtra("type",bean.getNotifyType());

                    startActivity(intent);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    private void getInfo(String url, Map<String,Object> map) {
        // The loading dialog opened here is closed from each callback through closeLoading.
        showLoading();
        RequestSever.post(url, map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String json) {
                closeLoading();
                MessageBean messageBean = MessageBean.JSONStrToJavaBeanObj(json);
                final List<MessageBean.DataBean> data = messageBean.getData();
                // A null data list adds nothing, and any page advance from a pull-up is kept.
                if(data == null){
                    return;
                }
                // A pull-up extends the list, while a pull-down has already emptied it, so this
                // reply becomes the first page.
                mList.addAll(data);
                // The adapter is created on the view's first non-null response and reused afterwards.
                if(mAdapter == null){
                    mAdapter = new MessageAdapter(mContext, mList);
                    mRefreshLayout.setAdapter(mAdapter);
                }else{
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed() {
                // A failed pull-up takes its page back, so the next one asks for it again.
                if (pullFlag == 2 && page > 1) {
                    page--;
                }
                closeLoading();
            }

            @Override
            public void onComplete() {
                closeLoading();
            }
        }));
    }

    private Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        // Uses "10000" as the customer id when none has been stored.
        String customerId = SharedPreferencesUtils.getString("CustomerId", "10000");
        map.put("CustomerId", customerId);
        // NotifyType "1" picks this feed, and pageSize stays at 5 per request.
        map.put("NotifyType", "1");
        map.put("pageCurrent", String.valueOf(page));
        map.put("pageSize", "5");
        return map;
    }

    private void showLoading() {
        LoadingDialog.getInstance(getActivity()).showLoadDialog(getString(R.string.empty));
    }

    /**
     * Hides the dialog in every case. If the indicator is refreshing, a pull-down ends it after a
     * 1000 ms delay and a pull-up ends it immediately.
     */
    private void closeLoading() {
        LoadingDialog.closeLoadDialog();
        if(mRefreshLayout.isRefreshing()){
            if(pullFlag == 1){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            mRefreshLayout.onRefreshComplete();
                    }
                },1000);
            }else if(pullFlag == 2){
                mRefreshLayout.onRefreshComplete();
            }
        }
    }

}

/*
 * Lists the customer's deferral goods. onCreate sets up the list and its empty view, then initData
 * posts the stored customer id to the goods order endpoint behind a loading dialog. On success the
 * parsed beans go to showGoods. showGoods turns each bean into a title, name and price row for a
 * SimpleAdapter, and wires a row click that opens WebActivity on that product's shop page. The
 * dialog is closed only in onComplete. A request that yields nothing leaves the list without an
 * adapter.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.custom.LoadingDialog;
import com.evlatro.fun.xiaoehua.model.data.DeferGoodsBean;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.Xutils.NetCallBack;
import com.evlatro.fun.xiaoehua.utils.Xutils.RequestSever;
import com.evlatro.fun.xiaoehua.web.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The goods the customer bought with deferrals; a row opens its product page.
 */
public class GoodsRecordActivity extends MainActivity {
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_goods_record);
        setTitle(resToString(R.string.goods_record_title));
        mListView = findViewById(R.id.list_goods);
        // The empty view shows while the list has no adapter or no rows, so it covers the wait for
        // the answer as well as an empty answer.
        mListView.setEmptyView(findViewById(R.id.txt_empty));
        initData();
    }

    private void initData() {
        Map<String, Object> map = new HashMap<>();
        // With no stored customer id the request carries "10000".
        map.put("CustomerId", SharedPreferencesUtils.getString("CustomerId", "10000"));
        LoadingDialog.getInstance(this).showLoadDialog(getString(R.string.empty));
        RequestSever.post("https://api.example:8443/Home/GetGoodsOrderList", map, new NetCallBack(mContext, new NetCallBack.IParseJsonDataCallBack() {
            @Override
            public void onSuccess(String result) {
                showGoods(DeferGoodsBean.JSONStrToJavaBeanObj(result).getData());
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onComplete() {
                LoadingDialog.closeLoadDialog();
            }
        }));
    }

    /**
     * goods is final so the click listener can read it later; rows are built in the same order, so
     * list position i is goods.get(i).
     */
    private void showGoods(final List<DeferGoodsBean.DataBean> goods) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (DeferGoodsBean.DataBean bean : goods) {
            Map<String, String> row = new HashMap<>();
            row.put("title", bean.getTitle());
            row.put("name", bean.getProductName());
            row.put("price", bean.getNowPrice());
            rows.add(row);
        }
        // The key array and the view-id array pair up by index: "title" fills txt_goods_title,
        // "name" fills txt_goods_detail and "price" fills goods_price.
        mListView.setAdapter(new SimpleAdapter(mContext, rows, R.layout.item_goods_record,
                new String[]{"title", "name", "price"},
                new int[]{R.id.txt_goods_title, R.id.txt_goods_detail, R.id.goods_price}));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, WebActivity.class);
                // The bean's id is appended after "#/product/", so a bean with id 42 opens the
                // page ending in "#/product/42".
                intent.putExtra("url", "http://shop-h5.example/#/product/" + goods.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}

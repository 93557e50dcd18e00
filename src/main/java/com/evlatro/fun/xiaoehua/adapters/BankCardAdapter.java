package com.evlatro.fun.xiaoehua.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.model.data.BankCardBean;
import com.evlatro.fun.xiaoehua.utils.BankUtils;

import java.util.List;

/**
 * A row per card: the bank's icon and name and the card number.
 */
public class BankCardAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<BankCardBean.DataBean> mList;

    public BankCardAdapter(Context context, List<BankCardBean.DataBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank_card, parent, false);
        }
        BankCardBean.DataBean bean = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.img_bank)).setImageResource(BankUtils.getBankIc(bean.getBankCode()));
        ((TextView) convertView.findViewById(R.id.txt_bank_name)).setText(BankUtils.getBankName(bean.getBankCode()));
        ((TextView) convertView.findViewById(R.id.txt_card_no)).setText(bean.getCardNo());
        return convertView;
    }
}

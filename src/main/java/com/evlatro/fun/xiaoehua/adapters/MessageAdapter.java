package com.evlatro.fun.xiaoehua.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.model.data.MessageBean;

import java.util.List;

/**
 * A row per message: title, time and the start of its detail.
 */
public class MessageAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<MessageBean.DataBean> mList;

    public MessageAdapter(Context context, List<MessageBean.DataBean> list) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_message, parent, false);
        }
        MessageBean.DataBean bean = mList.get(position);
        ((TextView) convertView.findViewById(R.id.txt_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.txt_time)).setText(bean.getCreateTime());
        ((TextView) convertView.findViewById(R.id.txt_detail)).setText(bean.getDetail());
        return convertView;
    }
}

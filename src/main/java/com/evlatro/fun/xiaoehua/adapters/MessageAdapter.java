/*
 * Shows each message's title, creation time and detail in one row of the message list.
 * BaseListAdapter inflates or reuses the row and passes it here with its bean. The texts are set
 * exactly as the server sent them, with no formatting.
 */
package com.evlatro.fun.xiaoehua.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.model.data.MessageBean;

import java.util.List;

/**
 * A row per message: title, time and the start of its detail.
 */
public class MessageAdapter extends BaseListAdapter<MessageBean.DataBean> {

    public MessageAdapter(Context context, List<MessageBean.DataBean> list) {
        super(context, list, R.layout.item_message);
    }

    @Override
    protected void bind(View row, MessageBean.DataBean bean) {
        ((TextView) row.findViewById(R.id.txt_title)).setText(bean.getTitle());
        ((TextView) row.findViewById(R.id.txt_time)).setText(bean.getCreateTime());
        ((TextView) row.findViewById(R.id.txt_detail)).setText(bean.getDetail());
    }
}

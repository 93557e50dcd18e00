/*
 * Fills each bank card row: BankUtils maps the card's bank code to both the icon and the bank
 * name, and the card number is shown as the bean holds it. Creating and reusing rows is left to
 * BaseListAdapter, which calls bind once for each row it shows.
 */
package com.evlatro.fun.xiaoehua.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.model.data.BankCardBean;
import com.evlatro.fun.xiaoehua.utils.BankUtils;

import java.util.List;

/**
 * A row per card: the bank's icon and name and the card number.
 */
public class BankCardAdapter extends BaseListAdapter<BankCardBean.DataBean> {

    public BankCardAdapter(Context context, List<BankCardBean.DataBean> list) {
        super(context, list, R.layout.item_bank_card);
    }

    /**
     * A reused row is overwritten in all three views, so no text or icon from an earlier card can
     * stay behind.
     */
    @Override
    protected void bind(View row, BankCardBean.DataBean bean) {
        ((ImageView) row.findViewById(R.id.img_bank)).setImageResource(BankUtils.getBankIc(bean.getBankCode()));
        ((TextView) row.findViewById(R.id.txt_bank_name)).setText(BankUtils.getBankName(bean.getBankCode()));
        ((TextView) row.findViewById(R.id.txt_card_no)).setText(bean.getCardNo());
    }
}

/*
 * Presenter-driven screen that receives its bank card data through handleData.
 */
package com.evlatro.fun.xiaoehua.view.interfaces;

import com.evlatro.fun.xiaoehua.model.data.BankCardBean;

public interface IBankCardView extends IBaseView {
    void handleData(BankCardBean bankCardBean);
}

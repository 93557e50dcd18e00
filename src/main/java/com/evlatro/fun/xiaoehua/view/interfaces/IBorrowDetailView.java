/*
 * Presenter-driven screen that receives its borrow detail data through handleData.
 */
package com.evlatro.fun.xiaoehua.view.interfaces;

import com.evlatro.fun.xiaoehua.model.data.BorrowDetailBean;

public interface IBorrowDetailView extends IBaseView {
    void handleData(BorrowDetailBean borrowDetailBean);
}

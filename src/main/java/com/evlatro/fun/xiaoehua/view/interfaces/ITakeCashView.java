package com.evlatro.fun.xiaoehua.view.interfaces;

import com.evlatro.fun.xiaoehua.model.data.TakeCashBean;

public interface ITakeCashView extends IBaseView {
    void handleData(TakeCashBean takeCashBean);

    /**
     * The home info could not be fetched.
     */
    void failNet();
}

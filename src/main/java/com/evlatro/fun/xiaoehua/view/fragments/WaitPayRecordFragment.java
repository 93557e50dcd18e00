/*
 * Borrow record page that sends list type "1", borrows to repay.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

/**
 * 借款记录：待还款的借款
 */
public class WaitPayRecordFragment extends BorrowRecordFragment {

    public WaitPayRecordFragment() {
        super("1");
    }
}

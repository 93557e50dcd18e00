/*
 * Borrow record page that sends list type "2", repaid borrows.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

/**
 * 借款记录：已还清的借款
 */
public class PayDoneRecordFragment extends BorrowRecordFragment {

    public PayDoneRecordFragment() {
        super("2");
    }
}

/*
 * Borrow record page that sends list type "0", all borrows.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

/**
 * 借款记录：所有借款
 */
public class AllRecordFragment extends BorrowRecordFragment {

    public AllRecordFragment() {
        super("0");
    }
}

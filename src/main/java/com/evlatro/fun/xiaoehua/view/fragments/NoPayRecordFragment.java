/*
 * Borrow record page that sends list type "3", not paid out.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

/**
 * 借款记录：未放款的借款
 */
public class NoPayRecordFragment extends BorrowRecordFragment {

    public NoPayRecordFragment() {
        super("3");
    }
}

package com.evlatro.fun.xiaoehua.listeners;

/**
 * Told when a repayment or deferral has been paid.
 */
public interface AfterPayListener {
    void onReceive();
}

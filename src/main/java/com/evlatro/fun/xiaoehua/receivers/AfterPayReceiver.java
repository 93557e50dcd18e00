package com.evlatro.fun.xiaoehua.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlatro.fun.xiaoehua.listeners.AfterPayListener;

/**
 * Receives "com.broadcast.afterPay", which the pay screens send once paid, and tells its listener.
 */
public class AfterPayReceiver extends BroadcastReceiver {
    private AfterPayListener mListener;

    public void setListener(AfterPayListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.onReceive();
        }
    }
}

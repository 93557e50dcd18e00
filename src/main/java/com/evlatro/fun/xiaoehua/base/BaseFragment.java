/*
 * Gives the tabs helpers their screens share: toasts, string lookup and the status bar height, all
 * through the context kept at attach. The hosting activity sets the listener, and a tab calls
 * doEvent to hand control back to it.
 */
package com.evlatro.fun.xiaoehua.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

/**
 * Base of the tabs. The host hands in mListener, which a tab calls to send the user on to
 * certification.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected Context mContext;
    protected OnEventListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext stays null until attach, so these helpers must not run before it.
        mContext = context;
    }

    public void setListener(OnEventListener listener) {
        mListener = listener;
    }

    public void makeToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public String resToString(int resId) {
        return mContext.getString(resId);
    }

    public int getStatusBarHeight() {
        // The result is 0 when the platform defines no status_bar_height dimension.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? mContext.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public interface OnEventListener {
        void doEvent();
    }
}

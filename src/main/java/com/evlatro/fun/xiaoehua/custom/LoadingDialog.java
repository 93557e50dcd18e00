/*
 * Keeps one loading dialog for the whole app, bound to the context last passed to getInstance. A
 * new context closes the old dialog and replaces the instance. The dialog itself is built on the
 * first show and reused after that. closeLoadDialog is static, so request callbacks can close it
 * without a context.
 */
package com.evlatro.fun.xiaoehua.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;

/**
 * The one loading dialog shown while a request runs. getInstance binds it to the screen that
 * shows it; closeLoadDialog closes whichever is showing.
 */
public class LoadingDialog {
    private static LoadingDialog instance;
    private final Context mContext;
    private Dialog mDialog;

    private LoadingDialog(Context context) {
        mContext = context;
    }

    public static LoadingDialog getInstance(Context context) {
        // Contexts are compared by identity: the same screen reuses its dialog, while another
        // screen gets a fresh instance once the old dialog is closed.
        if (instance == null || instance.mContext != context) {
            closeLoadDialog();
            instance = new LoadingDialog(context);
        }
        return instance;
    }

    public void showLoadDialog(String message) {
        // Does nothing for a finishing activity, whose window is going away.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (mDialog == null) {
            mDialog = new Dialog(mContext, R.style.LoadingDialog);
            mDialog.setContentView(R.layout.loading_dialog);
            // Back cancels the dialog; a touch outside it does not.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
        }
        TextView txtLoading = mDialog.findViewById(R.id.txt_loading);
        txtLoading.setText(message);
        // A null or empty message hides the text view, leaving the rest of the layout.
        txtLoading.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // Calling this again while the dialog shows only updates the text.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public static void closeLoadDialog() {
        // Does nothing before the first getInstance or show, or when nothing is showing.
        if (instance != null && instance.mDialog != null && instance.mDialog.isShowing()) {
            instance.mDialog.dismiss();
        }
    }
}

/*
 * Builds and shows a two-button dialog in one call and returns it, so a caller can also dismiss
 * it. The confirm button closes the dialog and then calls okListener with the confirm view; cancel
 * only closes it. Each call creates a new dialog, so calling twice shows two dialogs.
 */
package com.evlatro.fun.xiaoehua.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;

/**
 * A message with a confirm and a cancel button; both close it, and confirm runs okListener
 * first.
 */
public class IOSDialog {

    public static Dialog show(Context context, String message, String okText, String cancelText,
                              final View.OnClickListener okListener) {
        // okListener must be non-null, since confirm calls it without a check.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.ios_dialog);
        ((TextView) dialog.findViewById(R.id.ios_dialog_message)).setText(message);
        TextView ok = dialog.findViewById(R.id.ios_dialog_ok);
        ok.setText(okText);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                okListener.onClick(v);
            }
        });
        TextView cancel = dialog.findViewById(R.id.ios_dialog_cancel);
        cancel.setText(cancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}

/*
 * Inflates its bar into itself and sets the title from the contentDescription given to the view in
 * XML, read once at construction. Back and right-hand taps go to the listener a screen sets.
 * Before setListener, or after setting null, taps do nothing. Changing contentDescription later
 * leaves the shown title as it was.
 */
package com.evlatro.fun.xiaoehua.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.listeners.OnTitleClickListener;

/**
 * A title bar with back and a right-hand action, for screens that hide the base title. Its title
 * is the layout's android:contentDescription.
 */
public class TitleLayout extends RelativeLayout {
    private OnTitleClickListener mListener;

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.title_layout, this, true);
        ((TextView) findViewById(R.id.title_text)).setText(getContentDescription());
        findViewById(R.id.title_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });
        findViewById(R.id.title_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRightClick();
                }
            }
        });
    }

    public void setListener(OnTitleClickListener listener) {
        mListener = listener;
    }
}

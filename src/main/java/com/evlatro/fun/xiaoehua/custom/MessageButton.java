package com.evlatro.fun.xiaoehua.custom;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The "get code" button. start() counts down a minute, during which it stays selected and the
 * screens ask for no new code.
 */
public class MessageButton extends TextView {
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;
    private CountDownTimer mTimer;

    public MessageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("获取验证码");
    }

    public void start() {
        setSelected(true);
        mTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setText((millisUntilFinished / 1000) + "秒后重发");
            }

            @Override
            public void onFinish() {
                setSelected(false);
                setText("重新获取");
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}

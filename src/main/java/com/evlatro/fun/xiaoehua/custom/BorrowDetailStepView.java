/*
 * Builds one trace step in code: it inflates its layout into itself as a vertical stack, and the
 * setters fill the time, summary and detail texts. showLine takes a View visibility constant, so
 * View.GONE removes the connecting line together with its space.
 */
package com.evlatro.fun.xiaoehua.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;

/**
 * One step of a borrow's trace: a connecting line above, the time, a summary and a detail.
 */
public class BorrowDetailStepView extends LinearLayout {

    public BorrowDetailStepView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.borrow_detail_step, this, true);
    }

    public void showLine(int visibility) {
        findViewById(R.id.step_line).setVisibility(visibility);
    }

    public void setCreateTime(String createTime) {
        ((TextView) findViewById(R.id.txt_create_time)).setText(createTime);
    }

    public void setSummary(String summary) {
        ((TextView) findViewById(R.id.txt_summary)).setText(summary);
    }

    public void setDetail(String detail) {
        ((TextView) findViewById(R.id.txt_detail)).setText(detail);
    }
}

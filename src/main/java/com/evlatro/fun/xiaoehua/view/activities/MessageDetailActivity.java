/*
 * Shows one message's title, time, text and optional image, all taken from intent extras.
 * initIntent must run before initView, because initView copies those fields into the views.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;

public class MessageDetailActivity extends MainActivity {
    private String mTitle;
    private String mTime;
    private String mIcon;
    private String mContent;
    /**
     * Defaults to 0 when the extra is absent. Only the value 2 is checked, and it hides the image
     * view.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_message_detail);
        initIntent();
        setTitle("消息详情");
        initView();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mTime = intent.getStringExtra("time");
        mIcon = intent.getStringExtra("icon");
        mContent = intent.getStringExtra("content");
        mType = intent.getIntExtra("type", 0);

    }

    private void initView() {
        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtTime = (TextView) findViewById(R.id.txt_time);
        ImageView icon = (ImageView) findViewById(R.id.img_message);
        TextView txtContent = (TextView) findViewById(R.id.txt_content);
        txtTitle.setText(mTitle);
        txtTime.setText(mTime);
        txtContent.setText(mContent);
        // 类型为2时不显示图片
        if (mType == 2) {
            // A type of 2 hides the view, but a non-empty icon URL below is still loaded into the
            // hidden view.
            icon.setVisibility(View.GONE);
        }
        // 传了图片就显示
        if (mIcon != null && !TextUtils.isEmpty(mIcon)) {
            // Runs only for a non-empty icon URL. Otherwise the view keeps whatever image the
            // layout gives it.
            Glide.with(mContext).load(mIcon).into(icon);
        }
    }

    @Override
    public void onClick(View v) {

    }
}

/*
 * Settings screen whose one handled action is the exit button, which logs the user out. It closes
 * all collected activities and wipes stored preferences except the phone number. It then reopens
 * the splash screen and reports the sign-off to Umeng analytics.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.utils.ActivityCollector;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

public class MineSetActivity extends MainActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.mine_set);
        setTitle(resToString(R.string.set_title));
        initView();
    }


    private void initView() {
        Button btnExit = (Button) findViewById(R.id.set_exit);
        btnExit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_exit:

                ActivityCollector.removeAllActivity();
                // The phone number is read before removeAll erases every key, then written back so
                // it survives logout; if none was stored, the R.string.empty text is saved
                // instead.
                String phone = SharedPreferencesUtils.getString("phone",
                        getString(R.string.empty));
                SharedPreferencesUtils.removeAll();
                SharedPreferencesUtils.commitString("phone", phone);
                startActivity(new Intent(this, SplashActivity.class));
                //友盟统计登出
                MobclickAgent.onProfileSignOff();
                break;
        }

    }
}

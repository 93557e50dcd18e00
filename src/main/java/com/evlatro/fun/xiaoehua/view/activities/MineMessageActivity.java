/*
 * Shows a two-tab message screen where tapping the system or person header swaps which of two
 * fragments is visible in frame_layout and restyles the headers to mark the active tab. Both
 * fragments are created once with the activity and then kept. switchFragment adds a fragment on
 * its first visit and afterwards only hides and shows, so each tab's fragment stays in the manager
 * between switches. currentFragment is the state that links one switch to the next, and the caller
 * must commit every transaction switchFragment returns.
 */
package com.evlatro.fun.xiaoehua.view.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.MainActivity;
import com.evlatro.fun.xiaoehua.view.fragments.MessagePersonFragment;
import com.evlatro.fun.xiaoehua.view.fragments.MessageSystemFragment;

public class MineMessageActivity extends MainActivity {

    private TextView mTxtSystem;
    private TextView mTxtPerson;

    private View mFlagSystem;
    private View mFlagPerson;

    /**
     * Tracks the fragment now on screen so the next switch knows what to hide; it starts as a bare
     * Fragment that is never added, so the first switch still has a value to pass to hide.
     */
    Fragment currentFragment = new Fragment();
    private MessageSystemFragment messageSystemFragment = new MessageSystemFragment();
    private MessagePersonFragment messagePersonFragment = new MessagePersonFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addBodyView(R.layout.activity_mine_message);
        setTitle(resToString(R.string.mine_message_title));
        initView();

    }

    private void initView() {
        ((LinearLayout) findViewById(R.id.layout_system)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.layout_person)).setOnClickListener(this);

        mTxtSystem = (TextView) findViewById(R.id.txt_system);
        mTxtPerson = (TextView) findViewById(R.id.txt_person);
        mFlagSystem = findViewById(R.id.flag_system);
        mFlagPerson = findViewById(R.id.flag_person);

        // Opens the system tab by default; header colours and flags are only changed by clicks,
        // not here.
        switchFragment(messageSystemFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_system:
                switchFragment(messageSystemFragment).commit();
                // The active tab's text gets #333333 and the inactive one #858585, and only the
                // active header's flag stays visible while the other is GONE.
                mTxtSystem.setTextColor(Color.parseColor("#333333"));
                mTxtPerson.setTextColor(Color.parseColor("#858585"));

                mFlagSystem.setVisibility(View.VISIBLE);
                mFlagPerson.setVisibility(View.GONE);

                break;

            case R.id.layout_person:
                switchFragment(messagePersonFragment).commit();
                mTxtSystem.setTextColor(Color.parseColor("#858585"));
                mTxtPerson.setTextColor(Color.parseColor("#333333"));

                mFlagSystem.setVisibility(View.GONE);
                mFlagPerson.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds but does not commit a transaction, and the previous fragment is hidden in both
     * branches. On its first selection a fragment is added with its class name as tag; after that
     * it is only shown. currentFragment is updated before the caller commits.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.frame_layout, targetFragment, targetFragment.getClass().getName());
        } else {
            // Already added, so only visibility changes; reselecting the current tab hides and
            // then shows the same fragment in one transaction.
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        return transaction;
    }
}

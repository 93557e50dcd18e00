/*
 * Certification tab. onCreateView sizes the status-bar spacer and sends all four rows to onClick.
 * It hides the sesame and carrier rows when their setting is "0", and fills each row's state text
 * from a stored boolean flag. The states are read again in onResume and whenever the fragment is
 * shown again, so a check completed elsewhere appears on return. onClick opens IdentifyActivity
 * only for an identity that is not yet verified; every other row shows a wait toast.
 */
package com.evlatro.fun.xiaoehua.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.R;
import com.evlatro.fun.xiaoehua.base.BaseFragment;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.IdentifyActivity;

/**
 * The certify tab: the four checks with their state from the flags that the cash tab stores. The
 * sesame and carrier rows show as IsShowZhiMaFen / IsShowYunYingShang say. Only the identity
 * check is done in this app.
 */
public class CertifyFragment extends BaseFragment {
    private View mView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_certify, container, false);
        // The spacer takes the status bar's height so the content starts below it.
        mView.findViewById(R.id.view_state_bar).getLayoutParams().height = getStatusBarHeight();
        mView.findViewById(R.id.layout_identify).setOnClickListener(this);
        mView.findViewById(R.id.layout_contact).setOnClickListener(this);
        View layoutZhima = mView.findViewById(R.id.layout_zhima);
        layoutZhima.setOnClickListener(this);
        // Any value but "0", including a setting never stored (read as "1"), leaves the row
        // visible.
        layoutZhima.setVisibility(SharedPreferencesUtils.getString("IsShowZhiMaFen", "1").equals("0") ? View.GONE : View.VISIBLE);
        View layoutMobile = mView.findViewById(R.id.layout_mobile);
        layoutMobile.setOnClickListener(this);
        layoutMobile.setVisibility(SharedPreferencesUtils.getString("IsShowYunYingShang", "1").equals("0") ? View.GONE : View.VISIBLE);
        showStates();
        return mView;
    }

    private void showStates() {
        showState(R.id.txt_identify_state, "IsIdentityVerify");
        showState(R.id.txt_contact_state, "IsContactVerify");
        showState(R.id.txt_zhima_state, "IsZhimaVerify");
        showState(R.id.txt_mobile_state, "IsMobSupplierVerify");
    }

    /**
     * A flag that was never stored reads as false, so its row shows the not-done text.
     */
    private void showState(int viewId, String flag) {
        ((TextView) mView.findViewById(viewId)).setText(SharedPreferencesUtils.getBoolean(flag, false)
                ? R.string.certify_done : R.string.certify_not_done);
    }

    @Override
    public void onResume() {
        super.onResume();
        showStates();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment with show/hide does not call onResume again, so the flags are read
        // again here.
        if (!hidden) {
            showStates();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_identify) {
            // An identity that is already verified gets the done text as a toast instead of
            // reopening the form.
            if (SharedPreferencesUtils.getBoolean("IsIdentityVerify", false)) {
                makeToast(getString(R.string.certify_done));
            } else {
                startActivity(new Intent(mContext, IdentifyActivity.class));
            }
        } else {
            makeToast(getString(R.string.pls_wait_us));
        }
    }
}

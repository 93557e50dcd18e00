/*
 * Covers the home screen's cash tab, a loan application started from it, and the identity check.
 * Each test creates a customer on AppTest's server and opens HomeActivity through openHome.
 * openHome fills the home and cash fields that shown and the tests read, so it must run first. The
 * tab shows one of three layouts: waiting for certification, ready with an amount picked on a seek
 * bar, or a money state for an outstanding borrow. The tests check what makes the tab reload: a
 * confirmed application's result, the after-pay broadcast, a pull-down refresh, and the
 * certify-change flag raised by a committed identity check.
 */
package com.evlatro.fun.xiaoehua;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.authreal.api.AuthBuilder;
import com.evlatro.fun.xiaoehua.application.FunApp;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.ConfirmBorrowActivity;
import com.evlatro.fun.xiaoehua.view.activities.HomeActivity;
import com.evlatro.fun.xiaoehua.view.activities.IdentifyActivity;
import com.evlatro.fun.xiaoehua.view.fragments.CertifyFragment;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cash tab, a loan application and the identity check.
 */
public class CashTabTest extends AppTest {
    /**
     * Both are set by openHome and used by every helper and assertion that looks at the cash tab.
     */
    private HomeActivity home;
    private View cash;

    /**
     * Waits for the take_cash fragment to be added and keeps its view, then waits for the system
     * title to have text as the sign that the tab's data has loaded.
     */
    private void openHome() {
        home = launch(HomeActivity.class);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("take_cash") != null);
        cash = home.getSupportFragmentManager().findFragmentByTag("take_cash").getView();
        waitFor(() -> !((TextView) cash.findViewById(R.id.txt_system_title)).getText().toString().isEmpty());
    }

    /**
     * Looks the id up inside the cash tab's view, so openHome must have run.
     */
    private boolean shown(int id) {
        return cash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void uncertifiedCustomerIsSentToCertification() throws Exception {
        // This customer is not certified, so the tab shows the certification prompt instead of the
        // ready layout.
        customer("13700000001", false, true);
        openHome();
        assertTrue(shown(R.id.layout_wait_certify));
        assertFalse(shown(R.id.layout_ready_state));
        // The certify button switches the home screen to the certify fragment, which sits under
        // the tab_supermarket tab.
        click(cash.findViewById(R.id.btn_apply_certify));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("certify").isVisible());
        assertTrue(home.findViewById(R.id.tab_supermarket).isSelected());
    }

    @Test
    public void tiersPickTheHighestAffordableAndSnap() throws Exception {
        customer("13700000002", true, true);
        openHome();
        // The seek bar starts at the highest tier this customer can take: progress 100, shown as
        // 1500.
        assertTrue(shown(R.id.layout_ready_state));
        TextView max = cash.findViewById(R.id.take_cash_ready_max);
        assertEquals("1500", max.getText().toString());
        SeekBar seek = cash.findViewById(R.id.seek);
        assertEquals(100, seek.getProgress());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        // setProgress alone does not call onStopTrackingTouch, so the release is called directly;
        // it snaps to the nearer stop: 74 drops to 50 and shows 1000, and 76 rises to 100 and
        // shows 1500.
        seek.setProgress(74);
        listener.onStopTrackingTouch(seek);
        assertEquals(50, seek.getProgress());
        assertEquals("1000", max.getText().toString());
        seek.setProgress(76);
        listener.onStopTrackingTouch(seek);
        assertEquals(100, seek.getProgress());
        assertEquals("1500", max.getText().toString());
    }

    @Test
    public void bannerNoticesAndServiceMenu() throws Exception {
        customer("13700000003", true, true);
        openHome();
        Banner banner = cash.findViewById(R.id.banner);
        // The first banner page opens a web page under the app server's Html path.
        click(banner.getChildAt(0));
        Intent page = next(home);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").startsWith("https://app.example:8443/Html/"));

        click(cash.findViewById(R.id.message_layout));
        assertEquals("com.evlatro.fun.xiaoehua.view.activities.MineMessageActivity",
                next(home).getComponent().getClassName());

        // The service menu leads to a call dialog; confirming it starts a dial intent for the
        // service number stored in shared preferences.
        click(cash.findViewById(R.id.img_service));
        Dialog menu = ShadowDialog.getLatestDialog();
        click(menu.findViewById(R.id.service_tel));
        Dialog call = ShadowDialog.getLatestDialog();
        click(call.findViewById(R.id.ios_dialog_ok));
        Intent dial = next(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + SharedPreferencesUtils.getString("service_tel", "?"), dial.getDataString());

        // The WeChat button shows the code overlay on the home screen, and its close button hides
        // it again.
        click(cash.findViewById(R.id.img_wechat));
        assertEquals(View.VISIBLE, home.findViewById(R.id.wechat_code_layout).getVisibility());
        click(home, R.id.wechat_code_close);
        assertEquals(View.GONE, home.findViewById(R.id.wechat_code_layout).getVisibility());
    }

    @Test
    public void applicationIsConfirmedAndTheTabReloads() throws Exception {
        String customerId = customer("13700000004", true, true);
        // Both permissions are granted up front, so the apply button goes straight to the confirm
        // screen; the next test covers the request when they are missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        openHome();
        click(cash.findViewById(R.id.img_apply));
        Intent confirmIntent = next(home);
        assertEquals(ConfirmBorrowActivity.class.getName(), confirmIntent.getComponent().getClassName());
        // Money and Period carry what the tab picked: the top tier of 1500 and a period of 14.
        assertEquals("1500", confirmIntent.getStringExtra("Money"));
        assertEquals("14", confirmIntent.getStringExtra("Period"));

        // The confirm screen is launched by hand from a copy of the started intent, and the test
        // waits until the bank card line shows the customer's card.
        ConfirmBorrowActivity confirm = launch(ConfirmBorrowActivity.class, new Intent(confirmIntent));
        waitFor(() -> text(confirm, R.id.txt_bank_card).contains("2233445"));
        click(confirm, R.id.btn_confirm);
        waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The confirmed application becomes this customer's first borrow on the server, whose
        // Status field must read 4.
        String borrowNo = server.borrowNos(customerId).get(0);
        assertEquals(4, ((Number) server.borrow(borrowNo).get("Status")).intValue());

        // Returning RESULT_OK to the home screen reloads the tab into its money state, with the
        // take_cash_money_wait_pay_back title.
        shadowOf(home).receiveResult(confirmIntent, Activity.RESULT_OK, new Intent());
        waitFor(() -> shown(R.id.layout_money_state));
        assertEquals(home.getString(R.string.take_cash_money_wait_pay_back),
                ((TextView) cash.findViewById(R.id.txt_money_info_title)).getText().toString());
    }

    @Test
    public void applyWaitsForSmsAndCallLogPermissions() throws Exception {
        customer("13700000007", true, true);
        openHome();
        String[] perms = {Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG};
        click(cash.findViewById(R.id.img_apply));
        // The system's permission screen opens first; its answers reach the activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(home).getAction());
        // Both answers go back with the request code that was asked for: a denial shows the
        // permission toast and starts nothing, and granting both afterwards opens the confirm
        // screen.
        int requestCode = shadowOf(home).getLastRequestedPermission().requestCode;
        home.onRequestPermissionsResult(requestCode, perms,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.need_sms_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).peekNextStartedActivity());

        home.onRequestPermissionsResult(requestCode, perms,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertOpens(home, ConfirmBorrowActivity.class);
    }

    @Test
    public void payBroadcastAndPullReloadTheTab() throws Exception {
        String customerId = customer("13700000005", true, true);
        openHome();
        assertTrue(shown(R.id.layout_ready_state));
        // The borrow is made on the server after the tab has loaded, so the tab still shows the
        // ready state until the broadcast makes it reload.
        borrow(customerId);
        home.sendBroadcast(new Intent("com.broadcast.afterPay"));
        waitFor(() -> shown(R.id.layout_money_state));

        payByCard("Borrow/Repay", customerId, server.borrowNos(customerId).get(0));
        SwipeRefreshLayout refresh = cash.findViewById(R.id.refresh_layout);
        // The pull gesture ends in the layout's listener, which the support library keeps private.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The layout is put into the refreshing state a real pull leaves it in before onRefresh
        // runs; after the repayment the reload should bring back the ready state.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> shown(R.id.layout_ready_state));
    }

    @Test
    public void identityCheckCommitsAndTheCashTabReloads() throws Exception {
        customer("13700000006", false, true);
        openHome();
        click(home, R.id.tab_supermarket);
        // The identity item on the certify fragment opens IdentifyActivity, which is then launched
        // by hand.
        CertifyFragment certify = (CertifyFragment) home.getSupportFragmentManager().findFragmentByTag("certify");
        click(certify.getView().findViewById(R.id.layout_identify));
        assertOpens(home, IdentifyActivity.class);

        IdentifyActivity identify = launch(IdentifyActivity.class);
        // With no result set through AuthBuilder in this test, the front-card check ends in a
        // toast and fills in no name.
        click(identify, R.id.img_front);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(text(identify, R.id.txt_name).isEmpty());
        // A passed check without classify is a failure too.
        AuthBuilder.setResult("{\"ret_code\":\"000000\",\"result_auth\":\"T\"}");
        click(identify, R.id.img_face);
        waitToast("认证失败");

        // No risk_tag: the identity is taken all the same.
        AuthBuilder.setResult("{\"ret_code\":\"000000\",\"result_auth\":\"T\",\"classify\":\"2\",\"id_name\":\"李四\","
                + "\"id_no\":\"110101199002022345\",\"flag_sex\":\"女\",\"addr_card\":\"北京\",\"start_card\":\"2015.01.01-2035.01.01\","
                + "\"url_frontcard\":\"https://app.example:8443/img/front.png\",\"url_backcard\":\"https://app.example:8443/img/back.png\","
                + "\"url_photoliving\":\"https://app.example:8443/img/face.png\"}");
        // A passed result that includes classify and the identity fields fills in the name and ID
        // number on the screen.
        click(identify, R.id.img_face);
        waitFor(() -> text(identify, R.id.txt_name).equals("李四"));
        assertEquals("110101199002022345", text(identify, R.id.txt_id_num));
        // Committing finishes the screen, stores IsIdentityVerify and raises FunApp's
        // certify-change flag.
        click(identify, R.id.btn_commit);
        waitFor(identify::isFinishing);
        assertTrue(SharedPreferencesUtils.getBoolean("IsIdentityVerify", false));
        assertTrue(FunApp.isCertifyChange());

        // Going back to the cash tab reloads it into the ready state and clears the flag.
        click(home, R.id.tab_take_cash);
        waitFor(() -> shown(R.id.layout_ready_state));
        assertFalse(FunApp.isCertifyChange());
    }
}

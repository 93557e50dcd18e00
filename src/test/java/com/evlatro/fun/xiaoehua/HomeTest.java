/*
 * Tests HomeActivity's start-up and navigation against AppTest's server. It covers the version
 * check and the update dialog, with its install and unknown-sources paths. It also covers tab
 * switching and how the chosen tab survives recreation, the mall and WeChat code features reached
 * from the cash tab, and the back key. The server's version state picks which dialog, if any,
 * appears. home creates a customer, launches the activity and waits for the take_cash fragment.
 */
package com.evlatro.fun.xiaoehua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evlatro.fun.xiaoehua.view.activities.HomeActivity;
import com.evlatro.fun.xiaoehua.view.fragments.CertifyFragment;
import com.evlatro.fun.xiaoehua.view.fragments.MallFragment;
import com.evlatro.fun.xiaoehua.view.fragments.MineFragment;

import org.junit.Test;

import java.io.File;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's version check, update, tabs and exit, and the mall tab.
 */
public class HomeTest extends AppTest {

    /**
     * The server's version state has to be set before this is called, since the tests expect the
     * dialog to be up as soon as it returns.
     */
    private HomeActivity home() throws Exception {
        customer("13900000001", true, true);
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("take_cash") != null);
        return home;
    }

    @Test
    public void latestVersionShowsNoDialogAndOpensCashTab() throws Exception {
        HomeActivity home = home();
        // With the default version state no update dialog appears, yet a download URL is still
        // stored under url.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(home.findViewById(R.id.tab_take_cash).isSelected());
        assertEquals("https://app.example:8443/download/app.apk",
                com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils.getString("url", ""));
    }

    @Test
    public void normalUpdateDownloadsAndInstalls() throws Exception {
        // Version state 2 gives a dialog that can be cancelled; with installs allowed, accepting
        // it starts a view intent for the APK's package-archive type.
        server.setVersionState("2");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        HomeActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent install = next(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void installWithoutPermissionAsksForUnknownSources() throws Exception {
        server.setVersionState("2");
        // With installs not allowed, accepting opens the unknown-sources settings screen instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        HomeActivity home = home();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Intent settings = next(home);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Opened in this task, so its result comes back when the user leaves it.
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // A cancelled return starts nothing; once installs are allowed, an OK return goes on to
        // the install intent.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(home).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Intent.ACTION_VIEW, next(home).getAction());
    }

    @Test
    public void failedVersionCheckStillOpensCashTab() throws Exception {
        customer("13900000002", true, true);
        // Stopping the server makes the version request fail, and the home screen must still open
        // on the cash tab.
        server.stop();
        HomeActivity home = launch(HomeActivity.class);
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("take_cash") != null);
        assertTrue(home.findViewById(R.id.tab_take_cash).isSelected());
    }

    @Test
    public void forcedUpdateRefusedClosesTheApp() throws Exception {
        // Version state 3 gives a dialog that cannot be cancelled, and refusing it finishes the
        // home screen.
        server.setVersionState("3");
        HomeActivity home = home();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(home.isFinishing());
    }

    @Test
    public void tabsSwitchAndRecreationRestoresTheTab() throws Exception {
        customer("13900000002", true, true);
        // Built through a controller, so its state can be saved and the activity destroyed and
        // rebuilt below.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("take_cash") != null);
        // Each tab click shows its fragment under a fixed tag and moves the selection to that tab.
        click(home, R.id.tab_mine);
        Fragment mine = home.getSupportFragmentManager().findFragmentByTag("mine");
        assertTrue(mine instanceof MineFragment && mine.isVisible());
        assertTrue(home.findViewById(R.id.tab_mine).isSelected());
        assertFalse(home.findViewById(R.id.tab_take_cash).isSelected());
        click(home, R.id.tab_supermarket);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("certify") instanceof CertifyFragment);

        Bundle state = new Bundle();
        // Saves the state while the certify tab is showing, destroys the activity and builds a new
        // one from that state; after idle the new screen must show certify again and keep
        // take_cash hidden.
        controller.saveInstanceState(state).pause().stop().destroy();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup(state).get();
        idle();
        Fragment certify = again.getSupportFragmentManager().findFragmentByTag("certify");
        assertTrue(certify.isVisible());
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("take_cash").isHidden());
    }

    @Test
    public void mallTabShowsTheShop() throws Exception {
        HomeActivity home = home();
        // The goods button on the cash tab switches to the mall tab, whose WebView loads the shop
        // page.
        click(home.getSupportFragmentManager().findFragmentByTag("take_cash").getView().findViewById(R.id.img_goods));
        MallFragment mall = (MallFragment) home.getSupportFragmentManager().findFragmentByTag("mall");
        assertTrue(mall.isVisible());
        assertTrue(home.findViewById(R.id.tab_mall).isSelected());
        WebView web = mall.getView().findViewById(R.id.web_view);
        assertEquals("http://shop-h5.example/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void weChatCodeIsSavedToTheGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = home();
        click(home.getSupportFragmentManager().findFragmentByTag("take_cash").getView().findViewById(R.id.img_wechat));
        ImageView code = home.findViewById(R.id.wechat_code);
        // The code image arrives asynchronously, so saving waits for a drawable; afterwards the
        // public Pictures directory should hold exactly one file.
        waitFor(() -> code.getDrawable() != null);
        click(home, R.id.wechat_code_save);
        waitToast("已保存到相册");
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
    }

    @Test
    public void firstBackOnlyWarns() throws Exception {
        // The second press within two seconds ends the process, which a test can't survive.
        HomeActivity home = home();
        // A single back key-down goes straight to onKeyDown; the screen stays open and shows the
        // exit warning toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the home screen's mine tab and the screens it opens, against the backend provided by the
 * base test class. The tab tests call openMine first. It launches HomeActivity, waits for the cash
 * tab fragment, switches to the mine tab and waits until the profile name has loaded, so later
 * lookups read filled views. The other tests launch the suggestion, goods record and settings
 * screens directly after setting up a customer. They check the result on screen, in the backend's
 * records and in the stored preferences.
 */
package com.evlatro.fun.xiaoehua;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.BorrowRecordActivity;
import com.evlatro.fun.xiaoehua.view.activities.GoodsRecordActivity;
import com.evlatro.fun.xiaoehua.view.activities.HomeActivity;
import com.evlatro.fun.xiaoehua.view.activities.MineSetActivity;
import com.evlatro.fun.xiaoehua.view.activities.SplashActivity;
import com.evlatro.fun.xiaoehua.view.activities.SuggestActivity;
import com.evlatro.fun.xiaoehua.web.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab, suggestions, goods record, settings and logout.
 */
public class MineTest extends AppTest {
    /**
     * Both fields are set by openMine and stay null until it has run.
     */
    private HomeActivity home;
    private View mine;

    private void openMine() {
        home = launch(HomeActivity.class);
        // The tab is clicked only after the home screen has added its cash tab fragment under the
        // tag "take_cash".
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("take_cash") != null);
        click(home, R.id.tab_mine);
        // The fragment's root view is kept, so later findViewById calls see the values loaded into
        // it after this point.
        mine = home.getSupportFragmentManager().findFragmentByTag("mine").getView();
        // The name starts empty and is filled when the profile arrives; reading the phone or
        // balance before this would race that load.
        waitFor(() -> !((TextView) mine.findViewById(R.id.txt_name)).getText().toString().isEmpty());
    }

    @Test
    public void profileAndRecordsNeedAllFourChecks() throws Exception {
        customer("13600000001", true, true);
        openMine();
        assertEquals("13600000001", ((TextView) mine.findViewById(R.id.txt_phone)).getText().toString());
        // 1500.00 is a fresh customer's limit in the backend (1500, scaled to two decimals).
        assertEquals("1500.00", ((TextView) mine.findViewById(R.id.txt_account_money)).getText().toString());

        // The flags are stored by the cash tab; one missing check sends the user to certify.
        SharedPreferencesUtils.commitBoolean("IsZhimaVerify", false);
        click(mine.findViewById(R.id.layout_record));
        assertEquals(home.getString(R.string.take_cash_notice_inspect), ShadowToast.getTextOfLatestToast());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("certify").isVisible());

        // With every check true again, each entry below opens its own screen instead of the
        // certify fragment.
        SharedPreferencesUtils.commitBoolean("IsZhimaVerify", true);
        click(mine.findViewById(R.id.myOrder));
        assertOpens(home, BorrowRecordActivity.class);
        click(mine.findViewById(R.id.layout_suggest));
        assertOpens(home, SuggestActivity.class);
        click(mine.findViewById(R.id.mine_set));
        assertOpens(home, MineSetActivity.class);
    }

    @Test
    public void serviceShowsTheWeChatAccountToCopy() throws Exception {
        customer("13600000002", true, true);
        // ChatType 2 is set both on the backend and in storage, so the service entry sees 2 from
        // either source and takes the WeChat path.
        server.setSetting("ChatType", "2");
        SharedPreferencesUtils.commitString("ChatType", "2");
        openMine();
        click(mine.findViewById(R.id.layout_my_service));
        // Confirming the dialog copies the account; the clipboard must then match the stored
        // service_wechat_num.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ios_dialog_ok));
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SharedPreferencesUtils.getString("service_wechat_num", "?"),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void suggestionIsSent() throws Exception {
        customer("13600000003", true, true);
        SuggestActivity suggest = launch(SuggestActivity.class);
        // An empty suggestion is refused on the screen with a toast before anything is sent.
        click(suggest, R.id.btn_commit);
        assertEquals(suggest.getString(R.string.pls_input_suggest), ShadowToast.getTextOfLatestToast());
        type(suggest.findViewById(R.id.edit_suggest), "希望额度更高");
        click(suggest, R.id.btn_commit);
        // The screen finishes only after the backend accepted the text, which then appears in the
        // backend's suggestion list.
        waitFor(suggest::isFinishing);
        assertTrue(server.suggestions().toString().contains("希望额度更高"));
    }

    @Test
    public void goodsRecordOpensTheProductPage() throws Exception {
        String customerId = customer("13600000004", true, true);
        // A goods order only exists after a card-paid deferral in goods mode (the backend's
        // default APP_MODE is 2), so the borrow is deferred before the record screen opens.
        String borrowNo = borrow(customerId);
        payByCard("Borrow/Defer", customerId, borrowNo);
        GoodsRecordActivity goods = launch(GoodsRecordActivity.class);
        ListView list = goods.findViewById(R.id.list_goods);
        // The list adapter arrives asynchronously; a count of 1 is the single order created by the
        // deferral.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        Intent page = next(goods);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Each goods order entry starts with the goods id before a space, and the product page URL
        // must end with that id.
        String goodsId = server.goodsOrders(customerId).get(0).split(" ")[0];
        assertEquals("http://shop-h5.example/#/product/" + goodsId, page.getStringExtra("url"));
    }

    @Test
    public void logoutKeepsOnlyThePhone() throws Exception {
        customer("13600000005", true, true);
        // APP_MODE is stored first so the test can show that logout clears it too.
        SharedPreferencesUtils.commitString("APP_MODE", "2");
        MineSetActivity set = launch(MineSetActivity.class);
        click(set, R.id.set_exit);
        assertOpens(set, SplashActivity.class);
        assertTrue(set.isFinishing());
        assertEquals("13600000005", SharedPreferencesUtils.getString("phone", ""));
        assertEquals("", SharedPreferencesUtils.getString("Access_Token", ""));
        assertEquals("", SharedPreferencesUtils.getString("APP_MODE", ""));
        // Counting every entry in fun_config proves that the phone is the only key left, not just
        // that two known keys were cleared.
        assertEquals(1, RuntimeEnvironment.getApplication()
                .getSharedPreferences("fun_config", Context.MODE_PRIVATE).getAll().size());
    }
}

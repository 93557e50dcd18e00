/*
 * Checks the bank card list and the message centre against AppTest's server. MyBankCardActivity
 * has two modes, chosen by the from extra. Opened from mine, it sends the customer to
 * AddBankCardActivity and reloads when result code 3 comes back. Opened with no_mine, a click on a
 * card returns that card with result code 2. The message test reads each tab's list through
 * messages and rows, pages the system notices five at a time and opens their detail. It also
 * checks a failed refresh on the personal tab and a system tab whose view is made again.
 */
package com.evlatro.fun.xiaoehua;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.AddBankCardActivity;
import com.evlatro.fun.xiaoehua.view.activities.MessageDetailActivity;
import com.evlatro.fun.xiaoehua.view.activities.MineMessageActivity;
import com.evlatro.fun.xiaoehua.view.activities.MyBankCardActivity;
import com.evlatro.fun.xiaoehua.view.fragments.MessagePersonFragment;
import com.evlatro.fun.xiaoehua.view.fragments.MessageSystemFragment;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bank cards and messages.
 */
public class CardsAndMessagesTest extends AppTest {

    @Test
    public void cardIsAddedAndListReloads() throws Exception {
        customer("13300000001", true, false);
        // This customer starts with no card, so the empty layout with its add button appears.
        MyBankCardActivity cards = launch(MyBankCardActivity.class, new Intent().putExtra("from", "mine"));
        waitFor(() -> cards.findViewById(R.id.no_bank_layout).getVisibility() == View.VISIBLE);
        click(cards, R.id.btn_no_bank);
        Intent addIntent = next(cards);
        assertEquals(AddBankCardActivity.class.getName(), addIntent.getComponent().getClassName());

        // Robolectric records started intents without running them, so the add screen is launched
        // by hand.
        AddBankCardActivity add = launch(AddBankCardActivity.class);
        click(add, R.id.btn_commit);
        assertEquals(add.getString(R.string.pls_input_card_no), ShadowToast.getTextOfLatestToast());
        type(add.findViewById(R.id.edit_card_no), "6217000011112222333");
        click(add, R.id.btn_commit);
        // A valid number is submitted, and the screen finishes with result code 3, the code the
        // card list reloads on.
        waitFor(add::isFinishing);
        assertEquals(3, shadowOf(add).getResultCode());

        // Returns result code 3 to the card list as if the add screen had finished; the list
        // should then show the one new card and hide the empty layout.
        shadowOf(cards).receiveResult(addIntent, 3, null);
        ListView list = cards.findViewById(R.id.recycler_bank_card);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, cards.findViewById(R.id.no_bank_layout).getVisibility());
    }

    @Test
    public void pickModeReturnsTheCard() throws Exception {
        customer("13300000002", true, true);
        // With from set to no_mine the list acts as a picker: clicking a card finishes the screen
        // with result code 2, with the card number and bank code in the result intent.
        MyBankCardActivity cards = launch(MyBankCardActivity.class, new Intent().putExtra("from", "no_mine"));
        ListView list = cards.findViewById(R.id.recycler_bank_card);
        waitFor(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertTrue(cards.isFinishing());
        assertEquals(2, shadowOf(cards).getResultCode());
        assertEquals("6222020200112233445", shadowOf(cards).getResultIntent().getStringExtra("BankCardNo"));
        assertEquals("ICBC", shadowOf(cards).getResultIntent().getStringExtra("BankCode"));
    }

    /**
     * Looks up a message tab's fragment by its class name, the tag it is added under, and returns
     * the ListView inside its pull-to-refresh wrapper.
     */
    private static ListView messages(MineMessageActivity activity, Class<?> tab) {
        PullToRefreshListView refresh = activity.getSupportFragmentManager().findFragmentByTag(tab.getName())
                .getView().findViewById(R.id.refresh_list);
        return refresh.getRefreshableView();
    }

    /**
     * Counts data rows without the header and footers, and gives 0 while no adapter is set, so
     * waits can poll before the first load.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void messagesPageByFiveAndOpenTheirDetail() throws Exception {
        customer("13300000003", true, true);
        MineMessageActivity activity = launch(MineMessageActivity.class);
        ListView system = messages(activity, MessageSystemFragment.class);
        // The first page holds five notices; clicking the list's last position loads five more,
        // and clicking position 0, the header, reloads only the first page, back to five rows.
        waitFor(() -> rows(system) == 5);
        shadowOf(system).performItemClick(system.getCount() - 1);
        waitFor(() -> rows(system) == 10);
        shadowOf(system).performItemClick(0);
        waitFor(() -> rows(system) == 5);

        // Positions count the header row: 1 is the newest notice, 5 the fifth, whose detail is a link.
        shadowOf(system).performItemClick(1);
        Intent detail = next(activity);
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("节假日安排", detail.getStringExtra("title"));
        shadowOf(system).performItemClick(5);
        Intent page = next(activity);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example:8443/Html/notice.html", page.getStringExtra("url"));

        // Switching to the personal tab shows its flag.
        click(activity, R.id.layout_person);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flag_person).getVisibility());
        ListView person = messages(activity, MessagePersonFragment.class);
        waitFor(() -> rows(person) >= 1);
        // A pull-down that fails leaves no rows behind, and the list is told so.
        SharedPreferencesUtils.commitString("CustomerId", "99999");
        // Clicking the header starts the pull-down refresh, which fails for this CustomerId; the
        // wait ends once the wrapper stops refreshing.
        shadowOf(person).performItemClick(0);
        waitFor(() -> !((PullToRefreshListView) person.getParent()).isRefreshing());
        assertEquals(0, rows(person));
        assertEquals(person.getHeaderViewsCount() + person.getFooterViewsCount(), person.getCount());

        // A view made again loads the first page into its own list.
        Fragment systemTab = activity.getSupportFragmentManager().findFragmentByTag(MessageSystemFragment.class.getName());
        // commitNow runs the detach and the attach at once, destroying and recreating the tab's
        // view, so messages must be called again to reach the new list.
        activity.getSupportFragmentManager().beginTransaction().detach(systemTab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(systemTab).commitNow();
        ListView again = messages(activity, MessageSystemFragment.class);
        waitFor(() -> rows(again) == 5);
    }
}

/*
 * Drives the borrow record list and a single borrow's detail screen through Robolectric against
 * AppTest's server, creating a customer and a borrow in each test. The record test reads each
 * ViewPager page's rows through list and rows. It then checks that a repayment followed by the
 * after-pay broadcast moves the borrow from one page to another. The detail tests go through
 * detail, which launches BorrowDetailActivity and waits for it to load. They then check the
 * detail's figures, the agreement popup, the repay and renewal buttons, and the check that stops a
 * settled borrow from being repaid again.
 */
package com.evlatro.fun.xiaoehua;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.BorrowDetailActivity;
import com.evlatro.fun.xiaoehua.view.activities.BorrowRecordActivity;
import com.evlatro.fun.xiaoehua.view.activities.PayBackActivity;
import com.evlatro.fun.xiaoehua.view.activities.PayBackInterestActivity;
import com.evlatro.fun.xiaoehua.view.fragments.AllRecordFragment;
import com.evlatro.fun.xiaoehua.view.fragments.NoPayRecordFragment;
import com.evlatro.fun.xiaoehua.view.fragments.PayDoneRecordFragment;
import com.evlatro.fun.xiaoehua.view.fragments.WaitPayRecordFragment;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The borrow records and a borrow's detail.
 */
public class BorrowTest extends AppTest {

    /**
     * Page classes in the pager's order, so an index here is a pager item: 0 AllRecordFragment, 1
     * WaitPayRecordFragment, 2 PayDoneRecordFragment, 3 NoPayRecordFragment; clicking the paid tab
     * landing on item 2 relies on this order.
     */
    private static final Class<?>[] PAGES = {AllRecordFragment.class, WaitPayRecordFragment.class,
            PayDoneRecordFragment.class, NoPayRecordFragment.class};

    /**
     * Matches the exact class of each live fragment and returns the ListView inside that page's
     * pull-to-refresh wrapper; a page the pager has not created yet fails with an AssertionError
     * instead of returning null.
     */
    private static ListView list(BorrowRecordActivity records, int page) {
        for (Fragment fragment : records.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == PAGES[page]) {
                return ((PullToRefreshListView) fragment.getView().findViewById(R.id.refresh_list)).getRefreshableView();
            }
        }
        throw new AssertionError("page not created");
    }

    /**
     * Counts data rows only, because the adapter count also covers the header and footer views: an
     * adapter reporting 2 with one header and no footer gives 1 here.
     */
    private static int rows(BorrowRecordActivity records, int page) {
        ListView list = list(records, page);
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void recordPagesFollowTabsAndReloadAfterPay() throws Exception {
        String customerId = customer("13500000001", true, true);
        String borrowNo = borrow(customerId);
        BorrowRecordActivity records = launch(BorrowRecordActivity.class);
        ViewPager pager = records.findViewById(R.id.view_pager);
        // The condition is a lambda so it can be rechecked while the pages load; one new borrow
        // should appear on both the all page and the waiting page.
        waitFor(() -> rows(records, 0) == 1 && rows(records, 1) == 1);
        assertEquals(0, rows(records, 2));
        assertEquals(0, rows(records, 3));

        // Tabs and pager stay in step both ways: a tab click moves the pager, and moving the pager
        // selects the matching tab.
        click(records, R.id.txt_pay_done);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(records.findViewById(R.id.txt_pay_done).isSelected());
        pager.setCurrentItem(1);
        assertTrue(records.findViewById(R.id.txt_wait_pay).isSelected());

        // The repayment is made on the server, and the pages learn of it through the after-pay
        // broadcast; the wait expects the borrow to have left the waiting page for the paid page.
        payByCard("Borrow/Repay", customerId, borrowNo);
        records.sendBroadcast(new Intent("com.broadcast.afterPay"));
        waitFor(() -> rows(records, 2) == 1 && rows(records, 1) == 0);

        // Position 1, not 0, because the header view takes position 0; clicking the borrow's row
        // starts the detail screen with its borrow number.
        shadowOf(list(records, 0)).performItemClick(1);
        Intent detail = next(records);
        assertEquals(BorrowDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(borrowNo, detail.getStringExtra("borrowNo"));
    }

    /**
     * Launches the detail for one borrow number and returns once the borrow time field has text,
     * which the tests take as the sign that the detail has loaded.
     */
    private BorrowDetailActivity detail(String borrowNo) {
        BorrowDetailActivity detail = launch(BorrowDetailActivity.class, new Intent().putExtra("borrowNo", borrowNo));
        waitFor(() -> !text(detail, R.id.mBorrowTime).isEmpty());
        return detail;
    }

    @Test
    public void detailShowsFiguresAndAgreements() throws Exception {
        String customerId = customer("13500000002", true, true);
        // The stored name and ID number are read back into the auto-repay agreement URL checked
        // below.
        SharedPreferencesUtils.commitString("name", "张三");
        SharedPreferencesUtils.commitString("idCardNo", "110101199001011234");
        BorrowDetailActivity detail = detail(borrow(customerId));
        // Each amount is formatted through the same yuan string resource the screen uses: 1000.00
        // borrowed, 900.00 received and 1140.00 still owed.
        assertEquals(detail.getString(R.string.num_yuan_demo, "1000.00"), text(detail, R.id.mBorrowAmount));
        assertEquals(detail.getString(R.string.num_yuan_demo, "900.00"), text(detail, R.id.mIncomeAmount));
        assertEquals(detail.getString(R.string.num_yuan_demo, "1140.00"), text(detail, R.id.mRemainAmountBottom));
        // The bank name ends with the last four digits of the card number, in brackets; the full
        // card number appears in the agreement URL below.
        assertTrue(text(detail, R.id.mBankName).endsWith("(3445)"));
        // With nothing repaid yet, the last repayment time shows a dash.
        assertEquals("-", text(detail, R.id.mLastRepayTime));
        assertTrue(((android.view.ViewGroup) detail.findViewById(R.id.step_layout)).getChildCount() >= 3);

        // The agreement link opens a popup window whose buttons each start a web page; the latest
        // popup is read from the application shadow.
        click(detail, R.id.txt_agreement);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.popup_auto_repay));
        Intent page = next(detail);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://loan.example:8443/Html/autorepay.html?name=张三&bankCardNum=6222020200112233445"
                + "&openBank=工商银行&papersNum=110101199001011234", page.getStringExtra("url"));
        click(popup.getContentView().findViewById(R.id.popup_borrow));
        // The borrow agreement URL carries the borrowed amount.
        assertTrue(next(detail).getStringExtra("url").contains("&borrowNum=1000.00&everyDayOverRate="));
        click(popup.getContentView().findViewById(R.id.popup_cancel));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void repayAndDeferAreValidatedFirst() throws Exception {
        String customerId = customer("13500000003", true, true);
        String borrowNo = borrow(customerId);
        BorrowDetailActivity detail = detail(borrowNo);
        // Repaying passes on the amount still owed, the same 1140.00 shown at the bottom of the
        // detail.
        click(detail, R.id.btn_pay_back);
        Intent pay = next(detail);
        assertEquals(PayBackActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1140.00", pay.getStringExtra("borrow_amount"));

        // A second detail screen is launched for the renewal check, so the started activity is
        // read from that screen's own queue.
        BorrowDetailActivity again = detail(borrowNo);
        click(again, R.id.btn_apply_renewal);
        assertEquals(PayBackInterestActivity.class.getName(), next(again).getComponent().getClassName());

        // Once the borrow is repaid, the pay-back layout is hidden, so validateRepay is called
        // directly with the request parameters; for the settled borrow it ends in a toast and
        // starts no screen.
        payByCard("Borrow/Repay", customerId, borrowNo);
        BorrowDetailActivity settled = detail(borrowNo);
        assertEquals(View.GONE, settled.findViewById(R.id.layout_pay_back).getVisibility());
        settled.validateRepay(new java.util.HashMap<String, Object>() {{
            put("CustomerId", customerId);
            put("borrowNo", borrowNo);
            put("tradeType", "refund");
        }});
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(shadowOf(settled).peekNextStartedActivity() == null);
    }
}

/*
 * Covers repaying and deferring a borrow: card, Alipay, WeChat and QR-code payment on
 * PayBackActivity, deferral in both app modes on PayBackInterestActivity, and WXPayEntryActivity
 * passing a WeChat result back. payBack sets up a customer with one borrow and opens the repay
 * screen. It waits until the bound card number shows, because card payment sends that number.
 * customerId and borrowNo are fields, so after paying a test can read the borrow's status, expiry
 * and goods orders from the backend.
 */
package com.evlatro.fun.xiaoehua;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.view.activities.ConfirmBorrowActivity;
import com.evlatro.fun.xiaoehua.view.activities.MyBankCardActivity;
import com.evlatro.fun.xiaoehua.view.activities.PayBackActivity;
import com.evlatro.fun.xiaoehua.view.activities.PayBackInterestActivity;
import com.evlatro.fun.xiaoehua.web.WebActivity;
import com.evlatro.fun.xiaoehua.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Repaying, deferring and the WeChat pay result.
 */
public class PayTest extends AppTest {
    /**
     * Set by payBack or by the test itself; each test uses its own phone number, so the customers
     * do not share borrows.
     */
    private String customerId;
    private String borrowNo;

    private PayBackActivity payBack() throws Exception {
        customerId = customer("13400000001", true, true);
        borrowNo = borrow(customerId);
        PayBackActivity pay = launch(PayBackActivity.class,
                new Intent().putExtra("borrowNo", borrowNo).putExtra("borrow_amount", "1140.00"));
        // The screen is returned only once the customer's bound card is shown, since a card
        // payment must name a card bound to that customer.
        waitFor(() -> text(pay, R.id.txt_bank_card).contains("6222020200112233445"));
        return pay;
    }

    /** Card pay asks for an SMS code: types the one the server sent into the code layout. */
    private void enterSmsCode(Activity pay, String phone) {
        // The code is typed only after the layout turns visible, which happens once the pay step
        // has requested a code.
        waitFor(() -> pay.findViewById(R.id.message_layout).getVisibility() == View.VISIBLE);
        type(pay.findViewById(R.id.password), server.lastSmsCode(phone));
    }

    private boolean paySuccessShown(PayBackActivity pay) {
        return pay.findViewById(R.id.pay_success_layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cardRepaymentSettlesAndAnnounces() throws Exception {
        PayBackActivity pay = payBack();
        assertEquals("1140.00", text(pay, R.id.txt_wait_pay));
        click(pay, R.id.btn_pay);
        enterSmsCode(pay, "13400000001");
        waitFor(() -> paySuccessShown(pay));
        // Status 5 is "repaid" in the backend's numbering; a card repayment pays the whole
        // remaining amount and sets it.
        assertEquals(5, ((Number) server.borrow(borrowNo).get("Status")).intValue());
        List<Intent> sent = shadowOf(pay.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, so any broadcasts sent earlier in the test do not
        // affect the result.
        assertEquals("com.broadcast.afterPay", sent.get(sent.size() - 1).getAction());

        click(pay, R.id.btn_borrow_again);
        Intent confirm = next(pay);
        assertEquals(ConfirmBorrowActivity.class.getName(), confirm.getComponent().getClassName());
        // Borrowing again offers the customer's full limit of 1500.00, not the 1140 just repaid.
        assertEquals("1500.00", confirm.getStringExtra("Money"));
    }

    @Test
    public void anotherCardIsPickedFromTheList() throws Exception {
        PayBackActivity pay = payBack();
        click(pay, R.id.layout_other_card);
        Intent pick = next(pay);
        assertEquals(MyBankCardActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("no_mine", pick.getStringExtra("from"));
        // The card list's answer is fed back with result code 2. The bank code ABC is shown by its
        // bank name, followed by the full card number in brackets.
        shadowOf(pay).receiveResult(pick, 2, new Intent().putExtra("BankCardNo", "6228480011223344")
                .putExtra("BankCode", "ABC"));
        assertEquals("农业银行(6228480011223344)", text(pay, R.id.txt_bank_card));
    }

    @Test
    public void alipayUnpaidKeepsTheBorrowOpenAndPaidSucceeds() throws Exception {
        PayBackActivity pay = payBack();
        click(pay, R.id.layout_ali_pay);
        click(pay, R.id.btn_pay);
        // Before a result status is set, the Alipay call ends in the failure toast, and the borrow
        // keeps status 4 (paid out, to repay).
        waitToast("支付失败");
        assertTrue(!paySuccessShown(pay));
        assertEquals(4, ((Number) server.borrow(borrowNo).get("Status")).intValue());

        // 9000 is Alipay's success status; with it the same pay click now reaches the success
        // layout.
        PayTask.setResultStatus("9000");
        click(pay, R.id.btn_pay);
        waitFor(() -> paySuccessShown(pay));
    }

    @Test
    public void weChatResultReachesThePayScreen() throws Exception {
        PayBackActivity pay = payBack();
        click(pay, R.id.layout_wechat_pay);
        click(pay, R.id.btn_pay);
        // The toast shows that the WeChat order request has returned; the payment result only
        // arrives later, through WXPayEntryActivity.
        waitFor(() -> ShadowToast.shownToastCount() > 0);

        WXPayEntryActivity entry = launch(WXPayEntryActivity.class);
        PayResp failed = new PayResp();
        // -2 is WeChat's user-cancel code: the entry screen shows the failure toast and finishes.
        failed.errCode = -2;
        entry.onResp(failed);
        idle();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());

        PayResp paid = new PayResp();
        paid.errCode = 0;
        // A fresh entry screen is needed because the first one has finished; errCode 0 makes the
        // waiting pay screen show its success layout.
        launch(WXPayEntryActivity.class).onResp(paid);
        idle();
        assertTrue(paySuccessShown(pay));
    }

    @Test
    public void codePayShowsTheQrLayouts() throws Exception {
        // With IsShowWeiXin 0, choosing WeChat opens the QR payee layout filled from the stored
        // name and image URL, instead of placing an order.
        SharedPreferencesUtils.commitString("IsShowWeiXin", "0");
        SharedPreferencesUtils.commitString("wechat_pay_name", "收款人");
        SharedPreferencesUtils.commitString("wechat_pay_url", "https://app.example:8443/img/wechat_pay.png");
        PayBackActivity pay = payBack();
        click(pay, R.id.layout_wechat_pay);
        click(pay, R.id.btn_pay);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.other_pay_layout).getVisibility());
        assertEquals("收款人", text(pay, R.id.txt_code_master));
        assertEquals(pay.getString(R.string.pay_back_wechat), text(pay, R.id.txt_pay_way_title));
        ImageView code = pay.findViewById(R.id.img_code);
        // The QR image loads asynchronously, so saving is tried only after the drawable is set.
        waitFor(() -> code.getDrawable() != null);
        // Both permissions are granted first, so saving the QR image goes on to the album and
        // produces the saved toast.
        shadowOf(pay.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(pay, R.id.btn_save_code);
        waitToast("已保存到相册");
        click(pay, R.id.close);
        assertEquals(View.GONE, pay.findViewById(R.id.other_pay_layout).getVisibility());
    }

    @Test
    public void deferBuysTheGoodsInGoodsMode() throws Exception {
        customerId = customer("13400000002", true, true);
        borrowNo = borrow(customerId);
        SharedPreferencesUtils.commitString("APP_MODE", "2");
        // The expiry is read before deferring so it can be compared with the moved one afterwards.
        String expiry = (String) ((java.util.Map<?, ?>) server.borrow(borrowNo).get("RepayInfo")).get("ExpireTime");
        PayBackInterestActivity defer = launch(PayBackInterestActivity.class, new Intent().putExtra("borrowNo", borrowNo));
        waitFor(() -> !text(defer, R.id.txt_goods_title).isEmpty() && !text(defer, R.id.txt_bank_card).isEmpty());
        assertEquals(View.VISIBLE, defer.findViewById(R.id.goods_layout).getVisibility());
        assertEquals(View.GONE, defer.findViewById(R.id.pay_interest_layout).getVisibility());
        // In goods mode the amount due is the goods price, because the backend charges the first
        // defer goods' price for a deferral.
        assertEquals(text(defer, R.id.goods_price), text(defer, R.id.txt_wait_pay));

        click(defer, R.id.goods_layout);
        Intent goodsPage = next(defer);
        assertEquals(WebActivity.class.getName(), goodsPage.getComponent().getClassName());
        assertTrue(goodsPage.getStringExtra("url").startsWith("http://shop-h5.example/#/product/"));

        click(defer, R.id.btn_pay);
        enterSmsCode(defer, "13400000002");
        waitFor(defer::isFinishing);
        // A card deferral in goods mode adds exactly one goods order for the customer.
        assertEquals(1, server.goodsOrders(customerId).size());
        String moved = (String) ((java.util.Map<?, ?>) server.borrow(borrowNo).get("RepayInfo")).get("ExpireTime");
        // Expiry times use the form yyyy-MM-dd HH:mm:ss, so string order is time order; a deferral
        // moves the expiry on by one 14-day period.
        assertTrue(moved.compareTo(expiry) > 0);
    }

    @Test
    public void interestModeShowsTheInterest() throws Exception {
        customerId = customer("13400000003", true, true);
        // APP_MODE 1 selects the interest layout and hides the goods one.
        SharedPreferencesUtils.commitString("APP_MODE", "1");
        PayBackInterestActivity defer = launch(PayBackInterestActivity.class,
                new Intent().putExtra("borrowNo", borrow(customerId)));
        assertEquals(View.VISIBLE, defer.findViewById(R.id.pay_interest_layout).getVisibility());
        assertEquals(View.GONE, defer.findViewById(R.id.goods_layout).getVisibility());
    }
}

package com.evlatro.fun.xiaoehua;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.authreal.api.AuthBuilder;
import com.evlatro.fun.xiaoehua.utils.SharedPreferencesUtils;
import com.evlatro.fun.xiaoehua.utils.UIHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens under Robolectric against the backend stand-in, with helpers that wait
 * for the network answers, which reach the main looper from worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        server.reset();
        // Glide's singleton would keep the cache folders of an earlier test's application.
        Glide.tearDown();
        // So would FileProvider's roots.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        AuthBuilder.setResult(null);
        PayTask.setResultStatus(null);
        // The fast-click gate is static, and each test's clock starts again from zero.
        Field lastClick = UIHelper.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, Long.MIN_VALUE / 2);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, a frame at a time so that views lay out and draw, until the condition
     * holds.
     */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /**
     * Taps a view the way a person would, a second after the last tap.
     */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("not clickable", view.performClick());
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The next screen that the activity opened, waiting for it.
     */
    protected static Intent next(final Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Intent assertOpens(Activity activity, Class<?> cls) {
        Intent opened = next(activity);
        assertEquals(cls.getName(), opened.getComponent().getClassName());
        return opened;
    }

    protected static void waitToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Posts to the backend stand-in directly, as the app would, for the state a test starts from.
     */
    protected static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example:8443/" + path).openConnection();
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, read);
        }
        return JSON.parseObject(body.toString("UTF-8"));
    }

    /**
     * A registered customer with password "pwd123", logged in as the login screens leave it.
     */
    protected String customer(String phone, boolean identified, boolean withCard) throws Exception {
        post("Customer/SendSMS", "phone", phone, "type", "1");
        post("Customer/Register", "phone", phone, "validateCode", server.lastSmsCode(phone), "loginPwd", "pwd123");
        JSONObject data = post("Customer/LoginCustomer", "phoneNo", phone, "loginPwd", "pwd123").getJSONObject("data");
        String customerId = data.getString("customerId");
        SharedPreferencesUtils.commitString("phone", phone);
        SharedPreferencesUtils.commitString("Access_Token", data.getString("Access_Token"));
        SharedPreferencesUtils.commitString("CustomerId", customerId);
        if (identified) {
            post("Customer/IdentityAuth", "phone", phone, "name", "张三", "cardNo", "110101199001011234");
        }
        if (withCard) {
            post("BankCard/AddBankCard", "CustomerId", customerId, "cardNo", "6222020200112233445", "bankCode", "ICBC");
        }
        return customerId;
    }

    /**
     * Pays a borrow (Borrow/Repay or Borrow/Defer) by card, with the SMS code that the pay screens ask for.
     */
    protected void payByCard(String path, String customerId, String borrowNo) throws Exception {
        String phone = SharedPreferencesUtils.getString("phone", "");
        post("Customer/SendSMS", "phone", phone, "type", "6");
        post(path, "CustomerId", customerId, "borrowNo", borrowNo, "payType", "4",
                "cardNo", "6222020200112233445", "smsCode", server.lastSmsCode(phone));
    }

    /**
     * A paid-out borrow of 1000 for a customer with a card.
     */
    protected String borrow(String customerId) throws Exception {
        String cardId = post("BankCard/GetBankCardList", "CustomerId", customerId).getJSONArray("data")
                .getJSONObject(0).getString("Id");
        return post("Borrow/ApplyBorrow", "CustomerId", customerId, "Money", "1000", "Period", "14",
                "BankCardId", cardId).getJSONObject("data").getString("BorrowNo");
    }
}

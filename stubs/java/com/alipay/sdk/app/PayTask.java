// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a hosted billing service that no
// registry serves and that cannot be reached. payV2 answers "6001" (not paid: the user left)
// unless a test has set the result status with setResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Not paid: the payment was left before it was made. */
    public static final String STATUS_NOT_PAID = "6001";

    private static volatile String sResultStatus;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** Test hook: the resultStatus every later payV2 answers with; null brings back "6001". */
    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    /** Pays orderInfo; meant for a worker thread. Answers resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = sResultStatus != null ? sResultStatus : STATUS_NOT_PAID;
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        if ("9000".equals(status)) {
            answer.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"}}");
            answer.put("memo", "");
        } else {
            answer.put("result", "");
            answer.put("memo", "8000".equals(status) ? "支付结果确认中" : "用户中途取消");
        }
        return answer;
    }
}

/*
 * Pulls "resultStatus" and "result" out of the map the Alipay SDK returns. A null map, or a
 * missing key, leaves that field null.
 */
package com.evlatro.fun.xiaoehua.utils.aliPayUtils;

import java.util.Map;

/**
 * The Alipay SDK's answer to payV2: resultStatus ("9000" paid, "8000" pending) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}

package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Alipay's SDK, which calls Alipay's servers over the internet. Nothing is paid
 * here: authV2 answers unpaid (resultStatus "4000"). answerForTests is for tests only; the app
 * never calls it.
 */
public class AuthTask {

    private static volatile String resultStatus = "4000";

    public AuthTask(Activity activity) {
    }

    /** For tests only: the resultStatus later authV2 calls answer, e.g. "9000". */
    public static void answerForTests(String status) {
        resultStatus = status;
    }

    /**
     * Ignores orderInfo and showLoading; Alipay's SDK opens Alipay to authorize.
     */
    public Map<String, String> authV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "9000".equals(resultStatus) ? "" : "支付未完成");
        return result;
    }
}

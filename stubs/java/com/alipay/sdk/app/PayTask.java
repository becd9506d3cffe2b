// Stand-in for the AliPay SDK's PayTask (billing, not served here). No AliPay app or payment
// service is present, so every payment ends unpaid: "4000" (payment failed). Only a test may make
// it answer otherwise, through answerForTest.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String UNPAID = "4000";

    private static volatile String testResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only; the app never calls it. Makes later pay calls answer resultStatus (e.g.
     * "9000" paid); null restores the unpaid answer.
     */
    public static void answerForTest(String resultStatus) {
        testResultStatus = resultStatus;
    }

    /**
     * Blocks like the SDK's pay and answers in its format,
     * "resultStatus={...};memo={...};result={...}".
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        Log.d("PayTask", "pay from " + activity + ": " + orderInfo);
        String status = testResultStatus == null ? UNPAID : testResultStatus;
        String memo = UNPAID.equals(status) ? "支付失败" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}

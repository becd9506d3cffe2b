/*
 * Pulls the resultStatus code out of a payment result string by splitting it on ';' and taking the
 * text inside the braces of the part that starts with 'resultStatus={'.
 */
package com.brivatia.peanuthull.tunnel.alipay;

import android.text.TextUtils;

/**
 * 支付结果：parses the string PayTask.pay returns, "resultStatus={9000};memo={...};result={...}".
 * resultStatus 9000 = 支付成功, 8000 = 处理中, 4000 = 支付失败, 6001 = 用户取消, 6002 = 网络错误.
 */
public class PayResult {

    private static final String RESULT_STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        // Null or empty input leaves the status null.
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String item : rawResult.split(";")) {
            if (item.startsWith(RESULT_STATUS) && item.endsWith("}")) {
                // Example: 'resultStatus={9000};memo={}' yields '9000'; a later matching part
                // would overwrite an earlier one.
                resultStatus = item.substring(RESULT_STATUS.length(), item.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}

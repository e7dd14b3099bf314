/*
 * Parses the Alipay result string by splitting it on semicolons and keeping the text inside the
 * braces of the resultStatus part; a null input leaves the status null.
 */
package com.sydefen.custom.data;

/**
 * 支付宝支付结果，格式如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String mResultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                // For "resultStatus={9000}" this keeps "9000". Parts that do not match are
                // ignored.
                mResultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    /**
     * @return 9000 支付成功，8000 结果确认中，其他为失败；没有时为null
     */
    public String getResultStatus() {
        return mResultStatus;
    }
}

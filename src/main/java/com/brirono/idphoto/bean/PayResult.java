package com.brirono.idphoto.bean;

import java.util.Map;

/**
 * Alipay's answer as a map: resultStatus ("9000" paid, "8000" pending, else failed) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    /**
     * Keys missing from the map leave the fields null. Compare as "9000".equals(getResultStatus())
     * so that case cannot throw.
     */
    public PayResult(Map<String, String> rawResult) {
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

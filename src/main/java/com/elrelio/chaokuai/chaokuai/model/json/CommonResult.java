package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

/**
 * The plain reply of many requests. resultCode 0 is success; resultMsg carries either a message
 * to show or a small payload (an id, a URL, a version "ver#flag", a verify key).
 */
public class CommonResult {

    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        return "CommonResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                '}';
    }
}

package com.elrelio.chaokuai.chaokuai.pay.alipay;

import android.util.Base64;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * The Alipay client's answer, a string of the form
 * resultStatus={9000};memo={...};result={partner="..."&...&sign_type="RSA"&sign="..."}.
 * resultStatus "9000" means paid. parseResult also checks the RSA signature of the result
 * against Keys.PUBLIC.
 */
public class Result {

    private static final String TAG = Result.class.getSimpleName();

    private final String raw;

    public String resultStatus;
    private String memo;
    public boolean isSignOk;

    private String result;

    /**
     * Reads the fields; never throws, whatever the string holds (or null).
     */
    public Result(String raw) {
        // Mapping null to "" lets getContent call indexOf freely, so the constructor cannot throw.
        this.raw = StringUtils.defaultString(raw);
        resultStatus = getContent(this.raw, "resultStatus");
        memo = getContent(this.raw, "memo");
        result = getContent(this.raw, "result");
    }

    public String getResult() {
        return result;
    }

    /**
     * Reads the fields again and sets isSignOk: true only when the result carries a signature
     * that Keys.PUBLIC verifies (SHA1withRSA over the part before "&sign_type=").
     */
    public void parseResult() {
        // parseResult reads from raw again, which overwrites any value a caller wrote into
        // resultStatus.
        resultStatus = getContent(raw, "resultStatus");
        memo = getContent(raw, "memo");
        result = getContent(raw, "result");
        isSignOk = checkSign(result);
    }

    private static boolean checkSign(String result) {
        try {
            // The signed text ends just before "&sign_type=". Example: for
            // partner="a"&sign_type="RSA"&sign="x" the content is partner="a". Without that
            // marker, or with no sign value, the result counts as unsigned.
            int signTypeAt = result.indexOf("&sign_type=");
            String sign = StringUtils.substringBetween(result, "sign=\"", "\"");
            if (signTypeAt < 0 || StringUtils.isEmpty(sign)) {
                return false;
            }
            String content = result.substring(0, signTypeAt);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(
                    new X509EncodedKeySpec(Base64.decode(Keys.PUBLIC, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(publicKey);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "signature check failed", e);
            return false;
        }
    }

    /**
     * The text inside key={...}; "" when the key is absent.
     */
    private static String getContent(String src, String key) {
        String prefix = key + "={";
        int start = src.indexOf(prefix);
        if (start < 0) {
            return "";
        }
        start += prefix.length();
        // "};" closes every field except the last one, which falls back to the final '}'. Example:
        // memo in "resultStatus={9000};memo={}" gives "". A key with no closing '}' after it also
        // gives "".
        int end = src.indexOf("};", start);
        if (end < 0) {
            end = src.lastIndexOf('}');
        }
        if (end < start) {
            return "";
        }
        return src.substring(start, end);
    }

    @Override
    public String toString() {
        return "Result{" +
                "resultStatus='" + resultStatus + '\'' +
                ", memo='" + memo + '\'' +
                ", result='" + result + '\'' +
                ", isSignOk=" + isSignOk +
                '}';
    }
}

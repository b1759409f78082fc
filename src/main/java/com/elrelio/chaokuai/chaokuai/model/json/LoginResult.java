/*
 * Holds the fields of a login response as parsed by the Google HTTP client JSON parser: each @Key
 * field, private ones included, is filled from the JSON key of the same name, so renaming a field
 * changes which key it reads. Besides the result code and message, it carries profile data (image
 * URL, sex, nickname, mobile, location) and a push-message setting, all exposed through plain
 * getters and setters.
 */
package com.elrelio.chaokuai.chaokuai.model.json;

import com.google.api.client.util.Key;

public class LoginResult {

    @Key
    private int resultCode;

    @Key
    private String resultMsg;

    @Key
    private String profileImgUrl;

    @Key
    private int profileSex;

    @Key
    private String profileNickName;

    @Key
    private String mobile;

    @Key
    private String location;

    /**
     * Held as an int, not a boolean, so callers compare it with numbers.
     */
    @Key
    private int receivePushMessage;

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

    public String getProfileNickName() {
        return profileNickName;
    }

    public void setProfileNickName(String profileNickName) {
        this.profileNickName = profileNickName;
    }

    public int getProfileSex() {
        return profileSex;
    }

    public void setProfileSex(int profileSex) {
        this.profileSex = profileSex;
    }

    public String getProfileImgUrl() {
        return profileImgUrl;
    }

    public void setProfileImgUrl(String profileImgUrl) {
        this.profileImgUrl = profileImgUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getReceivePushMessage() {
        return receivePushMessage;
    }

    public void setReceivePushMessage(int receivePushMessage) {
        this.receivePushMessage = receivePushMessage;
    }

    /**
     * Prints every field for logging; a field added to the class must also be added here, or it
     * will be missing from log output.
     */
    @Override
    public String toString() {
        return "LoginResult{" +
                "resultCode=" + resultCode +
                ", resultMsg='" + resultMsg + '\'' +
                ", profileImgUrl='" + profileImgUrl + '\'' +
                ", profileSex=" + profileSex +
                ", profileNickName='" + profileNickName + '\'' +
                ", mobile='" + mobile + '\'' +
                ", location='" + location + '\'' +
                ", receivePushMessage=" + receivePushMessage +
                '}';
    }
}

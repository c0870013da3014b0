/*
 * Mutable bean for the account's own profile: id, nickname, signature and an int version, with
 * plain getters and setters and no checks.
 */
package com.yuntongxun.ecsdk;

/**
 * The account's own profile.
 */
public class PersonInfo {

    private String userId;
    private String nickName;
    private String sign;
    /**
     * Starts at 0 until setVersion is called.
     */
    private int version;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}

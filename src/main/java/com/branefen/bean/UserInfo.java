/*
 * A plain mutable account record. Its eight fields match the columns that DBOpenHelper writes in
 * insertUser and reads back in selectDefaultUser, and no setter checks its input.
 */
package com.branefen.bean;

import java.io.Serializable;

/**
 * A signed-in account; pages pass it between each other in Bundles.
 */
public class UserInfo implements Serializable {
    /**
     * The key of the local user table, so storing another UserInfo with the same name replaces
     * that row.
     */
    private String userName;
    private String token;
    private String cookie;
    /** 1 guest, 2 Facebook, 3 Google, 4 user name, 5 Line, 6 Twitter (LoginMainPage.userType). */
    private int type;
    /**
     * Kept as an int column in the local table; it is 0 until set.
     */
    private int isBind;
    private String bindSSonType;
    private String applyDel;
    private String lastTime;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsBind() {
        return isBind;
    }

    public void setIsBind(int isBind) {
        this.isBind = isBind;
    }

    public String getBindSSonType() {
        return bindSSonType;
    }

    public void setBindSSonType(String bindSSonType) {
        this.bindSSonType = bindSSonType;
    }

    public String getApplyDel() {
        return applyDel;
    }

    public void setApplyDel(String applyDel) {
        this.applyDel = applyDel;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }
}

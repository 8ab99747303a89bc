/*
 * Bean for one saved login account, built by DBOpenHelper from a table row. The name constructor
 * and setUserName both recompute crypticUserName from the name through Utils.disposePhone, so the
 * two stay in step unless setCrypticUserName is called directly.
 */
package com.branefen.bean;

import com.branefen.utils.Utils;

import java.io.Serializable;

/**
 * 用户基本信息
 *
 */
public class UserInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized instances still be read after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 8432220774683427905L;

    private String userName;              // 用户账号
    private String token;              // token
    private String cookie;                 // cookie
    private String lastTime;                 // 最后一次登录时间
    private String crypticUserName;           // 加密后的用户账号
    /**
     * DBOpenHelper stores 1 here for the account it last saved through insertUser and 0 for every
     * other account.
     */
    private int defaultLogin;              // 是否是登录用户

    public UserInfo(String userName) {
        this.userName = userName;
        this.setCrypticUserName(Utils.disposePhone(userName));
    }

    /**
     * Leaves every field null or 0. fillUser then sets the name through setUserName, which also
     * fills crypticUserName.
     */
    public UserInfo() {

    }

    public int getDefaultLogin() {
        return defaultLogin;
    }

    public void setDefaultLogin(int defaultLogin) {
        this.defaultLogin = defaultLogin;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        this.setCrypticUserName(Utils.disposePhone(userName));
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

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public String getCrypticUserName() {
        return crypticUserName;
    }

    public void setCrypticUserName(String crypticUserName) {
        this.crypticUserName = crypticUserName;
    }

}

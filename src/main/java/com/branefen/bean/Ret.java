/*
 * Turns a network response body into a read-only result object: getRet is the only place the
 * fields are set, and the getters expose them unchanged.
 */
package com.branefen.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 网络请求返回对象
 *
 */
public class Ret {

    private int errornu;    //错误编号
    private String errordesc;   //错误描述

    private String cookie;  //服务器cookie

    private String token;   //TOKEN

    private int code;

    private int init;

    public int getErrornu() {
        return errornu;
    }
    public String getErrordesc() {
        return errordesc;
    }
    public String getCookie() {
        return cookie;
    }
    public String getToken() {
        return token;
    }
    public int getCode() {
        return code;
    }
    public int getInit() {
        return init;
    }

    public static Ret getRet(String result) {
        Ret ret = new Ret();

        try {
            JSONObject json = new JSONObject(result);
            // errornu and errordesc are read with getInt/getString, so a body that lacks either
            // one, or is not JSON at all, throws JSONException. The opt reads below return "" or 0
            // instead.
            ret.errornu = json.getInt("errornu");
            ret.errordesc = json.getString("errordesc");

            ret.cookie = json.optString("cookie");

            ret.token = json.optString("token");

            ret.code = json.optInt("code");

            ret.init = json.optInt("init");

        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure yields errornu -1 with a generic description. In that case cookie
            // and token stay null and code and init stay 0.
            ret.errornu = -1;
            ret.errordesc = "请求出错";
        }

        return ret;
    }
}

/*
 * A single no-argument hook that logout calls back.
 */
package com.branefen.callback;

/**
 * 退出登录回调
 */
public interface LogoutCallBack {
    void callback();
}

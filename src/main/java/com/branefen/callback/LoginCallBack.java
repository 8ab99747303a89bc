package com.branefen.callback;

/**
 * 登陆回调
 * 
 */
public interface LoginCallBack {
    // 登陆成功
    int CALLBACK_SUCCESS = 0;
    // 登陆失败
    int CALLBACK_FAIL = -1;
    // 登陆取消
    int CALLBACK_CANCEL = -2;

    /**登陆
     *
     * @param status    登陆状态值
     * @param msg       返回message
     * @param obj
     */
    void callback(int status, String msg, String obj);
}

/*
 * The addresses join host and a path once, at class load, so later writes to host don't change
 * them; each field can be reassigned on its own.
 */
package com.branefen.utils;

/**
 * Addresses of the sign-in service. The host is the system property gamesdk.host.
 */
public class Urls {
	public static String host = System.getProperty("gamesdk.host", "https://sdk.example");
	// 登录接口，由action区分
	public static String sdkLogin = host + "/sdk/login";
	// 服务器时间
	public static String getTime = host + "/sdk/time";
	// 图形验证码
	public static String getCode = host + "/sdk/code";
	// 收不到短信帮助页
	public static String nocode = host + "/sdk/nocode";
}

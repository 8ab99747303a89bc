/*
 * A plain holder of start-up settings, filled through setters with no checks; a field never set
 * stays null, and debug stays false.
 */
package com.branefen.bean;

/**
 * 初始化参数
 */
public class DevInfo {
	private String appId;
	private String appKey;
	private String hid;
	private String pl;     //渠道参数
	private boolean debug;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getHid() {
		return hid;
	}

	public void setHid(String hid) {
		this.hid = hid;
	}

	public String getPl() {
		return pl;
	}

	public void setPl(String pl) {
		this.pl = pl;
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}

/*
 * A LinkedHashMap of request fields that keeps the order they were put in.
 */
package com.branefen.http;

import java.util.LinkedHashMap;

/**
 * 请求参数
 */
public class HttpParams extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
}

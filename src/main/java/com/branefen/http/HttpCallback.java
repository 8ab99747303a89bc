/*
 * A single method that receives a request's outcome as a status code and body.
 */
package com.branefen.http;

/**
 * Called on the main thread: code 0 with the reply body when the server answered, any other code
 * when the request failed.
 */
public interface HttpCallback {
	void onResponse(int code, String response);
}

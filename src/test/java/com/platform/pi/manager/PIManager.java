/*
 * Implements InterfacePIManager by appending one label per call to a shared static list, so a test
 * can compare the order of lifecycle calls that reach the plug-in.
 */
package com.platform.pi.manager;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** The optional plug-in, as a game puts it on the class path: it records its calls. */
public class PIManager implements InterfacePIManager {
	/**
	 * Shared by every instance and never cleared here, so callers clear it before a run.
	 */
	public static final List<String> calls = new ArrayList<>();

	public void init(Activity activity) {
		calls.add("init");
	}

	public void startCollect() {
		calls.add("start");
	}

	public void stopCollect() {
		calls.add("stop");
	}

	public void resumeCollect() {
		calls.add("resume");
	}

	public void pauseCollect() {
		calls.add("pause");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Records both codes; for example, 3 and 4 give result 3 4.
		calls.add("result " + requestCode + " " + resultCode);
	}
}

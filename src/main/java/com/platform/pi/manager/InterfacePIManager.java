/*
 * Implementations get the host Activity through init and activity results through
 * onActivityResult; the four collect methods take no arguments and return nothing.
 */
package com.platform.pi.manager;

import android.app.Activity;
import android.content.Intent;

/**
 * The optional PI plug-in that PIHelper loads by name.
 */
public interface InterfacePIManager {
	void init(Activity activity);

	void startCollect();

	void stopCollect();

	void resumeCollect();

	void pauseCollect();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}

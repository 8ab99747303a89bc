/*
 * Compares each new vertical offset with the old one and reports the direction to the one
 * listener, which may be set or replaced at any time; until then scrolling only reaches the base
 * class.
 */
package com.branefen.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A WebView that tells its listener which way the page scrolls.
 */
public class WebView extends android.webkit.WebView {

	public interface OnScrollListener {
		// the page moves on down (content goes up)
		void onScrollUp();

		// the page moves back up
		void onScrollDown();
	}

	private OnScrollListener listener;

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null) {
			return;
		}
		// Equal offsets, as in a purely horizontal scroll, call neither method.
		if (t > oldt) {
			listener.onScrollUp();
		} else if (t < oldt) {
			listener.onScrollDown();
		}
	}
}

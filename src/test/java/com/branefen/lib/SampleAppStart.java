/*
 * Renders the host screen without a device by drawing its decor view into an in-memory bitmap the
 * same size as the window, then writes that bitmap out as PNG so the first frame can be inspected.
 */
package com.branefen.lib;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command runs this (it is not part of the test suite): the sample app's
 * MainActivity, its first window saved as target/main_activity.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleAppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Draining the main looper runs the layout work still queued, so the decor view has its
		// final width and height before the bitmap is sized from them.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The target directory must already exist, or FileOutputStream throws
		// FileNotFoundException and no image is written.
		FileOutputStream out = new FileOutputStream("target/main_activity.png");
		// PNG is lossless, so the quality value 100 is only a hint that this format ignores.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Saved target/main_activity.png");
	}
}

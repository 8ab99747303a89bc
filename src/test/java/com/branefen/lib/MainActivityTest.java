/*
 * Builds the sample host screen under Robolectric, checks that both buttons exist, clicks button1,
 * and reads the shadow's record of started intents to confirm that SDKMainActivity is the screen
 * it asks for.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.mivino.gamesdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void loginButtonOpensTheSdkScreen() {
		// setup() runs create, start and resume, so the layout is already inflated when the
		// buttons are looked up.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button login = activity.findViewById(R.id.button1);
		assertNotNull(activity.findViewById(R.id.button3));

		login.performClick();

		// The click only records the intent on the shadow, so the test checks which class it names
		// rather than running that screen.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SDKMainActivity.class.getName(), next.getComponent().getClassName());
	}
}

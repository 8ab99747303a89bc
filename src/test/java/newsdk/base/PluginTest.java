/*
 * Tests the config and plug-in layer. GameConfigObject reads values from the app's asset, PIHelper
 * forwards lifecycle calls to the PIManager on the class path, and SDKFactory resolves the game's
 * dispatcher and keeps one instance of it.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.platform.pi.manager.PIManager;

import java.util.Arrays;

import newsdk.dispatcher.SDKDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	@Test
	public void configIsReadFromTheAsset() {
		GameConfigObject.getInstance().getProperties(Robolectric.setupActivity(Activity.class));
		assertEquals("demo", GameConfigObject.getInstance().get("gn"));
		assertTrue(GameConfigObject.getInstance().get("crashHost").endsWith("/"));
		// A missing key reads as the empty string, not null.
		assertEquals("", GameConfigObject.getInstance().get("no_such_key"));
	}

	@Test
	public void piHelperStartsThePluginAndPassesOnTheLifecycle() {
		// The call list is static, so it is cleared before this test records into it.
		PIManager.calls.clear();
		PIHelper.onCreate(Robolectric.setupActivity(Activity.class));
		PIHelper.onResume();
		PIHelper.onPause();
		PIHelper.onActivityResult(3, 4, null);
		PIHelper.onDestroy();
		// onCreate leads to both init and start, and onDestroy leads to stop.
		assertEquals(Arrays.asList("init", "start", "resume", "pause", "result 3 4", "stop"), PIManager.calls);
	}

	@Test
	public void factoryLoadsTheGamesDispatcherByName() {
		// asked before getSDK, with the test dispatcher on the class path too
		assertEquals(SDKDispatcher.class, SDKFactory.getDispatcherSDK(RuntimeEnvironment.getApplication()));
		InterfaceActivity sdk = SDKFactory.getSDK(RuntimeEnvironment.getApplication());
		assertTrue(sdk instanceof SDKDispatcher);
		// Later calls return the instance made by the first call.
		assertSame(sdk, SDKFactory.getSDK(RuntimeEnvironment.getApplication()));
	}
}

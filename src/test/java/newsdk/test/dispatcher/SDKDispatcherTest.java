package newsdk.test.dispatcher;

import newsdk.base.InterfaceActivity;

/** The test dispatcher, which SDKFactory falls back to when the game ships none. */
public class SDKDispatcherTest implements InterfaceActivity {
}

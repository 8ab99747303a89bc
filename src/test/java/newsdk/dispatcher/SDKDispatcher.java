package newsdk.dispatcher;

import newsdk.base.InterfaceActivity;

/** The game's dispatcher, as a game puts it on the class path. */
public class SDKDispatcher implements InterfaceActivity {
}

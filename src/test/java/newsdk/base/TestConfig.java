/*
 * Puts one key and value straight into GameConfigObject's proMap, where later get calls read it.
 */
package newsdk.base;

/** Lets tests of other packages point the game config's hosts at a mock server. */
public class TestConfig {
	public static void put(String key, String value) {
		GameConfigObject.getInstance().proMap.put(key, value);
	}
}

/*
 * Process-wide key/value store filled from the asset JSON "platform/game_config.json". getInstance
 * creates it lazily, getProperties loads it, and get returns each value as a string, or "" when
 * the key is absent. Reads made before getProperties see an empty map, so BuglyReport's
 * "crashHost" lookups give "".
 */
package newsdk.base;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class GameConfigObject {
	protected HashMap<String, Object> proMap;

	static GameConfigObject instance = null;
	
	private GameConfigObject() {
		proMap = new HashMap<String, Object>();
	}
	
	public static GameConfigObject getInstance(){
		if (instance == null) {
			instance = new GameConfigObject();
		}
		return instance; 
	}
	
	/**
	 * 读取platform文件夹下的game_config.json
	 * 
	 * @param gameactivity
	 */
	public void getProperties(Activity gameactivity) {
		try {

			String file = PlatformUtil.readFileWithString("platform/game_config.json",gameactivity);

			JSONObject json = new JSONObject(file);

			Iterator<String> nameItr = json.keys();
			while (nameItr.hasNext()) {
				String name = nameItr.next();
				// Stores each top-level key with its raw JSON value. A later load overwrites the
				// same keys and keeps the others.
				proMap.put(name, json.opt(name));
			}

		} catch (Exception e) {
			Log.e("BTSDK_JAVA", "load game_config.json error");
		}
	}
	/**
	 * 验证key是否在map中
	 * @param mKey
	 * @return
	 */
	public boolean isMapKey(String mKey) {
		return proMap.containsKey(mKey);
	}

	/**
	 * 获取map中值
	 * @param key
	 * @return
	 */
	public String get(String key) {

		if (this.isMapKey(key)) {
			// Nested objects come back as JSON text, and a JSON null comes back as "null".
			return proMap.get(key).toString();
		} else {
			return "";
		}
	}
}

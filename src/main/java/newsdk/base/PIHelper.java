/*
 * Loads the PIManager implementation by reflection, so the app still runs when that class is
 * absent, and forwards activity lifecycle events to it. onCreate must come first: until it
 * succeeds, piManager stays null and every other call does nothing.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.platform.pi.manager.InterfacePIManager;

public class PIHelper {
	
	private static InterfacePIManager piManager = null; 
	
	public static void onCreate(Activity activity) {
		try {
			// newInstance needs the class to have an accessible no-argument constructor.
			Class<?> SDKClass = Class
					.forName("com.platform.pi.manager.PIManager");
			piManager = (InterfacePIManager) SDKClass
					.newInstance();
		}catch(Exception e){
			Log.w("SDK_JAVA", "no add pi manager");
		}
		if (piManager != null) {
			piManager.init(activity);
			piManager.startCollect();
		}
	}

	
	protected static void  onActivityResult(int requestCode, int resultCode, Intent data){
		if(piManager != null ){
			piManager.onActivityResult(requestCode, resultCode ,data);
		}
	}
	
	protected static void onDestroy(){
		if(piManager != null ){
			piManager.stopCollect();
		}
	}
	

	
	protected static void onResume(){
		if(piManager != null ){
			piManager.resumeCollect();
		}
	}
	

	protected static void onPause(){
		if(piManager != null ){
			piManager.pauseCollect();
		}
	}
}

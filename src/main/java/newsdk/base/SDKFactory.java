/*
 * Finds the dispatcher class for InterfaceActivity in three tries: the release class from a dex
 * decrypted out of the "ex.bt" asset, then the same class from the app's own class path, then the
 * test class. getSDK caches one instance in sdk. getDispatcherSDK returns only the class, caches
 * nothing and repeats the asset copy on every call. The static block loads the native library that
 * backs decrypt.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class SDKFactory {

	private static InterfaceActivity sdk = null; // 只需要一份即可

	static String extPath = "";
	static String extLibName = "ex.bt";
	static String releaseClassName = "newsdk.dispatcher.SDKDispatcher";
	static String debugClassName = "newsdk.test.dispatcher.SDKDispatcherTest";
	static {
		System.loadLibrary("new_sdk");

	}

	/**
	 * 实例化 InterfaceActivity:
	 * 
	 * 1.首先会用DexClassLoader读取ex.bt文件，实例SDKDispatcher类；
	 * 2.若失败，用Class.forName直接获取SDKDispatcher类
	 * 3.若1 2都失败，实例化SDKDispatcherTest
	 */
	public static InterfaceActivity getSDK(Context con) {
		// Later calls return the cached instance without touching the dex again.
		if (sdk != null) {
			return sdk;
		}
		try {
			Class<?> SDKClass = null;
			try {
				// extPath must be set before copyDex, because decrypt writes its output there.
				extPath = con.getDir("dex", Context.MODE_PRIVATE)
						+ File.separator + "ext.dex";
				copyDex(con);
				String cachePath = con.getCacheDir().getAbsolutePath();
				DexClassLoader cl = new DexClassLoader(extPath, cachePath, null,
						con.getClassLoader());

				SDKClass = cl.loadClass(releaseClassName);
				sdk = (InterfaceActivity) SDKClass.newInstance(); // 加载释放版 SDK
																	// 成功
				Log.d("BTSDK", "use dex class");
			} catch (Exception e) {

				// 第二步，用原始方式加载 class
				try {
					SDKClass = Class.forName(releaseClassName);
					sdk = (InterfaceActivity) SDKClass.newInstance();// 加载释放版
																		// SDK
																		// 成功
					Log.d("BTSDK", "use class");
				} catch (Exception e1) {

				}
			} finally {
				// Runs after either path, so the test class is tried only when both release
				// attempts left sdk null.
				if (sdk == null) {
					// 第三步，加载测试版
					try {
						Log.d("BTSDK", "use test class");
						SDKClass = Class.forName(debugClassName);
						sdk = (InterfaceActivity) SDKClass.newInstance();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

		} catch (Exception e1) {

		}

		return sdk;
	}

	public static Class<?> getDispatcherSDK(Context con) {
		Class<?> SDKClass = null;
		try {

			try {
				extPath = con.getDir("dex", Context.MODE_PRIVATE)
						+ File.separator + "ext.dex";
				copyDex(con);
				String cachePath = con.getCacheDir().getAbsolutePath();
				DexClassLoader cl = new DexClassLoader(extPath, cachePath, null,
						con.getClassLoader());

				SDKClass = cl.loadClass(releaseClassName);
			
				Log.d("BTSDK", "use dex class");
			} catch (Exception e) {

				// 第二步，用原始方式加载 class
				try {
					SDKClass = Class.forName(releaseClassName);
					Log.d("BTSDK", "use class");
				} catch (Exception e1) {

				}
			} finally {
				if (SDKClass == null) {
					// 第三步，加载测试版
					try {
						Log.d("BTSDK", "use test class");
						SDKClass = Class.forName(debugClassName);
						
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

		} catch (Exception e1) {

		}
		return SDKClass;

	}

	private static void copyDex(Context con) throws IOException {
		con.deleteFile("dex");
		File dexFile = con.getDir("dex", Context.MODE_PRIVATE);

		// Holds the asset's bytes only until decrypt has written ext.dex, and is then deleted.
		File file = new File(dexFile, "tem.dex");

		InputStream in = con.getAssets().open(extLibName);
		FileOutputStream out = new FileOutputStream(file);
		byte[] buff = new byte[1024];
		int len = -1;
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		out.flush();
		out.close();

		in.close();
		// The result is only logged. If decrypt fails, nothing here checks it, and the caller's
		// loadClass from ext.dex is what fails.
		int i = decrypt(file.getAbsolutePath(), extPath);
		file.delete();
		Log.d("tag", "i=" + i);
	}

	public static native int decrypt(String srcPath, String destPath);

}

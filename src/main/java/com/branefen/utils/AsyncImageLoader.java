/*
 * Each call downloads through the shared HttpClient, overwrites the cache-dir file of that name,
 * decodes it and posts the bitmap to the view. The file is written but never read before
 * downloading, so every call fetches again.
 */
package com.branefen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.branefen.http.HttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches an image off the main thread, keeps it in the cache dir under its name and shows it on
 * the main thread.
 */
public class AsyncImageLoader {
	private static AsyncImageLoader loader = null;

	public static synchronized AsyncImageLoader getLoader(Context context) {
		if (loader == null) {
			loader = new AsyncImageLoader();
		}
		return loader;
	}

	public void loadImage(final ImageView imageView, String url, String imgName) {
		final Context context = imageView.getContext();
		final File file = new File(context.getCacheDir(), imgName);
		HttpClient.defaultClient().httpGet(url, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A failed download leaves the view as it was.
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				FileOutputStream out = new FileOutputStream(file);
				out.write(response.body().bytes());
				out.close();
				// Decoding runs on OkHttp's worker thread and only setImageBitmap is posted to the
				// main thread; bytes that aren't an image decode to null, which clears the view.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				new Handler(context.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}

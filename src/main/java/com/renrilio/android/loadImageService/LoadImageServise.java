/*
 * Downloads a partner's avatar, caches it, then opens StartMatchActivity. Each intent carries
 * either a match JSON or separate avatar, name and chat id extras. These are copied into final
 * locals and the download is posted to a Handler built in the constructor. Success and failure of
 * the async request both end in startMatched, which clears the image-load flag and launches the
 * activity with the same data. The image is written to the external cache directory, or to the
 * internal one when no external cache exists.
 */
package com.renrilio.android.loadImageService;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.renrilio.android.activities.BaseActivity;
import com.renrilio.android.activities.StartMatchActivity;
import com.renrilio.android.preferences.PreferencesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadImageServise extends IntentService {
	/**
	 * Built in the constructor, which runs on the main thread, so the asynchronous request starts
	 * from that looper rather than the worker thread that ends after onHandleIntent returns.
	 */
	Handler mainThreadHandler = null;

	public LoadImageServise() {
		super("LoadImageServise");
		mainThreadHandler = new Handler();
	}

	JSONObject match;

	@Override
	protected void onHandleIntent(Intent intent) {
		initDir(getApplicationContext());

		if (intent.getStringExtra("match") != null) {
			try {
				match = new JSONObject(intent.getStringExtra("match"));
				if (match != null) {

					// Fills the size placeholder, e.g. ".../%@.jpg" becomes ".../150x150.jpg".
					friendPhoto = match.getString("avatar").replace("%@", "150x150");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				PreferencesUtils.setImageLoad(getApplicationContext(), false);
			}
		} else {
			match = null;
			// Without a "match" extra, a "friend_avatar" extra is required.
			friendPhoto = intent.getStringExtra("friend_avatar").replace("%@", "150x150");
			friendName = intent.getStringExtra("friend_name");
			chatId = intent.getStringExtra("chat_id");
		}

		// this intent's data: the next intent overwrites the fields before the download ends
		final JSONObject match = this.match;
		final String friendPhoto = this.friendPhoto, friendName = this.friendName, chatId = this.chatId;
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				downloadImage(friendPhoto, match, friendName, chatId);
			}
		});
	}

	private String friendPhoto = "";
	private String friendName;
	private String chatId;

	private void downloadImage(final String url, final JSONObject match, final String friendName, final String chatId) {

		// Responses whose content type is not in this list are not handled as success.
		String[] allowedContentTypes = new String[] { "text/plain", "binary/octet-stream", "image/png", "image/jpeg", "image/gif", "image/jpg" };

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] imageData) {
				cacheImage(url, imageData);
				// Both callbacks lead to startMatched, so the activity opens even when the picture
				// could not be fetched.
				startMatched(match, url, friendName, chatId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] imageData, Throwable error) {
				startMatched(match, url, friendName, chatId);
				Log.i("TAG", "image load fail");
			}
		});
	}

	/**
	 * Refreshed by initDir at the start of every intent.
	 */
	private static volatile File dir;
	private static volatile File dirInternal;

	private void cacheImage(String url, byte[] imageData) {

		// fall back to the internal cache when no external cache is available
		File tempDir;
		if (dir == null) {
			tempDir = dirInternal;
		} else {
			tempDir = dir;
		}

		if (!tempDir.exists()) {
			tempDir.mkdir();
		}

		// Named by the URL's hash code, so the same URL always maps to the same file and a later
		// download overwrites it.
		File imageFile = new File(tempDir, String.valueOf(url.hashCode()));
		FileOutputStream fout = null;

		try {
			imageFile.createNewFile();
			fout = new FileOutputStream(imageFile);
			try {
				fout.write(imageData);
			} finally {
				fout.close();
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	private void initDir(Context ctx) {
		dir = ctx.getExternalCacheDir();

		dirInternal = ctx.getCacheDir();
	}

	private void startMatched(JSONObject match, String friendPhoto, String friendName, String chatId) {
		// Clears the flag GcmIntentService set before starting this service.
		PreferencesUtils.setImageLoad(getApplicationContext(), false);

		Intent i = new Intent(getApplicationContext(), StartMatchActivity.class);

		if (match != null) {
			i.putExtra("match", match.toString());
		} else {
			i.putExtra("friend_avatar", friendPhoto);
			i.putExtra("friend_name", friendName);
			i.putExtra("chat_id", chatId);
		}

		// Needed because the activity is started from the application context, not from an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseActivity.START_ACTIVITY = true;
		getApplication().startActivity(i);
	}

}

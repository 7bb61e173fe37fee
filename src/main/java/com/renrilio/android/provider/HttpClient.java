/*
 * Wraps one AsyncHttpClient bound to a base URL, turning relative paths into full URLs and passing
 * the caller's handler through for async responses. Its one-thread pool runs requests one at a
 * time in submission order until setPoolExecutor swaps the pool.
 */
package com.renrilio.android.provider;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.entity.StringEntity;

/**
 *  
 *  Class for making http requests
 *
 */
public class HttpClient {
	// Client for making requests
	private AsyncHttpClient client;
	// base urls
	public static String BASE_URL = "https://api.service.example/api/";
	/**
	 * BASE_URL ends with a slash but this one ends with a port, so relative paths used with it
	 * need their own leading slash.
	 */
	public static String BASE_CHAT_URL = "https://api.service.example:3005";
	// BASE URL
	private String url;
	
	public HttpClient(String base_url) {
		client = new AsyncHttpClient();
		client.setThreadPool(Executors.newFixedThreadPool(1));
		// The value is in milliseconds, giving 5 seconds.
		client.setTimeout(5000);
		url = base_url;
	};
	
	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.get(getAbsoluteUrl(url), params, responseHandler);
		// params must be non-null, because its toString builds the logged query.
		Log.e("url", getAbsoluteUrl(url) + "?" + params.toString());
	}

	/**
	 * Takes a full URL; the base URL is not prepended.
	 */
	public void get(String absoluteUrl, BinaryHttpResponseHandler responseHandler) {
		client.get(absoluteUrl, responseHandler);		
	}
	
	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		client.post(getAbsoluteUrl(url), params, responseHandler);
	}
	
	public void post(Context context, String url, StringEntity entity, String api, AsyncHttpResponseHandler responseHandler){
		client.post(context, getAbsoluteUrl(url), entity, api, responseHandler);
	}
	
	private String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation with no separator added: a base ending in "api/" plus "users" gives
		// "api/users".
		return url + relativeUrl;
	}
	
	public void setPoolExecutor(ThreadPoolExecutor poolExecutor){
		// The old pool is shut down first, so its queued requests still finish but it accepts no
		// new ones.
		client.getThreadPool().shutdown();
		client.setThreadPool(poolExecutor);
	}
	
	public void cancelRequests(Context context, boolean mayInterruptIfRunning){
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}

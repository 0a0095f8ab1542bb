/*
 * Fetches a list of apps as JSON from the offer-wall address on a background thread, turns the
 * entries into App objects and passes them to an IListener. The advertising ID is looked up on the
 * first fetch and cached in a static field for later requests. Helpers read a URL into a string,
 * download a bitmap and check whether a package is installed.
 */
package com.syvelix.lockscreen.promo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Util {

	/**
	 * Cached advertising ID. It stays null when the lookup fails, and each later fetch then tries
	 * again.
	 */
	public static String gaid = null;

	/**
	 * Address of the offer wall that fetchAppsJSON asks. A run may point it at another server.
	 */
	public static String offerWallUrl = "https://admin.appnext.com/offerWallApi.aspx";
	
	/**
	 * Returns at once. The fetch, the parse and the listener call all run on a new thread, not the
	 * UI thread. Any failure is printed and the listener is not called.
	 */
	public static void getApps(final Context context, final String pID, final int cnt, final IListener listener) {		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = fetchAppsJSON(context, cnt, pID);
					if (json != null) {
						JSONArray appsJson = json.getJSONArray("apps");
						if (appsJson.length() > 0) {
							List<App> apps = new ArrayList<App>();
							for (int i = 0; i < appsJson.length(); i ++) {
								// An entry missing any of the four fields is skipped on its own,
								// so the list can be shorter than the array, or even empty.
								try {
									JSONObject object = appsJson.getJSONObject(i); 
									App app = new App();
									app.setTitle(object.getString("title"));
									app.setDesc(object.getString("desc"));
									app.setUrlImg(object.getString("urlImg"));
									app.setUrlApp(object.getString("urlApp"));
									apps.add(app);
								} catch (Exception e) {}
							}
							// Hand the loaded apps to the listener
							listener.onAppsLoaded(apps);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		thread.start();
	}
	
	/**
	 * Example: pID p1, cnt 5 and ID x give offerWallUrl?id=p1&cnt=5&type=json&did=x. Values are
	 * appended as given, without URL encoding, and did is omitted when there is no ID.
	 */
	private static JSONObject fetchAppsJSON(Context context, int cnt, String pID) throws Exception {
		if (gaid == null) {
			gaid = getGAID(context);
		}
		String url = offerWallUrl + "?id=" + pID + "&cnt=" + cnt + "&type=json";
		if (gaid != null) {
			url += "&did=" + gaid;
		}
		// A body that is not a JSON object throws here, and getApps catches it.
		return new JSONObject(readUrl(url));
	}
	
	/**
	 * This is a blocking call, so it is only reached from the worker thread via fetchAppsJSON. Any
	 * failure yields null.
	 */
	private static String getGAID(Context context) {
		String id = null;
		try {
			id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Reads the whole body in chunks of 1024 chars, using the platform default charset. The
	 * finally block closes the stream on success and on exception alike.
	 */
	public static String readUrl(String urlString) throws Exception {
		BufferedReader reader = null;
		try {
			URL url = new URL(urlString);
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			StringBuffer buffer = new StringBuffer();
			int read;
			char[] chars = new char[1024];
			while ((read = reader.read(chars)) != -1)
				buffer.append(chars, 0, read);
			return buffer.toString();
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * Returns null when the URL is malformed, the connection fails or the data cannot be decoded
	 * as an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return myBitmap;
	}

	/**
	 * GET_ACTIVITIES also loads activity info, but only whether the lookup succeeds matters; an
	 * unknown package lands in the catch and returns false.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			if (pInfo != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

}

/*
 * Builds one promotional card at the bottom of the activity's promo container. Each entry point
 * picks, by a one-in-ten random draw, either a card for the paid version or a card for the first
 * app fetched through Util.getApps. The fetch callback runs on a worker thread, so every card is
 * built inside runOnUiThread. Cards from show and promote open their link as soon as they are
 * tapped. A card from preload only stores its link in the shared preloadUrl field, and open later
 * launches that link and clears it.
 */
package com.syvelix.lockscreen.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvelix.lockscreen.R;

import java.util.List;
import java.util.Random;

public class Promo {

	/**
	 * Link saved by a tap on a preloaded card; null means nothing is pending. Only one link is
	 * kept, so tapping a second preloaded card replaces the first.
	 */
	public static String preloadUrl = null;

	/**
	 * Does the same as show, except that the card it builds records its link on tap instead of
	 * opening it. When the layout has no promo view, nothing happens.
	 */
	public static void preload(final Activity activity) {
		final LinearLayout promo = (LinearLayout) activity.findViewById(R.id.promo);
		if (promo != null) {
			// Promote the ad-free version
			if (isPromoPaid()) {
				Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
				String title = "Get Ads FREE version!";
				String desc = "Have you ever imagined to unlock your phone with a zip on the jacket of your girlfriend?";
				preloadApp(activity, promo, "market://details?id=com.syvelix.lockscreenp", image, title, desc);
			}
			// Otherwise show other apps
			else {
				// Asks for up to 5 apps but uses only the first. If the fetch fails or yields no
				// apps, the listener is never called and no card appears.
				Util.getApps(activity.getApplicationContext(), "YOUR_APPNEXT_PLACEMENT_ID", 5, new IListener() {
					@Override
					public void onAppsLoaded(List<App> apps) {
						if (apps != null && apps.size() > 0) {
							App app = apps.get(0);
							// Runs on the worker thread started by getApps, so this blocking
							// download is allowed here. It returns null on failure, and the card
							// is then built without an image.
							Bitmap image = Util.getBitmapFromURL(app.getUrlImg());
							preloadApp(activity, promo, app.getUrlApp(), image, app.getTitle(), app.getDesc());
						}
					}
				});
			}
		}
	}

	/**
	 * Launches the pending link at most once, on a new thread. The new-task flag lets
	 * startActivity work from a context that is not an activity. When nothing is pending, nothing
	 * happens.
	 */
	public static void open(final Context context) {
		// Copied to a local so the thread still has the link after the field is reset just below.
		final String url = preloadUrl;
		if(url != null) {
			// Cleared before the thread starts so that a second call, or a later unlock, does not
			// reopen the same page.
			preloadUrl = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Open the saved URL once the screen is unlocked
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();			
		}
	}

	/**
	 * Makes the same random choice as preload, but the resulting card opens its link directly when
	 * tapped.
	 */
	public static void show(final Activity activity) {
		final LinearLayout promo = (LinearLayout) activity.findViewById(R.id.promo);
		if (promo != null) {
			// Promote the ad-free version
			if (isPromoPaid()) {
				promote(activity);
			}
			// Otherwise show other apps
			else {
				Util.getApps(activity.getApplicationContext(), "YOUR_APPNEXT_PLACEMENT_ID", 5, new IListener() {
					@Override
					public void onAppsLoaded(List<App> apps) {
						if (apps != null && apps.size() > 0) {
							App app = apps.get(0);
							Bitmap image = Util.getBitmapFromURL(app.getUrlImg());
							showApp(activity, promo, app.getUrlApp(), image, app.getTitle(), app.getDesc());
						}
					}
				});
			}
		}
	}

	/**
	 * Builds the paid-version card immediately, from whatever thread calls it; showApp posts the
	 * view work to the UI thread. Unlike show, there is no random draw.
	 */
	public static void promote(final Activity activity) {
		final LinearLayout promo = (LinearLayout) activity.findViewById(R.id.promo);
		if (promo != null) {
			final Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
			String title = "Get Ads FREE version!";
			String desc = "Have you ever imagined to unlock your phone with a zip on the jacket of your girlfriend?";
			showApp(activity, promo, "market://details?id=com.syvelix.lockscreenp", image, title, desc);
		}
	}

	/**
	 * Adds one card to appsList: a 100x100 image on the left, with the title and the description
	 * stacked to its right. Each call appends another card rather than replacing an earlier one.
	 */
	private static void showApp(final Activity activity, final LinearLayout appsList, final String urlApp, final Bitmap image, final String appTitle, final String appDesc) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set params for main container
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				appsList.setLayoutParams(lp);
				appsList.setGravity(Gravity.BOTTOM);
				// Create app component
				final RelativeLayout l = new RelativeLayout(activity);
				l.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				l.setPadding(10, 0, 10, 15);
				l.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Launch Google Play
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlApp));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Alpha 150 of 255 makes the background about 59% opaque. ACTION_DOWN switches to
				// the same colour fully opaque as press feedback.
				l.setBackgroundColor(Color.argb(150, 6, 19, 54));
				// Because this listener returns true for every event, the click listener above
				// runs only through the performClick call on ACTION_UP. A gesture that ends in
				// ACTION_CANCEL therefore never opens the link.
				l.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							l.setBackgroundColor(Color.rgb(6, 19, 54));
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.performClick();
						}
						// Consumed, so the view does not fire its own click on top of performClick.
						return true;
					}
				});
				// Create image component
				ImageView imageView = new ImageView(activity);
				// The RIGHT_OF and BELOW rules locate siblings by id, so the image and the title
				// get random ids. The description needs none because nothing is positioned
				// relative to it.
				imageView.setId(new Random().nextInt());
				imageView.setImageBitmap(image);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(100, 100);
				lp1.setMargins(4, 0, 10, 0);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				// ALIGN_PARENT_LEFT fixes the horizontal position, so CENTER_IN_PARENT only
				// centres the image vertically.
				lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				imageView.setLayoutParams(lp1);
				// Create title component
				TextView title = new TextView(activity);
				title.setId(new Random().nextInt());
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				title.setPadding(10, 0, 0, 0);
				title.setLayoutParams(lp2);
				// The colour is set after the style so that it overrides any text colour the style
				// carries.
				title.setTextAppearance(activity, R.style.NotificationTitle);
				title.setTextColor(Color.WHITE);
				title.setText(appTitle);
				// Create description component
				TextView text = new TextView(activity);
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				lp3.addRule(RelativeLayout.BELOW, title.getId());
				text.setPadding(10, 0, 0, 0);
				text.setLayoutParams(lp3);
				text.setTextAppearance(activity, R.style.NotificationText);
				text.setTextColor(Color.LTGRAY);
				text.setText(appDesc);
				// Add components to container
				l.addView(imageView);
				l.addView(title);
				l.addView(text);
				// The card is attached only after all its children are in place, and still inside
				// the posted runnable, so every view change happens on the UI thread.
				appsList.addView(l);
			}
		});
	}

	/**
	 * Builds the same card as showApp, with a 4px bottom margin on the image. A tap here starts no
	 * activity: it stores urlApp for open and rewrites the card's texts as a confirmation.
	 */
	private static void preloadApp(final Activity activity, final LinearLayout appsList, final String urlApp, final Bitmap image, final String appTitle, final String appDesc) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Set params for main container
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				lp.setMargins(0, 0, 0, 0);
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				appsList.setLayoutParams(lp);
				appsList.setGravity(Gravity.BOTTOM);
				// Create app component
				final RelativeLayout l = new RelativeLayout(activity);
				l.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				l.setPadding(10, 0, 10, 15);
				l.setBackgroundColor(Color.argb(150, 6, 19, 54));
				l.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							l.setBackgroundColor(Color.rgb(6, 19, 54));
						}
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.performClick();
						}
						// Consumed, so the view does not fire its own click on top of performClick.
						return true;
					}
				});
				// Create image component
				ImageView imageView = new ImageView(activity);
				imageView.setId(new Random().nextInt());
				imageView.setImageBitmap(image);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(100, 100);
				lp1.setMargins(4, 0, 10, 4);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				lp1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				imageView.setLayoutParams(lp1);
				// Create title component
				final TextView title = new TextView(activity);
				title.setId(new Random().nextInt());
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp2.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				title.setPadding(10, 0, 0, 0);
				title.setLayoutParams(lp2);
				title.setTextAppearance(activity, R.style.NotificationTitle);
				title.setTextColor(Color.WHITE);
				title.setText(appTitle);
				// Create description component
				final TextView text = new TextView(activity);
				RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp3.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				lp3.addRule(RelativeLayout.BELOW, title.getId());
				text.setPadding(10, 0, 0, 0);
				text.setLayoutParams(lp3);
				text.setTextAppearance(activity, R.style.NotificationText);
				text.setTextColor(Color.LTGRAY);
				text.setText(appDesc);
				// Add components to container
				l.addView(imageView);
				l.addView(title);
				l.addView(text);
				l.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Save the link for preloading
							preloadUrl = urlApp;
							text.setText("Google Play page of the app will be loaded after you unlock the phone. Enjoy!");
							title.setText("Thank you!");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				appsList.addView(l);
			}
		});
	}
	
	/**
	 * nextInt(10) returns 0 to 9 and only 9 wins, so about one call in ten promotes the paid
	 * version. Each call draws anew, so preload and a later show can choose differently.
	 */
	private static boolean isPromoPaid() {
		return new Random().nextInt(10) == 9;
	}

}

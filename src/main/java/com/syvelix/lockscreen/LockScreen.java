/*
 * Shows a zipper-style lock screen: dragging a finger down the middle of the image steps through
 * 19 drawable frames, one per twentieth of the screen height, while fading the clock, battery and
 * promo views. init reads the display size, the current time and the flags in the "psd"
 * preferences, registers a battery receiver, and installs the touch listener. initTheme fills the
 * frame list that the listener indexes. Reaching the last band ends the gesture, optionally
 * vibrates and plays a sound, then either starts PinScreen or calls Promo.open before
 * unlockDevice. Lifting the finger early resets the frame and the opacity.
 */
package com.syvelix.lockscreen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvelix.lockscreen.promo.Promo;
import com.syvelix.lockscreen.promo.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class LockScreen extends LockBase {
    /**
     * Copied from the "psd" preferences in init from the keys VIBRATE, KISS, TIME, Bat and Pin,
     * with defaults false, true, true, true and false.
     */
    boolean isVib;
    boolean isKiss;
    boolean istime;
    boolean isBat;
    boolean isPin;
    /**
     * Drawable ids of the zipper frames. Index 0 is the closed frame and index 18 is the last one
     * shown before unlocking. The touch handler reads index band minus one for bands 1 to 19.
     */
    ArrayList<Integer> theme = new ArrayList<Integer>();

    /**
     * Band handled last during a drag, so repeated move events inside one band are ignored. It is
     * reset to 0 when the finger lifts mid-gesture.
     */
    int tIndex = 0;

    /**
     * True while a drag that began in the top third of the screen is in progress. It is cleared on
     * unlock or on release.
     */
    boolean zipping = false;

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Shows the level extra as-is with a percent sign, or 0 when the extra is missing. The
            // battery-changed broadcast is sticky, so registering delivers a value at once.
            int level = intent.getIntExtra("level", 0);
            TextView bat = (TextView) findViewById(R.id.bat);
            bat.setText(String.valueOf(level) + "%");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockscreen);
        init();

        // Promo content is preloaded only when Util reports that the checked package is not
        // installed.
        if(!Util.isPackageInstalled("com.syvelix.lockscreenp", getApplicationContext())) {
            Promo.preload(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the image back to frame 0 each time the screen returns to the foreground.
        initTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call made in init.
        if (mBatInfoReceiver != null)
            unregisterReceiver(mBatInfoReceiver);
        super.onDestroy();
    }

    private void init() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The full display size in pixels drives every touch threshold below.
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int w = displaymetrics.widthPixels;
        final int h = displaymetrics.heightPixels;
        final TextView Time = (TextView) findViewById(R.id.time);
        final TextView bat = (TextView) findViewById(R.id.bat);
        final LinearLayout promo = (LinearLayout) findViewById(R.id.promo);

        Calendar cal = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");
        String ampm = (cal.get(Calendar.AM_PM) == Calendar.AM) ? "AM" : "PM";
        // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12. At 12:05 PM, HOUR is 0 and the
        // text becomes "12:05 PM". At 9:07 AM the "00" pattern gives "09:07 AM".
        String time = (df.format(cal.get(Calendar.HOUR) == 0 ? 12 : cal.get(Calendar.HOUR)) + ":" + df.format(cal.get(Calendar.MINUTE)) + " " + ampm);
        Time.setText(time);

        final SharedPreferences pref = getSharedPreferences("psd", MODE_PRIVATE);
        isVib = pref.getBoolean("VIBRATE", false);
        isKiss = pref.getBoolean("KISS", true);
        istime = pref.getBoolean("TIME", true);
        isBat = pref.getBoolean("Bat", true);
        isPin = pref.getBoolean("Pin", false);

        registerReceiver(this.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // INVISIBLE rather than GONE keeps the hidden view's space, so the other views stay where
        // they are.
        if (istime)
            Time.setVisibility(View.VISIBLE);
        else
            Time.setVisibility(View.INVISIBLE);

        if (isBat)
            bat.setVisibility(View.VISIBLE);
        else
            bat.setVisibility(View.INVISIBLE);


        // One player is created per init and is released by its completion listener after
        // playback.
        final MediaPlayer mp = MediaPlayer.create(LockScreen.this, R.raw.kiss);
        mp.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                mp.reset();
                mp.release();
            }
        });

        final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        // The screen height is split into 20 bands, one zipper frame per band
        final int touchingy = (h / 20);
        final Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        initTheme();

        // Returning true on every call consumes the whole gesture, so this view keeps receiving
        // the move and up events.
        imageView.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // A drag only starts when the first touch lands in the top third of the
                    // screen. With h = 1920, y must be below 640.
                    if (e.getY() < (h / 3))
                        zipping = true;
                }

                if (zipping) {

                    // Frames advance only while the finger is in the middle strip. With w = 1080
                    // that is x between 360 and about 771. Outside the strip the drag stays active
                    // but nothing changes.
                    if (e.getX() > (w / 3) && e.getX() < (w / 1.4)) {

                        // Band index from the vertical position. With h = 1920 each band is 96 px,
                        // so y = 300 gives band 3, which shows theme.get(2) at alpha 0.90. Band 0,
                        // the top strip, falls to the default case and changes nothing.
                        int ty = (int) (e.getY() / touchingy);
                        // A move event in the same band as last time returns early, so frames are
                        // not reloaded for every pixel. An up event always falls through to the
                        // switch without updating tIndex.
                        if (e.getAction() != MotionEvent.ACTION_UP) {
                            if (ty == tIndex)
                                return true;
                            tIndex = ty;
                        }
                        switch (ty) {
                            case 1:
                                // Opacity falls from 1 at band 1 to 0 at band 13 and stays at 0
                                // through band 18, so the overlays are gone before the unlock
                                // band.
                                setAlpha(bat, Time, promo, 1);
                                imageView.setImageResource(theme.get(0));

                                break;
                            case 2:

                                setAlpha(bat, Time, promo, 0.95f);
                                imageView.setImageResource(theme.get(1));

                                break;
                            case 3:

                                setAlpha(bat, Time, promo, 0.90f);
                                imageView.setImageResource(theme.get(2));

                                break;
                            case 4:

                                setAlpha(bat, Time, promo, 0.85f);
                                imageView.setImageResource(theme.get(3));

                                break;
                            case 5:

                                setAlpha(bat, Time, promo, 0.8f);
                                imageView.setImageResource(theme.get(4));

                                break;
                            case 6:

                                setAlpha(bat, Time, promo, 0.7f);
                                imageView.setImageResource(theme.get(5));

                                break;
                            case 7:

                                setAlpha(bat, Time, promo, 0.6f);
                                imageView.setImageResource(theme.get(6));

                                break;
                            case 8:

                                setAlpha(bat, Time, promo, 0.5f);
                                imageView.setImageResource(theme.get(7));

                                break;
                            case 9:

                                setAlpha(bat, Time, promo, 0.4f);
                                imageView.setImageResource(theme.get(8));

                                break;
                            case 10:

                                setAlpha(bat, Time, promo, 0.3f);
                                imageView.setImageResource(theme.get(9));

                                break;
                            case 11:

                                setAlpha(bat, Time, promo, 0.2f);
                                imageView.setImageResource(theme.get(10));

                                break;
                            case 12:

                                setAlpha(bat, Time, promo, 0.1f);
                                imageView.setImageResource(theme.get(11));

                                break;
                            case 13:

                                setAlpha(bat, Time, promo, 0.0f);
                                imageView.setImageResource(theme.get(12));

                                break;
                            case 14:

                                setAlpha(bat, Time, promo, 0.0f);
                                imageView.setImageResource(theme.get(13));

                                break;
                            case 15:

                                setAlpha(bat, Time, promo, 0.0f);
                                imageView.setImageResource(theme.get(14));

                                break;
                            case 16:

                                setAlpha(bat, Time, promo, 0.0f);
                                imageView.setImageResource(theme.get(15));

                                break;
                            case 17:

                                setAlpha(bat, Time, promo, 0.0f);
                                imageView.setImageResource(theme.get(16));

                                break;
                            case 18:

                                setAlpha(bat, Time, promo, 0.0f);
                                imageView.setImageResource(theme.get(17));

                                break;
                            case 19:
                                // Clearing zipping first keeps later events of this gesture out of
                                // this case and skips the reset after the switch.
                                zipping = false;
                                imageView.setImageResource(theme.get(18));
                                if (isVib) {
                                    vib.vibrate(200);
                                }
                                if (isKiss) {
                                    // mp.start runs on a separate thread, and the completion
                                    // listener set in init releases the player afterwards.
                                    Thread t = new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            mp.start();
                                        }
                                    });
                                    t.start();
                                }

                                // With a PIN enabled, PinScreen is started before unlockDevice
                                // runs. Otherwise Promo.open is called.
                                if (isPin == true) {

                                    Intent i = new Intent(LockScreen.this,
                                            PinScreen.class);
                                    startActivity(i);

                                } else {
                                    Promo.open(getApplicationContext());
                                }

                                unlockDevice();
                                break;
                            default:
                                break;
                        }

                    }
                }
                // Lifting the finger before band 19 snaps back to the closed frame at full opacity
                // and band 0.
                if (e.getAction() == MotionEvent.ACTION_UP && zipping) {

                    imageView.setImageResource(theme.get(0));

                    setAlpha(bat, Time, promo, 1);
                    tIndex = 0;
                    zipping = false;
                }
                return true;
            }
        });
    }

    /**
     * Appends the 19 frame ids in order, at1 to at19, then shows the first. The touch handler
     * needs at least 19 entries to read index 18.
     */
    private void initTheme() {
        theme.add(R.drawable.at1);
        theme.add(R.drawable.at2);
        theme.add(R.drawable.at3);
        theme.add(R.drawable.at4);
        theme.add(R.drawable.at5);
        theme.add(R.drawable.at6);
        theme.add(R.drawable.at7);
        theme.add(R.drawable.at8);
        theme.add(R.drawable.at9);
        theme.add(R.drawable.at10);
        theme.add(R.drawable.at11);
        theme.add(R.drawable.at12);
        theme.add(R.drawable.at13);
        theme.add(R.drawable.at14);
        theme.add(R.drawable.at15);
        theme.add(R.drawable.at16);
        theme.add(R.drawable.at17);
        theme.add(R.drawable.at18);
        theme.add(R.drawable.at19);

        final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
        imageView.setImageResource(theme.get(0));
    }


    @SuppressLint("NewApi")
    private void setAlpha(TextView bat, TextView Time, LinearLayout promo,
                          float number) {
        // View.setAlpha exists only from API 11, so older devices keep the overlays fully opaque
        // throughout the drag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bat.setAlpha(number);
            Time.setAlpha(number);
            promo.setAlpha(number);
        }
    }

}

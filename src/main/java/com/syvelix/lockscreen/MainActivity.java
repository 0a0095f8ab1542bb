/*
 * Shows the home screen with preview, settings, enable and close buttons. The enable button
 * toggles the islockkey flag in the "psd" preferences and starts or stops LockscreenService
 * through the static mService intent. The button's colours are set from the stored flag on each
 * create. Preview opens LockScreen in a new task, settings opens Setting, and Promo.promote runs
 * at the end of onCreate.
 */
package com.syvelix.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvelix.lockscreen.promo.Promo;
import com.syvelix.lockscreen.utils.LockscreenService;

public class MainActivity extends Activity {

    /**
     * Intent used to start LockscreenService. It is static so the disable branch can stop the same
     * service. It is null before any start in this process and after stopping.
     */
    public static Intent mService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        final Button preview = (Button) findViewById(R.id.btn_preview);
        final Button setting = (Button) findViewById(R.id.btn_setting);
        final Button set = (Button) findViewById(R.id.btn_set);
        ImageView close = (ImageView) findViewById(R.id.close);
        SharedPreferences pref = getSharedPreferences("psd", MODE_PRIVATE);
        boolean isLockenable = pref.getBoolean("islockkey", false);
        // The enabled state uses the highlighted background with white text, and the disabled
        // state uses the plain background with dark blue text.
        if (isLockenable == true) {
            set.setBackgroundResource(R.drawable.enablebutton);
            set.setTextColor(Color.WHITE);

        } else {
            set.setBackgroundResource(R.drawable.button);
            set.setTextColor(Color.parseColor("#061e75"));

        }

        // This listener consumes every touch, so it swaps the pressed look by hand and calls
        // performClick on release to fire the click listener below.
        preview.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    preview.setBackgroundResource(R.drawable.enablebutton);
                    preview.setTextColor(Color.WHITE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    preview.setBackgroundResource(R.drawable.button);
                    preview.setTextColor(Color.parseColor("#061e75"));
                    v.performClick();

                }
                return true;
            }
        });
        preview.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent preview = new Intent(MainActivity.this,
                        LockScreen.class);
                preview.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(preview);
            }
        });

        setting.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setting.setBackgroundResource(R.drawable.enablebutton);
                    setting.setTextColor(Color.WHITE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setting.setBackgroundResource(R.drawable.button);
                    setting.setTextColor(Color.parseColor("#061e75"));
                    v.performClick();

                }
                return true;
            }
        });
        setting.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Intent set = new Intent(MainActivity.this, Setting.class);
                startActivity(set);
            }
        });

        set.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SharedPreferences pref = getSharedPreferences("psd",
                        MODE_PRIVATE);
                // The state is re-read from preferences on each click, so the button flips
                // whatever value was last stored.
                boolean isLockenable = pref.getBoolean("islockkey", false);

                SharedPreferences.Editor edit = pref.edit();
                Button set = (Button) findViewById(R.id.btn_set);
                if (isLockenable == false) {
                    set.setBackgroundResource(R.drawable.enablebutton);

                    set.setTextColor(Color.WHITE);
                    edit.putBoolean("islockkey", true);

                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.app_name) + " Enabled",
                            Toast.LENGTH_SHORT).show();

                    mService = new Intent(MainActivity.this,
                            LockscreenService.class);
                    startService(mService);
                } else {

                    set.setBackgroundResource(R.drawable.button);

                    set.setTextColor(Color.parseColor("#061e75"));
                    edit.putBoolean("islockkey", false);

                    Toast.makeText(MainActivity.this,
                            getResources().getString(R.string.app_name) + " Disabled",
                            Toast.LENGTH_SHORT).show();

                    // Stopping needs the intent saved when the service was started here. When
                    // mService is null, only the stored flag is cleared.
                    if (mService != null) {
                        MainActivity.this.stopService(mService);
                        mService = null;
                    }
                }
                // commit writes synchronously, so the flag is stored before the click returns.
                edit.commit();
            }
        });
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });


        Promo.promote(this);
    }
}

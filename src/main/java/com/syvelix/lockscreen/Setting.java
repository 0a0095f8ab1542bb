/*
 * Lets the user switch the lock screen options that LockScreen reads from the "psd" preferences:
 * vibration, sound, clock, battery and PIN. Each checkbox writes its key as soon as it changes.
 * The PIN box also shows a text that opens PinScreen to change the PIN, and clearing the box
 * blanks the stored PIN through SharedPref. If a PIN is already enabled, PinScreen starts as soon
 * as this screen opens. A rate button opens the store page, and Promo.show runs when the checked
 * package is absent.
 */
package com.syvelix.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.syvelix.lockscreen.promo.Promo;
import com.syvelix.lockscreen.promo.Util;

public class Setting extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting);
        final CheckBox chk_vib = (CheckBox) findViewById(R.id.chk_vib);
        final CheckBox chk_kiss = (CheckBox) findViewById(R.id.chk_kiss);
        final CheckBox chk_clock = (CheckBox) findViewById(R.id.chk_clock);
        final CheckBox chk_bat = (CheckBox) findViewById(R.id.chk_bat);

        final CheckBox chk_pin = (CheckBox) findViewById(R.id.chk_pin);
        final TextView pin = (TextView) findViewById(R.id.pintxt);
        final Button rate = (Button) findViewById(R.id.btn_rate);

        // These defaults match the ones in LockScreen.init, so both screens agree when a key has
        // never been written.
        SharedPreferences pref = getSharedPreferences("psd", MODE_PRIVATE);

        boolean isVib = pref.getBoolean("VIBRATE", false);
        boolean isKiss = pref.getBoolean("KISS", true);
        boolean isTime = pref.getBoolean("TIME", true);
        boolean isBat = pref.getBoolean("Bat", true);
        boolean isPin = pref.getBoolean("Pin", false);

        // Checked states are set before the listeners are attached, so loading them does not write
        // the preferences back.
        chk_vib.setChecked(isVib);
        chk_kiss.setChecked(isKiss);
        chk_clock.setChecked(isTime);
        chk_bat.setChecked(isBat);

        if (isPin == true) {
            chk_pin.setChecked(true);
            pin.setVisibility(View.VISIBLE);

            // With a PIN enabled, opening settings starts PinScreen at once, with no type extra.
            Intent i = new Intent(this, PinScreen.class);
            startActivity(i);

        } else {
            chk_pin.setChecked(false);
            pin.setVisibility(View.GONE);
        }

        pin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ad = new Intent(Setting.this, PinScreen.class);
                // Unlike the launch on open, this one carries type = "change".
                ad.putExtra("type", "change");
                startActivity(ad);
            }
        });


        chk_vib.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences pref = getSharedPreferences("psd",
                        MODE_PRIVATE);

                SharedPreferences.Editor edit = pref.edit();
                // Reads the box itself rather than isChecked; both hold the new state at this
                // point.
                edit.putBoolean("VIBRATE", chk_vib.isChecked()).commit();
            }
        });

        chk_kiss.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences pref = getSharedPreferences("psd",
                        MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("KISS", chk_kiss.isChecked()).commit();
            }
        });

        chk_clock.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences pref = getSharedPreferences("psd",
                        MODE_PRIVATE);

                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("TIME", chk_clock.isChecked()).commit();
            }
        });

        chk_bat.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                SharedPreferences pref = getSharedPreferences("psd",
                        MODE_PRIVATE);

                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("Bat", chk_bat.isChecked()).commit();
            }
        });

        chk_pin.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                SharedPreferences pref = getSharedPreferences("psd",
                        MODE_PRIVATE);

                SharedPreferences.Editor edit = pref.edit();
                // Checking starts PinScreen with type = "change" and shows the change-PIN text.
                // Unchecking hides the text and stores an empty PIN in SharedPref's own file.
                edit.putBoolean("Pin", chk_pin.isChecked()).commit();
                if (chk_pin.isChecked() == true) {
                    pin.setVisibility(View.VISIBLE);

                    Intent ad = new Intent(Setting.this, PinScreen.class);
                    ad.putExtra("type", "change");
                    startActivity(ad);
                } else {

                    pin.setVisibility(View.GONE);
                    SharedPref.SetPin(Setting.this, "");
                }
            }
        });

        // Same manual pressed look as in MainActivity: the touch is consumed, and performClick
        // fires the click listener on release.
        rate.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    rate.setBackgroundResource(R.drawable.enablebutton);
                    rate.setTextColor(Color.WHITE);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    rate.setBackgroundResource(R.drawable.button);
                    rate.setTextColor(Color.parseColor("#061e75"));
                    v.performClick();

                }
                return true;
            }
        });
        rate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                // The market scheme needs an installed store app. If starting it throws, the same
                // package id is opened as a web address instead.
                try {
                    startActivity(goToMarket);
                } catch (Exception e) {
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName()));
                    startActivity(intent);
                }
            }
        });

        if(!Util.isPackageInstalled("com.syvelix.lockscreenp", getApplicationContext())) {
            Promo.show(this);
        }
    }

}

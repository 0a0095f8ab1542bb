/*
 * Stores the PIN as a plain string under PinCode in the "prefname" preferences file, separate from
 * the "psd" file used for settings.
 */
package com.syvelix.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {
    static String pref = "prefname";
    static String pin = "PinCode";

    public static void SetPin(Context context, String pinCode) {

        SharedPreferences sp = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(pin, pinCode);
        edit.commit();
    }

    public static String GetPin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // Returns an empty string when no PIN has been saved.
        return sp.getString(pin, "");
    }
}

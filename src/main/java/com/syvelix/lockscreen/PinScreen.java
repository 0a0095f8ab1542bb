/*
 * Screen that either saves a new PIN or lets the user past only with the saved one, the mode being
 * fixed once in onCreate from the "type" extra. LockBase ignores Back, so pressing OK with an
 * accepted entry, which reaches unlockDevice and finishes the screen, is the only way out.
 */
package com.syvelix.lockscreen;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

/**
 * With the extra "type" = "change" it stores a new PIN; without it, it lets the user through only
 * when the PIN typed equals the stored one.
 */
public class PinScreen extends LockBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pinscreen);
        // Only the exact value "change" picks save mode; a missing extra gives null, and equals on
        // the literal treats that as check mode.
        final boolean change = "change".equals(getIntent().getStringExtra("type"));
        final EditText pin = (EditText) findViewById(R.id.pin);

        findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = pin.getText().toString();
                if (code.length() == 0) {
                    Toast.makeText(PinScreen.this, "Please enter a PIN", Toast.LENGTH_SHORT).show();
                } else if (change) {
                    SharedPref.SetPin(PinScreen.this, code);
                    unlockDevice();
                } else if (code.equals(SharedPref.GetPin(PinScreen.this))) {
                    unlockDevice();
                } else {
                    pin.setText("");
                    Toast.makeText(PinScreen.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

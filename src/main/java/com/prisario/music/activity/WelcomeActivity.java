package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The way into the library after the data import was declined: brings MainActivity to the front
 * and closes.
 */
public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}

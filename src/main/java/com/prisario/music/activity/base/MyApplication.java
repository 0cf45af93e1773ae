package com.prisario.music.activity.base;

import android.app.Application;

import util.AppHolder;

/**
 * The application: makes itself reachable through {@link AppHolder} before any other code runs.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppHolder.init(this);
    }
}

/*
 * Application.onCreate runs before any activity, service or receiver is created, so
 * AppPrefs.getContext is ready for them.
 */
package com.zenvelin.inpractice;

import android.app.Application;

/**
 * Makes the application context available to the static helpers that take no Context.
 */
public class InPracticeApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPrefs.setContext(this);
    }
}

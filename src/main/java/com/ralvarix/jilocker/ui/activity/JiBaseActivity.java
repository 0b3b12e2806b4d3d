/*
 * Registers every screen built on it with JiApplication when created and removes it when
 * destroyed, so the application's stack holds the live screens as long as subclasses call through
 * to super.
 */
package com.ralvarix.jilocker.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import com.ralvarix.jilocker.JiApplication;

/**
 * The base of the app's screens: keeps each on JiApplication's activity stack, so that
 * finishAllActivity can close them all.
 */
public class JiBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JiApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Removed first, so the stack drops this screen before the rest of its teardown runs.
        JiApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}

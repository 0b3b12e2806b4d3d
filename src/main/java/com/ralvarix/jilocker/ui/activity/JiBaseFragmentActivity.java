/*
 * Gives fragment screens the same registration as JiBaseActivity: added to JiApplication's
 * activity stack in onCreate and removed in onDestroy before the rest of the teardown.
 */
package com.ralvarix.jilocker.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralvarix.jilocker.JiApplication;

/**
 * The base of the screens that hold fragments; on JiApplication's activity stack like JiBaseActivity.
 */
public class JiBaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JiApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Mirror of onCreate; a subclass that skips super.onDestroy would leave itself on the
        // stack.
        JiApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}

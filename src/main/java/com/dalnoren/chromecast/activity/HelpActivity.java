/*
 * Shows the fixed help layout and keeps no state of its own, so its intent is all that starting it
 * needs.
 */
package com.dalnoren.chromecast.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.dalnoren.chromecast.R;

/**
 * The help screen that MainActivity's help link opens.
 */
public class HelpActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpactivity);
    }
}

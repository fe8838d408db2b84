package com.evtanor.rents;

import android.app.Activity;

/**
 * Plain base of the full-screen activities. It installs no decor, so a subclass can still request
 * window features after super.onCreate.
 */
public class SuperActivity extends Activity {
}

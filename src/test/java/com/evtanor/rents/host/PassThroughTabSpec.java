package com.evtanor.rents.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabSpec hand its intent to the TabHost. */
@Implements(TabHost.TabSpec.class)
public class PassThroughTabSpec {
}

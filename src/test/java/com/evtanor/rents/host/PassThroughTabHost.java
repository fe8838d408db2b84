package com.evtanor.rents.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost add tabs and start their activities. */
@Implements(TabHost.class)
public class PassThroughTabHost extends ShadowViewGroup {
}

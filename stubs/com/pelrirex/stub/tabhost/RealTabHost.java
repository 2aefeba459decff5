/*
 * Stand-in (for Robolectric) of the device's android.widget.TabHost: Robolectric's own TabHost shadow keeps added tabs out
 * of the tab widget; this empty shadow lets Android's TabHost code run as on a device, for the main screen's tabs.
 * Registered in src/test/resources/robolectric.properties.
 */
package com.pelrirex.stub.tabhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

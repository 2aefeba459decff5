/*
 * Stand-in (for Robolectric) of the device's android.widget.TabHost.TabSpec: lets Android's own TabSpec code run (see
 * RealTabHost). Registered in src/test/resources/robolectric.properties.
 */
package com.pelrirex.stub.tabhost;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

/*
 * Checks under Robolectric that the package name resolves, and that the label loaded through the
 * PackageManager equals the app_name string, which holds only when the manifest and the compiled
 * resources are both loaded.
 */
package com.pelrirex.xunjia;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** R, aapt's resource apk and the manifest reach Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesReachRobolectricTest {
    @Test
    public void appNameComesFromTheResourceApk() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.pelrirex.xunjia", context.getPackageName());
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
    }
}

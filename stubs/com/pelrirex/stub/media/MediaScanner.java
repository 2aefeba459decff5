/*
 * Stand-in (for Robolectric) of the device's media scanner behind android.provider.MediaStore.scanFile, which Android's
 * own Intent code calls when the camera is asked to write to a file:// address and which Robolectric's media store lacks:
 * it leaves the camera's file address as it is. Registered in src/test/resources/robolectric.properties.
 */
package com.pelrirex.stub.media;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaStore.class)
public class MediaScanner {
    @Implementation
    protected static Uri scanFile(ContentResolver resolver, File file) {
        return Uri.fromFile(file);
    }
}

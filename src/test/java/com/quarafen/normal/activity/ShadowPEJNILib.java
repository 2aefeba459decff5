package com.quarafen.normal.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvitix.powerenter.PEJNILib;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of the secure keyboard's native side (libcsiipowerenter.so is absent): it keeps the
 * typed text per keyboard name, getCiphertext returns it as it is (the posApp stand-in compares it
 * with the stored password) and plaintextValidityCheck gives -1 empty, -2 too short, -3 too long,
 * 0 fine, against the lengths the field was set up with.
 */
@Implements(PEJNILib.class)
public class ShadowPEJNILib {
    private static final Map<String, StringBuilder> TYPED = new HashMap<>();
    private String name;
    private int minLength;
    private int maxLength = Integer.MAX_VALUE;

    /** The user types text on the keyboard of the field named name; the keyboard tells the field. */
    public static void type(Context context, String name, String text) {
        TYPED.put(name, new StringBuilder(text));
        context.sendBroadcast(new Intent("com.melvitix.powerenter.action.Send_msg")
                .putExtra("PEKbdName", name).putExtra("PEKbdInfo", "kbdchanged").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Resetter
    public static void reset() {
        TYPED.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(String name) {
        this.name = name;
        TYPED.putIfAbsent(name, new StringBuilder());
    }

    private StringBuilder text() {
        return TYPED.computeIfAbsent(name, k -> new StringBuilder());
    }

    @Implementation
    protected void setMaxLength(int length) {
        maxLength = length;
    }

    @Implementation
    protected void setMinLength(int length) {
        minLength = length;
    }

    @Implementation
    protected void clearPlaintext() {
        text().setLength(0);
    }

    @Implementation
    protected int getPlaintextLenght() {
        return text().length();
    }

    @Implementation
    protected String getCiphertext(String key) {
        return text().toString();
    }

    @Implementation
    protected String getPlainHash() {
        return Integer.toHexString(text().toString().hashCode());
    }

    @Implementation
    protected int plaintextValidityCheck() {
        int n = text().length();
        return n == 0 ? -1 : n < minLength ? -2 : n > maxLength ? -3 : 0;
    }
}

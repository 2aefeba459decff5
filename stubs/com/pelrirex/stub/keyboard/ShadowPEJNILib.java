/*
 * Stand-in for the secure keyboard's native library libcsiipowerenter.so (outside code that can't be
 * had), under its Java side com.melvitix.powerenter.PEJNILib: Robolectric runs PEJNILib and hands its
 * native calls here (registered in src/test/resources/robolectric.properties, so every run has it).
 * One keyboard is kept per name (PEEditText and PEKbdActivity each open the one of the field's name),
 * with its typed text and length limits. The keyboard is a plain grid, KEYS, laid over the surface
 * size that surfaceChanged gives: a touch goes down on a key (-1) and coming up on the same key types
 * it (up to the maximum length), erases the last character (DELETE) or closes the keyboard (DONE, -2);
 * a typed or erased key answers the new length, anything else is ignored (-3). Nothing is drawn, the
 * layout is never shuffled and nothing is encrypted: the cipher text is the typed text (the posApp
 * stand-in compares it with the stored password). Calls that only draw or style the keyboard do nothing.
 */
package com.pelrirex.stub.keyboard;

import android.view.MotionEvent;

import com.melvitix.powerenter.PEJNILib;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(PEJNILib.class)
public class ShadowPEJNILib {
    public static final char DELETE = '\b';
    public static final char DONE = '\n';
    /** The keys, row by row, each row across the whole width. */
    public static final String[] KEYS = {"1234567890", "qwertyuiop", "asdfghjkl" + DELETE, "zxcvbnm" + DONE};

    private static final List<String> NAMES = new ArrayList<>();
    private static final List<Keyboard> KEYBOARDS = new ArrayList<>();

    private static final class Keyboard {
        final StringBuilder text = new StringBuilder();
        int minLength;
        int maxLength = Integer.MAX_VALUE;
        int width;
        int height;
        char down;

        char keyAt(float x, float y) {
            if (x < 0 || y < 0 || x >= width || y >= height) {
                return 0;
            }
            String row = KEYS[(int) (y * KEYS.length / height)];
            return row.charAt((int) (x * row.length() / width));
        }
    }

    @Resetter
    public static void reset() {
        NAMES.clear();
        KEYBOARDS.clear();
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int createNativeKbdHandle(String name) {
        if (!NAMES.contains(name)) {
            NAMES.add(name);
            KEYBOARDS.add(new Keyboard());
        }
        return NAMES.indexOf(name);
    }

    @Implementation
    protected void setNativeSurfaceChanged(int handle, int width, int height) {
        KEYBOARDS.get(handle).width = width;
        KEYBOARDS.get(handle).height = height;
    }

    @Implementation
    protected void setNativeMaxlength(int handle, int length) {
        KEYBOARDS.get(handle).maxLength = length;
    }

    @Implementation
    protected void setNativeMinlength(int handle, int length) {
        KEYBOARDS.get(handle).minLength = length;
    }

    @Implementation
    protected int touchNativeEvent(int handle, int action, float x, float y) {
        Keyboard k = KEYBOARDS.get(handle);
        char key = k.keyAt(x, y);
        if (action == MotionEvent.ACTION_DOWN) {
            k.down = key;
            return key == 0 ? -3 : -1;
        }
        if (action != MotionEvent.ACTION_UP || key == 0 || key != k.down) {
            return -3;
        }
        k.down = 0;
        if (key == DONE) {
            return -2;
        }
        if (key == DELETE) {
            k.text.setLength(Math.max(0, k.text.length() - 1));
        } else if (k.text.length() < k.maxLength) {
            k.text.append(key);
        }
        return k.text.length();
    }

    @Implementation
    protected void clearNativePlaintext(int handle) {
        KEYBOARDS.get(handle).text.setLength(0);
    }

    @Implementation
    protected int getNativePlaintextLenght(int handle) {
        return KEYBOARDS.get(handle).text.length();
    }

    @Implementation
    protected String getNativeCiphertext(int handle, String key) {
        return KEYBOARDS.get(handle).text.toString();
    }

    @Implementation
    protected String getNativePlainHash(int handle) {
        return Integer.toHexString(KEYBOARDS.get(handle).text.toString().hashCode());
    }

    /** -1 empty, -2 shorter than the minimum, -3 longer than the maximum, 0 fine. */
    @Implementation
    protected int plaintextNativeValidityCheck(int handle) {
        Keyboard k = KEYBOARDS.get(handle);
        int n = k.text.length();
        return n == 0 ? -1 : n < k.minLength ? -2 : n > k.maxLength ? -3 : 0;
    }
}

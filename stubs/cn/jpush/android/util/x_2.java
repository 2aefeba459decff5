// Stand-in for an obfuscated internal logger of the JPush SDK (cn.jpush.android.util.x_2); the
// in-tree decompiled cn.jpush.android.a.a_2 calls its static f() when JSON building fails.
package cn.jpush.android.util;

public class x_2 {

    public static void f() {
    }
}

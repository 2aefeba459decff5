/*
 * Keeps one AppState and one AppSession in static fields for app-wide use.
 */
package app.bank;

/**
 * 应用程序全局持有类
 */
public class AppHolder {
    public static AppState state = new AppState();
    public static AppSession session = new AppSession();
}

package com.pelrirex.xunjia.ui.launch;

/** The platform an account belongs to: the trade (同业) app or the mochou (陌愁) one. */
public enum PlatEnum {
    TONGYE, MOCHOU
}

package com.pelrirex.xunjia.util;

/** The other name the older screens (v1) use for AlertUtil. */
public class AlertHelper extends AlertUtil {
}

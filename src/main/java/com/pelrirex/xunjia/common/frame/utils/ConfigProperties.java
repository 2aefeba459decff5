package com.pelrirex.xunjia.common.frame.utils;

import java.util.Properties;

/** A key/value dictionary read from a properties text (the simplified/traditional table). */
public class ConfigProperties extends Properties {
}

package com.pelrirex.xunjia.common.frame.utils;

/** The picture helpers of ImageUtils2 under the name some screens import. */
public class ImageLoadUtil extends ImageUtils2 {
}

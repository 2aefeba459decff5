package com.pelrirex.xunjia.zxing.camera;

/**
 * Width and height of a camera preview frame, in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

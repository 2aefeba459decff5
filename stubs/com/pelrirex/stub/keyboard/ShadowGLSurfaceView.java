/*
 * Stand-in for the device's OpenGL surface behind android.opengl.GLSurfaceView, on which the secure
 * keyboard (com.melvitix.powerenter.PEKbdActivity) draws: Robolectric has no GL, and a GL thread there
 * never gets a surface. No GL thread is started: once the view is laid out at a new size, the renderer
 * is told on the main thread as the GL thread would tell it - surface created (the first time), surface
 * changed with the view's size, one frame drawn. Registered in src/test/resources/robolectric.properties.
 */
package com.pelrirex.stub.keyboard;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject
    private GLSurfaceView view;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (view.getWidth() == width && view.getHeight() == height) {
                return;
            }
            if (width == 0 && height == 0) {
                renderer.onSurfaceCreated(null, null);
            }
            width = view.getWidth();
            height = view.getHeight();
            renderer.onSurfaceChanged(null, width, height);
            renderer.onDrawFrame(null);
        });
    }

    @Implementation
    protected void onResume() {
    }

    @Implementation
    protected void onPause() {
    }
}

/*
 * Callback that receives a camera preview frame's bytes along with its Size.
 */
package com.pelrirex.xunjia.zxing.camera;

public interface PreviewFrameShotListener {
	 public void onPreviewFrame(byte[] s, Size size);
}

package com.example.hybrid.interfaces;

import android.graphics.Bitmap;

/**
 * 保存图片
 *
 */

public interface HybridDownloadImageView {
	/**
	 * Receives the downloaded image as a bitmap when the download succeeds.
	 */
	void downloadSuccessful(Bitmap bitmap);
}

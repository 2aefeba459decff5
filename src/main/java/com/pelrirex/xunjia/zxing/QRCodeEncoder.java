/*
 * Renders text as a square QR-code Bitmap with ZXing, using the shared HINTS. Every overload
 * passes defaults into the five-argument version, which paints each module in the foreground or
 * background colour. addLogoToQRCode then draws an optional logo over the centre. An encoding or
 * drawing failure returns null instead of a bitmap.
 */
package com.pelrirex.xunjia.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QRCodeEncoder {
	/**
	 * Error-correction level H is ZXing's highest, so the code can still be read with its centre
	 * covered by a logo. MARGIN 0 drops the quiet zone, so the modules reach the bitmap edges.
	 */
	public static final Map<EncodeHintType, Object> HINTS;

	static {
		HINTS = new EnumMap<>(EncodeHintType.class);
		HINTS.put(EncodeHintType.CHARACTER_SET, "utf-8");
		HINTS.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		HINTS.put(EncodeHintType.MARGIN, 0);
	}

	private QRCodeEncoder() {
	}

	/**
	 * 编码二维码
	 * 
	 * @param content
	 * @param size
	 * @return
	 */
	public static Bitmap syncEncodeQRCode(String content, int size) {
		return syncEncodeQRCode(content, size, Color.BLACK, Color.WHITE, null);
	}

	/**
	 * 编码二维码
	 * 
	 * @param content
	 * @param size
	 * @param womColor
	 *            二维码颜色
	 * @return
	 */
	public static Bitmap syncEncodeQRCode(String content, int size,
			int womColor) {
		return syncEncodeQRCode(content, size, womColor, Color.WHITE, null);
	}

	/**
	 * 编码二维码
	 * 
	 * @param content
	 * @param size
	 * @param womColor
	 *            前景色
	 * @param barkground
	 *            中间的logo
	 * @return
	 */
	public static Bitmap syncEncodeQRCode(String content, int size,
			int womColor, Bitmap barkground) {
		return syncEncodeQRCode(content, size, womColor, Color.WHITE,
				barkground);
	}

	/**
	 * 编码二维码
	 * 
	 * @param content
	 * @param size
	 * @param topColor
	 * @param backColor
	 * @param bark
	 *            中间的logo
	 * @return
	 */
	public static Bitmap syncEncodeQRCode(String content, int size,
			 int topColor,   int backColor, Bitmap bark) {
		try {
			BitMatrix matrix = (new MultiFormatWriter())
					.encode(content, BarcodeFormat.QR_CODE, size, size, HINTS);
			// Pixels are stored row by row at index y * size + x. For example, with size 200 the
			// point (3, 1) lands at index 203.
			int[] pixels = new int[size * size];

			for (int y = 0; y < size; ++y) {
				for (int x = 0; x < size; ++x) {
					if (matrix.get(x, y)) {
						pixels[y * size + x] = topColor;
					} else {
						pixels[y * size + x] = backColor;
					}
				}
			}

			Bitmap bitmap;
			 
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
			return addLogoToQRCode(bitmap, bark);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 在二维码中间添加logo
	 * 
	 * @param qrcode
	 * @param logo
	 * @return
	 */
	private static Bitmap addLogoToQRCode(Bitmap qrcode, Bitmap logo) {
		// With no logo, or a null QR bitmap, the input is returned unchanged.
		if (qrcode != null && logo != null) {
 
			int width = qrcode.getWidth();
			int height = qrcode.getHeight();
			int logoW = logo.getWidth();
			int logoH = logo.getHeight();
			// Scales the logo to one third of the QR width. For example, a width of 300 and a
			// 50-pixel logo give a factor of 2, so the logo is drawn 100 pixels wide; its height
			// uses the same factor, which keeps the aspect ratio.
			float scalePercent = 1.0F * width / 3.0F / (float) logoW;
			
			Bitmap target = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			try {
				Canvas matrix = new Canvas(target);
				matrix.drawBitmap(qrcode, 0.0F, 0.0F, (Paint) null);
				// The scale pivots on the bitmap centre. So the logo, positioned as if centred at
				// its own unscaled size, still ends up centred after scaling.
				matrix.scale(scalePercent, scalePercent, width / 2,
						 height / 2);
				matrix.drawBitmap(logo, (width - logoW) / 2,
						(height -  logoH) / 2, (Paint) null);
				matrix.save();
				matrix.restore();
				return target;
			} catch (Exception e) {
				target = null;
			}
			return target;
		} else {
			return qrcode;
		}
	}
}

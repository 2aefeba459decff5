/*
 * Static helpers for toasts, reading text from named XML elements, Base64 and downsampled bitmaps,
 * masking and money formatting, a preset PEEditText attribute set, regex checks, version lookup
 * and a double-click guard. The single reused toast and the last accepted click time are static,
 * so every caller in the process shares them. In decodeFileScaled, the bounds are read first,
 * computeSampleSize gives a raw factor, calculateInSampleSize rounds it, and the second decode
 * uses the rounded value.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Xml;
import android.widget.Toast;

import com.melvitix.powerenter.PEEditTextAttrSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CommonUtils {
	/**
	 * One shared toast, created with the application context of the first context passed in.
	 * Later calls replace its text instead of queuing new toasts.
	 */
	static Toast toast;
	/**
	 * Epoch millis of the last click that isFastDoubleClick let through; it starts at 0, so the
	 * first check passes.
	 */
	private static long lastClickTime;

	public static void showToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(text);
		toast.show();
	}

	public static void showToastById(Context context, int id) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		}
		toast.setText(context.getString(id));
		toast.show();
	}

	/***
	 * 解析xml的对象文本(只匹配外层)
	 * 
	 * @return 解析失败时返回null
	 */
	public static String[] parseXmlTexts(InputStream inputStream,
			String[] namestring) {
		if (inputStream == null) {
			return null;
		}
		// Results line up with namestring by index; names never seen stay null, and when a name
		// occurs more than once the last occurrence wins. A null namestring throws here, after the
		// null stream check.
		String[] rtnStr = new String[namestring.length];
		try {
			XmlPullParser xmlPullParser = Xml.newPullParser();

			// The BOM wrapper drops a leading UTF-8 byte order mark so the parser starts at the
			// XML itself; the reader uses the platform default charset, and the stream is not
			// closed here.
			xmlPullParser.setInput(new InputStreamReader(
					new BOMInputStream(inputStream, false,
							new ByteOrderMark[] { ByteOrderMark.UTF_8 })));

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					/* 判断属于哪一个tag */
					for (int i = 0; i < namestring.length; i++) {
						if (namestring[i].equals(xmlPullParser.getName())) {
							// nextText accepts only text-only elements, so a matched element with
							// child tags makes it throw and the whole call returns null. It leaves
							// the parser on the end tag, which next() then steps past.
							rtnStr[i] = xmlPullParser.nextText();
							break;
						}

					}
					break;

				case XmlPullParser.END_TAG:
					break;
				}
				eventType = xmlPullParser.next();
			}
			return rtnStr;
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
			System.out.println(e1);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e);
		}
		return null;

	}

	/**
	 * bitmap转为base64
	 * 
	 * @param bitmap
	 * @return
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 80 has no effect; Base64.DEFAULT wraps its
		// output, so the string contains line breaks.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
		String result = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 计算采样率, 8以内取2的幂, 否则取8的倍数
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		final int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

		int roundedSize;
		// Worked values: a raw factor of 3 becomes 4, 8 stays 8, 9 or 13 become 16, and 17 becomes
		// 24.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	private static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		final double w = options.outWidth;
		final double h = options.outHeight;

		// A value of -1 means no limit. For a 4000x3000 image asked to fit 800x600, 480000 pixels
		// gives lowerBound ceil(sqrt(25)) = 5 and minSideLength 600 gives upperBound min(6, 5) =
		// 5; both limits are set, so 5 is returned and then rounded up to 8.
		final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Decode and sample down a bitmap from a file to the requested width and
	 * height.
	 * 
	 * @param file
	 *            The file to read the bitmap from
	 * @param reqWidth
	 *            The requested width of the resulting bitmap
	 * @param reqHeight
	 *            The requested height of the resulting bitmap
	 * @return A sampled-down bitmap, or null if the file is missing or
	 *         decoding runs out of memory
	 */
	public static Bitmap decodeFileScaled(File file, int reqWidth, int reqHeight) {
		if (file == null)
			return null;
		if (file.exists() == false)
			return null;

		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = null;
		// If either requested side is zero or negative, options stays null and the file is decoded
		// at full size.
		if (reqWidth > 0 && reqHeight > 0) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options,
					Math.min(reqWidth, reqHeight), reqWidth * reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			options.inInputShareable = true;
			options.inPurgeable = true;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap decodeScaledBitmap(String file, int dstWidth,
			int dstHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(file, options);

		int srcWidth = options.outWidth;
		int srcHeight = options.outHeight;
		float widthScale = 0.0F;
		float heightScale = 0.0F;

		if (srcWidth > dstWidth || srcHeight > dstHeight)

		{
			widthScale = (float) srcWidth / dstWidth;
			heightScale = (float) srcHeight / dstHeight;
		}

		options.inJustDecodeBounds = false;
		// The factor is the larger ratio, truncated: 3000x2000 into 1000x1000 gives 3, which the
		// decoder rounds down to a power of two, 2, decoding 1500x1000. When the source already
		// fits, both scales stay 0, which the decoder treats as 1.
		options.inSampleSize = (int) Math.max(widthScale, heightScale);
		Bitmap decoded = BitmapFactory.decodeFile(file, options);
		if (decoded == null) {
			return null;
		}

		// The final step stretches the image to exactly the destination size, so the aspect ratio
		// is not kept and smaller sources are enlarged.
		return Bitmap.createScaledBitmap(decoded, dstWidth, dstHeight, true);
	}

	/**
	 * 根据设置位数替换
	 * 
	 * @param soruce
	 *            源字符串
	 * @param prefixLen
	 *            前面截取多少位
	 * @param replaceLen
	 *            需要替换多少位
	 * @param endingLen
	 *            后面截取多少位
	 * @return
	 */
	public static String maskString(String soruce, int prefixLen,
			int replaceLen, int endingLen) {
		if (soruce == null)
			return soruce;
		StringBuffer newstr = new StringBuffer();
		for (int i = 0; i < replaceLen; i++) {
			newstr.append('*');
		}
		StringBuilder string = new StringBuilder();
		// Output length is prefixLen + replaceLen + endingLen whatever the source length:
		// ("13812345678", 3, 4, 4) gives "138****5678". A prefix or ending longer than the source
		// throws StringIndexOutOfBoundsException.
		string.append(soruce.substring(0, prefixLen)).append(newstr.toString())
				.append(soruce.substring(soruce.length() - endingLen));
		return string.toString();
	}

	/***
	 * 格式化金额
	 * @param source
	 * @return
	 */
	public static String formatMoney(String source){
		DecimalFormat nf = new DecimalFormat("#,###,##0.00");
	    // Example: "1234567.5" gives "1,234,567.50"; a null or non-numeric input throws from
	    // parseDouble.
	    double myNum1 = Double.parseDouble(source);
		return nf.format(myNum1);
	}
	
	/**
	 * 获取毫秒时间数
	 */
	public static String getTime() {
		Date date = new Date();
		long time = date.getTime();
		Long time1 = Long.valueOf(time);
		return Long.toString(time1);
	}

	
	/***
	 * 生成EdiText控件的属性
	 * @param name 控件别名
	 * @return
	 */
	public static PEEditTextAttrSet createEditTextAttrSet(String name){
		
		PEEditTextAttrSet passwordAttr = new PEEditTextAttrSet();
		passwordAttr.name = name;
		passwordAttr.clearWhenOpenKbd = false;
		passwordAttr.softkbdType = 0;
		passwordAttr.softkbdMode = 0;
		passwordAttr.kbdRandom = false;
		passwordAttr.kbdVibrator =true;
		passwordAttr.minLength = 6;
		passwordAttr.maxLength = 20;
		passwordAttr.encryptType = 0;
		return passwordAttr;
	}
	
	/**
	 * 非空且匹配正则
	 *  
	 *  <p>匹配示例<br>
	 *  	</p>身份证 [1-9]\d{5}(18|19|([23]\d))\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\d{3}[0-9Xx]<br>
	 *  	</p>手机号 1[3|4|5|7|8][0-9]\d{8}<br>
	 * 		</p>固话号 0\d{2}-\d{8}|0\d{3}-\d{7} (\d为数字)
	 * 		
	 * @param string 目标对象
	 * @param regex 表达式
	 * @return
	 */
	public static boolean matchesRegex(String string, String regex) {
		if (!TextUtils.isEmpty(string)) {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(string);
			// find() accepts a match anywhere in the string, so without ^ and $ in the pattern a
			// matching substring is enough; null or empty input returns false.
			return m.find();
		}
		return false;
	}

	/**
	 * 版本号
	 * @param context
	 * @return
	 */
	public int getVersionCode(Context context){
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * 版本名
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context){
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 2秒内的快速点击
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// lastClickTime moves only on an accepted click, so during a burst every call within 2000
		// ms of the first one returns true. A zero or negative gap, as after a clock change,
		// counts as a new click.
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}

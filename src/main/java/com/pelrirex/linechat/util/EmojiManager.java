/*
 * Holds the emoji table and renders emoji codes inside text as images. loadEmojis must run first.
 * It fills emojiMap from the name and picture arrays and builds a list of the emojis whose picture
 * resolves to a drawable, split into pages of 20 plus a delete cell. addEmojiSpans looks for a
 * slash followed by 1-5 letters, digits or CJK characters and trims each match from the end until
 * it names a known emoji. It then attaches a 20dp image span, using scaled bitmaps cached behind
 * soft references shared by all instances.
 */
package com.pelrirex.linechat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.pelrirex.linechat.LineChatResources;
import com.pelrirex.linechat.model.ModelBase;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

	/**
	 * Keyed by emoji name. Soft references let the VM reclaim bitmaps under memory pressure. A
	 * cleared entry is removed and the bitmap is decoded again on next use.
	 */
	private static HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Cells per page before the delete cell. loadEmojis counts pages with a literal 20.0, so the
	 * two values must change together.
	 */
	private int pageSize = 20;

	/**
	 * Maps emoji name to drawable resource name. loadEmojis adds to it but never clears it, so
	 * entries survive a reload.
	 */
	private HashMap<String, String> emojiMap = new HashMap<String, String>();

	private List<ModelBase> emojis = new ArrayList<ModelBase>();

	/**
	 * One list per grid page, rebuilt by loadEmojis.
	 */
	public List<List<ModelBase>> pages = new ArrayList<List<ModelBase>>();

	private volatile static EmojiManager instance;

	private EmojiManager() {
	}

	public static EmojiManager getInstance() {
		if (instance == null) {
			synchronized (EmojiManager.class) {
				if (instance == null) {
					instance = new EmojiManager();
				}
			}
		}
		return instance;
	}

	public HashMap<String, String> getEmojiMap() {
		return emojiMap;
	}

	public SpannableStringBuilder addEmojiSpans(Context context, String target) {
		SpannableStringBuilder imageSpan = new SpannableStringBuilder(target);
		// Compiles the pattern on every call. Any exception during spanning is swallowed, and the
		// text is returned with whatever spans were already set.
		Pattern pattern = Pattern.compile("(/[a-zA-Z0-9\\u4e00-\\u9fa5]{1,5})", Pattern.CASE_INSENSITIVE);
		try {
			applyEmojiSpans(context, imageSpan, pattern, 0);
		} catch (Exception e) {
		}
		return imageSpan;
	}

	public SpannableString buildEmojiSpan(Context context, int emojiId, String content) {
		// Returns null for empty content; otherwise the image covers all of content.
		if (TextUtils.isEmpty(content))
			return null;
		Bitmap emoji = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
				context.getResources(), emojiId), CommonUtils.dp2px(context,
				20), CommonUtils.dp2px(context, 20), true);
		ImageSpan imageSpan = new ImageSpan(context, emoji);
		SpannableString spanString = new SpannableString(content);
		spanString.setSpan(imageSpan, 0, content.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanString;
	}

	/**
	 * 提取string中的表情插入到spannablity中
	 * @param context
	 * @param target
	 * @param pattern
	 * @param start
	 * @throws Exception
	 */
	private void applyEmojiSpans(Context context, SpannableStringBuilder target, Pattern pattern,
			int start) throws Exception {
		Matcher matcher = pattern.matcher(target);
		while (matcher.find()) {
			String group = matcher.group();
			// Recursive calls pass the end of the previous span, so matches before it are skipped.
			if (matcher.start() < start)
				continue;
			boolean matches = false;
			String resId = null;
			// 逐个去掉末尾字符，直到找到已登记的表情名
			while (group.length() >= 2) {
				resId = emojiMap.get(group);
				if (!TextUtils.isEmpty(resId)) {
					matches = true;
					break;
				} else {
					group = group.substring(0, group.length() - 1);
				}
			}
			if (matches) {
				Bitmap emoji = null;
				if (bitmapCache.containsKey(group)) {
					emoji = bitmapCache.get(group).get();
					if (emoji == null) {
						bitmapCache.remove(group);
					}
				}
				if (emoji == null) {
					int resourceId = context.getResources().getIdentifier(resId,
							"drawable", context.getPackageName());
					// Only names whose resource name resolves to a drawable are decoded, scaled to
					// 20dp square and cached.
					if (resourceId != 0) {
						emoji = BitmapFactory.decodeResource(
								context.getResources(), resourceId);
						emoji = Bitmap.createScaledBitmap(emoji,
								CommonUtils.dp2px(context, 20),
								CommonUtils.dp2px(context, 20), true);
						bitmapCache.put(group, new SoftReference<Bitmap>(emoji));
					}
				}
				ImageSpan span = new ImageSpan(context, emoji);
				// The span covers only the trimmed name. Characters cut off the end of the match
				// stay plain text and can start the next match.
				int endPos = matcher.start() + group.length();
				target.setSpan(span, matcher.start(), endPos,
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				// The matcher has already consumed the whole untrimmed match, so the rest of the
				// text is rescanned by recursion from endPos and this loop stops. Each span adds
				// one level of recursion.
				if (endPos < target.length()) {
					applyEmojiSpans(context, target, pattern, endPos);
				}
				break;
			}
		}
	}

	/**
	 * 从本地加载所有表情
	 * @param context
	 */
	public void loadEmojis(Context context) {
		pages.clear();
		emojis.clear();
		String[] emojiName = context.getResources().getStringArray(
				LineChatResources.ArrayRes.emoji_name);
		String[] emojiPic = context.getResources().getStringArray(
				LineChatResources.ArrayRes.emoji_pic);
		int size = emojiName.length;
		int total;
		try {
			for (int index = 0; index < size; index++) {
				// Every name enters the map even if its drawable is missing; only names that
				// resolve become grid cells.
				emojiMap.put(emojiName[index], emojiPic[index]);
				int resourceId = context.getResources().getIdentifier(emojiPic[index],
						"drawable", context.getPackageName());
				if (resourceId == 0)
					continue;
				ModelBase emoji = new ModelBase();
				emoji.setCode(resourceId);
				emoji.setMessage(emojiName[index]);
				emoji.setDetail(emojiPic[index]);
				emojis.add(emoji);
			}
			// For example, 45 emojis give ceil(2.25) = 3 pages.
			total = (int) Math.ceil(emojis.size() / 20.0);
			for (int page = 0; page < total; page++) {
				List<ModelBase> list = buildPage(page);
				pages.add(list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private List<ModelBase> buildPage(int index) {
		int start = index * pageSize;
		int end = start + pageSize;
		end = end > emojis.size() ? emojis.size() : end;
		List<ModelBase> list = new ArrayList<ModelBase>();
		list.addAll(emojis.subList(start, end));
		// For example, page 2 of 45 holds items 40-44 and is padded with 15 empty cells to 20. The
		// delete cell then makes 21, so every page ends with it.
		if (list.size() < pageSize) {
			for (int count = list.size(); count < pageSize; count++) {
				list.add(new ModelBase());
			}
		}
		if (list.size() == pageSize) {
			ModelBase emoji = new ModelBase();
			emoji.setCode(LineChatResources.DrawableRes.ic_emoji_delete);
			list.add(emoji);
		}
		return list;
	}

}

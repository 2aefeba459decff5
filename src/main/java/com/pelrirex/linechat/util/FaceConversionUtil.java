/*
 * Turns emoji codes in chat text into inline image spans, and splits the emoji set into pages for
 * a picker. ParseData must run first. It fills mEmojiMap from the parallel emoji_name and
 * emoji_pic arrays, and it pages the emojis that have drawables. getExpressionString then finds
 * slash-prefixed codes, looks them up in mEmojiMap and attaches 20dp bitmaps. Those bitmaps come
 * from a static soft-reference cache, so the system can reclaim them under memory pressure.
 */
package com.pelrirex.linechat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.ui.model.ChatEmotion;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件描述：表情转换工具类
 */

public class FaceConversionUtil {

    /**
     * 每一页表情的个数
     */
    private int mPageSize = 20;

    private static volatile FaceConversionUtil mFaceConversionUtil;

    /**
     * 保存于内存中的表情HashMap
     */
    private static HashMap<String, SoftReference<Bitmap>> mEmojiCache = new HashMap<>();

    /**
     * 保存表情的所有表情对应的文件名
     */
    private HashMap<String, String> mEmojiMap = new HashMap<>();

    /**
     * Returns the live map, not a copy, and the map is empty until ParseData runs.
     */
    public HashMap<String, String> getmEmojiMap() {
        return mEmojiMap;
    }

    /**
     * 保存原始表情集合
     */
    private List<ChatEmotion> mEmojis = new ArrayList<>();

    /**
     * Picker pages built by ParseData; each page holds 21 entries, and the last entry is the
     * delete key.
     */
    public List<List<ChatEmotion>> mEmojiLists = new ArrayList<>();

    private FaceConversionUtil() {

    }

    public static FaceConversionUtil getInstace() {
        if (mFaceConversionUtil == null) {
            synchronized (FaceConversionUtil.class) {
                if (mFaceConversionUtil == null) {
                    mFaceConversionUtil = new FaceConversionUtil();
                }
            }
        }
        return mFaceConversionUtil;
    }


    /**
     * The pattern matches a slash followed by one to five ASCII letters, digits or CJK ideographs.
     * Any exception is swallowed, so the text comes back with whatever spans were set before the
     * failure.
     */
    public SpannableStringBuilder getExpressionString(Context context, String str) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        // 正则表达式比配字符串里是否含有表情
        String zhengze = "(/[a-zA-Z0-9\\u4e00-\\u9fa5]{1,5})";
        Pattern pattern = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        try {
            dealExpression(context, spannableString, pattern, 0);
        } catch (Exception e) {
        }
        return spannableString;
    }


    /**
     * 添加表情
     */
    public SpannableString addFace(Context context, int imageId, String text) {
        // Null or empty text yields null. Otherwise a single 20dp-square image span covers the
        // whole text.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imageId);
        bitmap = Bitmap.createScaledBitmap(bitmap, CommonUtils.dp2px(context, 20), CommonUtils.dp2px(context, 20), true);
        ImageSpan imageSpan = new ImageSpan(context, bitmap);
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(imageSpan, 0, text.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * 替换表情为图片
     *
     * @param context           上下文
     * @param spannableString   要替换的文本
     * @param patten            正则表达式
     * @param start             起始位置
     * @throws Exception
     */
    private void dealExpression(Context context, SpannableStringBuilder spannableString, Pattern patten, int start) throws Exception {
        // Each call handles at most one emoji. It places a span, recurses from just past that span
        // with a fresh matcher, then breaks, so the recursion depth grows with the number of
        // emojis in the text.
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            //如果忽略表情前的一段字符，则不对这段字符进行表情正则表达式匹配
            if (matcher.start() < start) {
                // Matches that start before start were already handled by an outer call.
                continue;
            }

            Bitmap bitmap = null;
            String emojiName = null;
            //确定表情是否存在，存在获取其图片名称
            boolean exists = false;
            // Longest-prefix lookup: trailing characters are dropped until a key of at least two
            // characters is found. For example, "/ok12" tries "/ok12", then "/ok1", then "/ok". If
            // nothing is found, the loop moves on to the next match.
            while (key.length() >= 2) {
                emojiName = mEmojiMap.get(key);
                if (!TextUtils.isEmpty(emojiName)) {
                    exists = true;
                    break;
                }
                //去掉最后一位再做匹配
                key = key.substring(0,key.length()-1);
            }

            if (exists) {
                // The cache is keyed by the trimmed key, and an entry whose bitmap has been
                // reclaimed is removed before the image is decoded again.
                if (mEmojiCache.containsKey(key)) {
                    SoftReference<Bitmap> bitmapSoftReference = mEmojiCache.get(key);
                    //取出软引用中的图片
                    bitmap = bitmapSoftReference.get();
                    //图片已被回收则移除缓存
                    if (bitmap == null) {
                        mEmojiCache.remove(key);
                    }
                }

                if (bitmap == null) {
                    // Resolves the drawable by name; a resId of 0 means nothing is decoded or
                    // cached.
                    int resId = context.getResources().getIdentifier(emojiName, "drawable", context.getPackageName());
                    if (resId != 0) {
                        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                        bitmap = Bitmap.createScaledBitmap(bitmap, CommonUtils.dp2px(context, 20), CommonUtils.dp2px(context, 20), true);
                        mEmojiCache.put(key, new SoftReference<>(bitmap));
                    }
                }
                ImageSpan imageSpan = new ImageSpan(context, bitmap);
                // The span covers only the matched key, so any trimmed characters stay plain text.
                int endIndex = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), endIndex, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                if (endIndex < spannableString.length()) {
                    dealExpression(context, spannableString, patten, endIndex);
                }
                break;
            }
        }
    }

    public void ParseData(final Context context) {
        // The lists are cleared so that repeated calls do not duplicate pages. mEmojiMap is not
        // cleared, so existing keys are either overwritten or kept.
        mEmojiLists.clear();
        mEmojis.clear();

        /**
         * 解析字符串资源
         */
        String[] faceNames = context.getResources().getStringArray(R.array.emoji_name);
        String[] faceValues = context.getResources().getStringArray(R.array.emoji_pic);

        try {
            // Names and pictures are paired by index. If emoji_pic is shorter, the exception is
            // caught after the pairs read so far. Every name goes into mEmojiMap, but only names
            // with a drawable go into the picker.
            int emojiCount = faceNames.length;
            for (int i = 0; i < emojiCount; i++) {
                String key = faceNames[i];
                String value = faceValues[i];
                mEmojiMap.put(key, value);
                int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
                if (resId != 0) {
                    ChatEmotion emotion = new ChatEmotion();
                    emotion.setResId(resId);
                    emotion.setName(faceNames[i]);
                    emotion.setPic(faceValues[i]);
                    mEmojis.add(emotion);
                }
            }

            // For example, 45 emojis give ceil(2.25) = 3 pages.
            int pageCount = (int) Math.ceil(mEmojis.size() / 20.0);

            for (int i = 0; i < pageCount; i++) {
                mEmojiLists.add(getData(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<ChatEmotion> getData(int page) {
        // For example, page 2 of 45 gives indices 40 to 60, clamped to 40 to 45. Its five emojis
        // are padded with fifteen blank entries, and the delete key brings the page to 21.
        int startIndex = page * mPageSize;
        int endIndex = startIndex + mPageSize;
        //解决最后一组集合下标越界的问题
        if (endIndex > mEmojis.size()) {
            endIndex = mEmojis.size();
        }
        List<ChatEmotion> list = new ArrayList<>();
        list.addAll(mEmojis.subList(startIndex, endIndex));
        //如果最后一组集合不满，则补空数据，使每一组的集合数量对等
        if (list.size() < mPageSize) {
            for (int i = list.size(); i < mPageSize; i++) {
                ChatEmotion itemEntity = new ChatEmotion();
                list.add(itemEntity);
            }
        }

        //在每一页末尾添加删除按钮
        if (list.size() == mPageSize) {
            ChatEmotion itemEntity = new ChatEmotion();
            itemEntity.setResId(R.drawable.ic_emoji_delete);
            list.add(itemEntity);
        }
        return list;
    }
}

/*
 * Configures Glide when the module is applied. The bitmap pool and the memory cache are each sized
 * to one eighth of the heap limit, and bitmaps are decoded preferring RGB_565. registerComponents
 * only writes a log line.
 */
package com.pelrirex.network.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.GlideModule;
import com.pelrirex.network.utils.NetWorkLog;

public class CnCnGlideModule implements GlideModule {
    private final String TAG = "CnCnGlideModule";

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        initGlideBuilder(builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        NetWorkLog.d(TAG, "registerComponents(" + context + "," + glide + ")");
    }

    private void initGlideBuilder(GlideBuilder builder) {
        //获得最大可用内存
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        NetWorkLog.d(TAG, "maxMemory=" + maxMemory);
        //maxSize为最大可用内存的1/8
        int maxSize = maxMemory / 8;
        NetWorkLog.d(TAG, "maxSize=" + maxSize);


        //内存缓存
        builder.setBitmapPool(new LruBitmapPool(maxSize));
        builder.setMemoryCache(new LruResourceCache(maxSize));

        //指定使用的BitmapFactory解码格式
        builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);

    }
}

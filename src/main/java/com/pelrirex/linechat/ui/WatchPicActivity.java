/*
 * Shows one image full screen and closes when the image or its background is tapped. start passes
 * the image location as the "url" extra, and initData reads it back and chooses between network
 * loading and local decoding. onCreate must call initViews before initData and initListener,
 * because both use the views it looks up.
 */
package com.pelrirex.linechat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.util.BitmapUtils;

public class WatchPicActivity extends Activity {

    private ImageView ivContent;
    private RelativeLayout rlBg;
    private String imageUrl;

    /**
     * 跳转到查看图片页面
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WatchPicActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chat_watch_pic);
        initViews();
        initData();
        initListener();
    }

    /**
     * Needs the url extra set by start; without it imageUrl is null and the startsWith call
     * throws.
     */
    private void initData() {
        imageUrl = getIntent().getStringExtra("url");
        // Any value starting with "http", including https, is loaded through BitmapUtils. Anything
        // else is treated as a local file path and decoded by getCompressPic.
        if (imageUrl.startsWith("http")) {
            BitmapUtils.displayImage(imageUrl, ivContent, 0);
        } else {
            ivContent.setImageBitmap(BitmapUtils.decodeSampledBitmap(imageUrl));
        }
    }

    private void initViews() {
        rlBg = (RelativeLayout) findViewById(R.id.rlBg);
        ivContent = (ImageView) findViewById(R.id.ivContent);
    }

    /**
     * Tapping either the dark background or the image itself closes the viewer.
     */
    private void initListener() {
        rlBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

/*
 * Shows one picture full screen, taken from a URL or a local path passed as the "url" extra by
 * start. Tapping the image or the background around it closes the activity.
 */
package com.pelrirex.linechat.activity;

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

    private RelativeLayout background;
    private ImageView contentView;
    private String url;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WatchPicActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chat_watch_pic);
        // initViews must run first, because loadImage writes into contentView.
        initViews();
        loadImage();
        bindListeners();
    }

    /**
     * The url extra must be non-null, or startsWith throws. Any value starting with "http", which
     * includes "https", is fetched through BitmapUtils.displayImage; any other value is treated as
     * a file path and decoded at reduced size.
     */
    private void loadImage() {
        url = getIntent().getStringExtra("url");
        if (url.startsWith("http")) {
            BitmapUtils.displayImage(url, contentView, 0);
        } else {
            // 显示本地图片
            contentView.setImageBitmap(BitmapUtils.decodeSampledBitmap(url));
        }
    }

    private void initViews() {
        background = (RelativeLayout) findViewById(R.id.rlBg);
        contentView = (ImageView) findViewById(R.id.ivContent);
    }

    private void bindListeners() {
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

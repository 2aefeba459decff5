/*
 * Full-screen four-image guide whose close button is made visible five seconds after setup and
 * which the back key cannot dismiss. setupViews builds one ImageView per drawable, hands the list
 * to GuidePagerAdapter and posts message 1, which the handler turns into showing the close button.
 * Swiping checks the matching radio indicator. Closing broadcasts a result action and then
 * finishes.
 */
package com.pelrirex.xunjia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrirex.xunjia.adapter.GuidePagerAdapter;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CopyGuidanceActivity extends BaseActivity {
    private ViewPager viewPager;// 引导界面
    private RadioGroup indicatorGroup;// 页面指示器
    private ImageView closeButton;// 关闭按钮
    private String typeTitle;
    private List<View> pages = null;
    /**
     * Used as a switch case label, so it must stay a compile-time constant. Its value 1 matches
     * the message posted in setupViews.
     */
    final int firstPage = 1; // 显示关闭按钮的消息标识

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.copy_guidance_activity);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // initViews reads this, so initData must run first. A missing or empty extra keeps the
        // layout's own title.
        typeTitle = getIntent().getStringExtra("mTypeTitleName");
    }

    @Override
    public void initViews() {
        closeButton = (ImageView) findViewById(R.id.ivCgaClose);
        viewPager = (ViewPager) findViewById(R.id.vpCgaContent);
        indicatorGroup = (RadioGroup) findViewById(R.id.rgCagGroup);
        // Disabled so taps cannot check them; they only follow the pager through selectIndicator.
        findViewById(R.id.rb_0).setEnabled(false);
        findViewById(R.id.rb_1).setEnabled(false);
        findViewById(R.id.rb_2).setEnabled(false);
        findViewById(R.id.rb_3).setEnabled(false);
        if(!TextUtils.isEmpty(typeTitle)) {
            ((TextView) findViewById(R.id.tvCgaTitle)).setText(typeTitle);
        }

    }

    @Override
    public void setupViews() {
        // The order here sets the indicator mapping: page i checks radio child i, so the four
        // pages need four radio buttons.
        pages = new ArrayList<View>(4);
        ImageView image = new ImageView(this);
        image.setImageResource(R.drawable.share_guid1);
        pages.add(image);

        ImageView image1 = new ImageView(this);
        image1.setImageResource(R.drawable.share_guid2);
        pages.add(image1);

        ImageView image2 = new ImageView(this);
        image2.setImageResource(R.drawable.share_guid3);
        pages.add(image2);

        ImageView image3 = new ImageView(this);
        image3.setImageResource(R.drawable.share_guid4);
        pages.add(image3);

        viewPager.setAdapter(new GuidePagerAdapter(pages));
        // After 5000 ms, message 1 shows the close button.
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void initListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Receivers registered for this action are notified before the guide finishes. The
                // intent carries no extras.
                i.setAction("com.pelrirex.xunjia.CopyGuidanceActivity.ACTION_RESULT");
                sendBroadcast(i);
                finish();
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back is swallowed on key-down, so it never leaves the guide; closing goes through the
        // close button.
        case KeyEvent.KEYCODE_BACK:
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 选中指定页对应的指示器
     */
    private void selectIndicator(int index) {
        // Checks only the matching child; a RadioGroup unchecks the others itself. An index at or
        // past the child count checks nothing.
        final int len = indicatorGroup.getChildCount();
        for (int i = 0; i < len; i++) {
            if (index == i) {
                ((RadioButton) indicatorGroup.getChildAt(i)).setChecked(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageResume(CopyGuidanceActivity.this, "CopyGuidanceActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPagePause(CopyGuidanceActivity.this, "CopyGuidanceActivity");
    }
    /**
     * Created as a field initializer when the instance is constructed, so it already exists when
     * setupViews posts to it.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case firstPage:
                    closeButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };
}

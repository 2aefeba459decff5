/*
 * Shows a bottom menu with photo, camera and cancel entries that slides up on open. Tapping the
 * background, pressing cancel or pressing back plays a slide-down animation, and the activity
 * finishes only when that animation ends. initViews must run before bindListeners, because
 * bindListeners dereferences the views that initViews looks up.
 */
package com.pelrirex.linechat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrirex.xunjia.R;

public class UploadPicActivity extends Activity {
    private RelativeLayout background;
    private LinearLayout menu;
    private LinearLayout photoButton;
    private LinearLayout cameraButton;
    private LinearLayout cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_chat_upload_pic);
        initViews();
        bindListeners();
    }

    private void initViews() {
        background = (RelativeLayout) findViewById(R.id.rlBg);
        menu = (LinearLayout) findViewById(R.id.llMenu);
        photoButton = (LinearLayout) findViewById(R.id.llPhoto);
        cameraButton = (LinearLayout) findViewById(R.id.llCamera);
        cancelButton = (LinearLayout) findViewById(R.id.llCancel);

        // setAnimation attaches the animation to the menu rather than starting it, so it plays
        // when the menu is first drawn.
        Animation up = AnimationUtils.loadAnimation(this, R.anim.anim_up);
        menu.setAnimation(up);
    }

    private void bindListeners() {
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });
    }

    /**
     * finish is deferred to onAnimationEnd, so the menu is seen sliding out before the activity
     * closes. Every dismissal route (background, cancel, back) goes through here.
     */
    private void hideMenu() {
        Animation down = AnimationUtils.loadAnimation(this, R.anim.anim_down);
        down.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        menu.startAnimation(down);
    }

    /**
     * super is not called, so back never closes the screen at once; it plays the same exit
     * animation as cancel.
     */
    @Override
    public void onBackPressed() {
        hideMenu();
    }
}

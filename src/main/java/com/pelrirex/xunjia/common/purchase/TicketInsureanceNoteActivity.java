/*
 * Displays a static insurance note screen that closes when the acknowledge view is tapped or when
 * a touch reaches the activity unhandled.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

/**
 * 保险说明
 */
public class TicketInsureanceNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_insurance_note);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_insurance_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivity(TicketInsureanceNoteActivity.this);
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Left empty without calling super, so no items are added to any context menu.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void initListeners() {

    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping such an area
     * finishes the screen before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtils.finishActivity(this);
        return super.onTouchEvent(event);
    }
}

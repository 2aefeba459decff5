/*
 * Shows the insurance note that the insurance editing screen opens once. It closes when the
 * acknowledge button is tapped or when any touch event reaches the activity; its other hooks are
 * empty.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

public class TicketInsureanceNoteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ticket_insurance_note);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initViews() {
        findViewById(R.id.tv_insurance_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.finishActivity(TicketInsureanceNoteActivity.this);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * Any touch that no child view consumes closes the screen, so tapping outside the button
     * dismisses it too.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppUtils.finishActivity(this);
        return super.onTouchEvent(event);
    }

    @Override
    public void readIntentExtras() {

    }

}

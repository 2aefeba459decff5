/*
 * Shows a message-centre screen that hosts one ConversationFragment under a fixed title bar.
 * onCreate inflates the layout, wires the back arrow to finish the activity, then places a new
 * fragment in the fmConversation container. newIntent builds a launch intent carrying the "push"
 * and "msg_type" extras.
 */
package com.pelrirex.linechat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.linechat.fragment.ConversationFragment;

public class MessageListAcitivty extends FragmentActivity implements View.OnClickListener {

    private static final String LOG_TAG = MessageListAcitivty.class.getSimpleName();
    private ImageView backButton;
    private TextView titleView;
    private View titleBar;
    private ConversationFragment conversationFragment;

    /** Opens the list (from a push or not) of one kind of message ("push", "msg_type"). */
    public static Intent newIntent(Context context, boolean fromPush, String msgType) {
        Intent intent = new Intent(context, MessageListAcitivty.class);
        intent.putExtra("push", fromPush);
        intent.putExtra("msg_type", msgType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
        initViews();
        initFragment();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.ivBack);
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleBar = findViewById(R.id.rlTitleBg);

        // The title is the same fixed text however the screen was opened.
        titleView.setText("消息中心");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initFragment() {
        conversationFragment = new ConversationFragment();
        // replace rather than add keeps a single fragment in the container. Each onCreate,
        // including one after a configuration change, builds a new fragment that takes the place
        // of whatever the restored fragment manager had put there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fmConversation, conversationFragment, "fmConversation").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
    }
}

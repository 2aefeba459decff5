package com.pelrirex.xunjia.common.message_new.ui;

import android.content.Intent;
import android.os.Bundle;

import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.linechat.d.ConversationHandler;
import com.pelrirex.linechat.model.Conversation;
import com.pelrirex.linechat.model.ConversationData;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.message_new.model.MessageUnify;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Message tab with the tourist consultations of LineChat: listens to the chat service's events,
 * takes the conversations of its session list and hands them to the subclass as MessageUnify
 * rows. A chat opened from the list returns with request code 101 (forwarded by MainActivity),
 * which reloads the sessions.
 */
public abstract class ConsultFragment extends BaseTabFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /** Called with the stored consultations (newest first) each time the session list changes. */
    protected abstract void onConsultLoaded(List<MessageUnify> consults);

    /** Asks the chat server for the session list; the answer arrives as event 514. */
    protected void refreshConsults(boolean conversationsEmpty) {
        LineChatManager manager = ConsultHelper.getManager();
        if (manager != null) {
            manager.loadRecentMessages(conversationsEmpty);
        } else {
            loadConsults();
        }
    }

    /** The consultations of the session list that the chat service answered last (event 514). */
    protected void loadConsults() {
        if (getActivity() == null) {
            return;
        }
        List<MessageUnify> units = new ArrayList<>();
        ConversationData data = ConversationHandler.getInstance(getActivity()).getConversationData();
        if (ConsultHelper.isConsultActive() && data != null && data.getConversations() != null) {
            for (Conversation conv : data.getConversations()) {
                try {
                    MessageUnify unify = new MessageUnify();
                    unify.setConverConversation(conv);
                    units.add(unify);
                } catch (Exception e) {
                    CommUtil.logDebug("ConsultFragment", "skip conversation " + conv.getCid());
                }
            }
        }
        onConsultLoaded(units);
    }

    public void onEventMainThread(ResponseEvent event) {
        switch (event.getCode()) {
            case 514: // session list stored
            case 770: // my chat was sent
            case 772:
                loadConsults();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            refreshConsults(false);
        }
    }
}

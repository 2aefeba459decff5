package com.pelrirex.xunjia.common.message;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Vibrator;

import com.pelrirex.linechat.service.ImService;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push (PushReceiver): a chat push that the user opens brings the main screen up with the chat of its sender. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void openedChatPushOpensTheChat() throws Exception {
        login(DISTRIBUTOR);
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace()); // instead of Bugly ending the test JVM
        Application app = RuntimeEnvironment.getApplication();
        ImService service = Robolectric.buildService(ImService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImService.class),
                service.onBind(new Intent(app, ImService.class)));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        while (shadowOf(app).getNextStartedActivity() != null) ; // what the start opened

        // JPush's broadcast when the user taps a chat push (type 0) from member 10002
        // the receiver as the manifest declares it (Robolectric registers no receiver from a manifest read out of the resource apk)
        IntentFilter filter = new IntentFilter(JPushInterface.ACTION_NOTIFICATION_OPENED);
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new PushReceiver(), filter, android.content.Context.RECEIVER_NOT_EXPORTED);
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":0,\"stype\":10002}");
        app.sendBroadcast(push);
        idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("push", false));

        main.newIntent(opened); // the running main screen gets it (single top)
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MessageChatAcitivty.class.getName(), chat.getComponent().getClassName());
        assertEquals("10002", chat.getStringExtra("chat_object_id"));
    }

    @Test
    public void aNotificationVibratesWhenTheRingerIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        CommUtil.alertIfNeeded(app);
        assertTrue(shadowOf((Vibrator) app.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating());
    }
}

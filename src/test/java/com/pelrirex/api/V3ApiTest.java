package com.pelrirex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.dao.ReturnStatus;
import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TokenInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.TokenEvent;
import com.pelrirex.basemodule.base.model.ILoadingView;
import com.pelrirex.stub.server.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rx.Observable;

/** The v3 API layer against the stand-in: the app token, the {code,msg,data} envelope, the server's refusals, and how a presenter hands them to its screen. */
@RunWith(RobolectricTestRunner.class)
public class V3ApiTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // as logging out does: no token, no user
        CacheManager.clearCacheData();
    }

    /** Subscribes as the app's presenters do (answers come on the main thread); returns {value, error}. */
    static Object[] await(Observable<?> o) throws InterruptedException {
        final Object[] result = new Object[3];
        o.subscribe(v -> result[0] = v, e -> { result[1] = e; result[2] = e; }, () -> result[2] = "done");
        for (int i = 0; i < 100 && result[2] == null; i++) settle();
        assertNotNull("no answer", result[2]);
        return result;
    }

    static void settle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenEnvelopeAndRefusals() throws Exception {
        UserManager users = UserManager.getInstance();
        // without the app token the server refuses; its code reaches the caller unchanged
        assertEquals(ReturnStatus.STATUS_101, ((ErrorThrowable) await(users.login("lvxingshe", "123456"))[1]).code);

        // the token is fetched once, then the kept one is given
        TokenInfo token = (TokenInfo) await(TokenManager.getInstance().getToken())[0];
        assertNotNull(token.access_token);
        assertSame(token, await(TokenManager.getInstance().getToken())[0]);

        // the server's refusals with their messages
        ErrorThrowable wrong = (ErrorThrowable) await(users.login("lvxingshe", "654321"))[1];
        assertEquals(-2, wrong.code);
        assertEquals("密码错误", wrong.msg);
        assertEquals(-1, ((ErrorThrowable) await(users.login("nobody", "123456"))[1]).code);

        // success: the envelope's data is the result, and the user is kept
        User user = (User) await(users.login("lvxingshe", "123456"))[0];
        assertNotNull(user.token);
        assertEquals(user.uid, users.getUser().uid);
    }

    /** A screen's presenter: token refusals go to the screen as a TokenEvent (it asks for a new token), other refusals to its error display. */
    static class ScreenPresenter extends BasePresenter<ILoadingView> {
        final List<String> seen = new ArrayList<>();

        ScreenPresenter(ILoadingView view) {
            super(view, null);
        }

        void login(String name, String pass) {
            addSubscribe(UserManager.getInstance().login(name, pass).subscribe(getSubscriber(user -> seen.add("user " + user.uid))));
        }

        @Override
        public void dealError(ErrorThrowable error) {
            seen.add("dealError " + error.code);
        }
    }

    @Subscribe
    public void onToken(TokenEvent event) {
        tokenEvents.add(event.code);
    }

    private final List<Integer> tokenEvents = new ArrayList<>();

    @Test
    public void presenterSendsTokenExpiryToTheScreen() throws Exception {
        final List<String> shown = new ArrayList<>();
        ScreenPresenter presenter = new ScreenPresenter(new ILoadingView() {
            public void showLoading() {
            }

            public void hideLoading() {
            }

            public void showError(ErrorThrowable error) {
                shown.add(error.msg);
            }
        });
        EventBus.getDefault().register(this);
        try {
            presenter.login("lvxingshe", "123456");
            for (int i = 0; i < 100 && tokenEvents.isEmpty(); i++) settle();
            assertEquals("[-101]", tokenEvents.toString());
            assertTrue(shown.isEmpty() && presenter.seen.isEmpty());

            await(TokenManager.getInstance().getToken());
            presenter.login("lvxingshe", "654321");
            for (int i = 0; i < 100 && shown.isEmpty(); i++) settle();
            assertEquals("[dealError -2]", presenter.seen.toString());
            assertEquals("[密码错误]", shown.toString());
            assertEquals(1, tokenEvents.size());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Routing of SplashActivity at start-up. launch() builds the activity, waits until it finishes
 * itself, then takes the intent it started. Without a saved token it goes to the login screen and
 * sends no request. With a saved token it posts a refresh carrying the old token as a bearer,
 * stores the new token and opens MainActivity. A 401 error clears the token and routes to the
 * login screen.
 */
package com.brarato.modules.splash;

import android.content.Intent;
import backend.Backend;
import com.brarato.AppTest;
import com.brarato.MainActivity;
import com.brarato.base.cache.UserCache;
import com.brarato.base.cache.UserTempCache;
import com.brarato.ui.activity.login.PrimaryLoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {
    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Routing happens after the asynchronous refresh reply, so the started intent is read only
        // once the splash screen is finishing; earlier it would be null.
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTokenOpensTheLoginScreenAndFinishes() {
        Intent next = launch();
        assertEquals(PrimaryLoginActivity.class.getName(), next.getComponent().getClassName());
        // The request list is passed as the message, so a failure prints whatever was sent.
        assertTrue(backend.requests().toString(), backend.requests().isEmpty());
    }

    @Test
    public void savedTokenIsRefreshedAndTheHomeContainerOpens() throws Exception {
        answer("POST", "sys/refresh_token", "{\"access_token\":\"new-token\",\"expires_in\":7200}");
        UserCache.INSTANCE.saveToken("old-token");
        UserTempCache.INSTANCE.saveActivityFlag(1);

        Intent next = launch();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new-token", UserCache.INSTANCE.getToken());
        // The request is looked up by its full path under /api/v1, while the answer above names
        // only the trailing path.
        Backend.Request refresh = backend.last("POST", "/api/v1/sys/refresh_token");
        assertEquals("Bearer old-token", refresh.headers.get("authorization"));
        // The exact user-agent string is pinned, so any change to its format shows up here.
        assertEquals("Hangzhu/8.0.4 (com.brarato.hangzhu1; build:8338; Android)", refresh.headers.get("user-agent"));
    }

    @Test
    public void refusedTokenIsClearedAndTheLoginScreenOpens() throws Exception {
        // The refresh answer carries an error payload with errorCode 401.
        answer("POST", "sys/refresh_token", "{\"$status\":401,\"$body\":{\"errorCode\":\"401\",\"message\":\"登录已过期\"}}");
        UserCache.INSTANCE.saveToken("old-token");

        Intent next = launch();

        assertEquals(PrimaryLoginActivity.class.getName(), next.getComponent().getClassName());
        // A refused token is cleared to an empty string, not to null.
        assertEquals("", UserCache.INSTANCE.getToken());
    }
}

/*
 * Checks when MainActivity shows NoticeSettingDialog. Each start builds a fresh MainActivity, and
 * the number of NoticeSettingDialog instances among all shown dialogs is compared before and
 * after. The notification switch is set through the NotificationManager shadow. Before each test
 * the version check is answered with no new version.
 */
package com.brarato.utils;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.brarato.AppTest;
import com.brarato.MainActivity;
import com.brarato.ui.widget.dialog.NoticeSettingDialog;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The prompt to switch notifications on, which the home container shows at some starts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSettingPromptTest extends AppTest {
    @Before
    public void noNewVersion() throws Exception {
        answer("GET", "app/version/check", "{\"hasNewVersion\":false,\"version\":\"8.0.4\"}");
    }

    private static void notifications(boolean enabled) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(enabled);
    }

    /** Starts the home container once and tells whether it showed the prompt. */
    private static boolean startShowsPrompt() {
        // Shown dialogs accumulate over the whole test, so only a rise in the count tells whether
        // this start added a prompt.
        int before = prompts();
        Robolectric.buildActivity(MainActivity.class).setup();
        return prompts() > before;
    }

    private static int prompts() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NoticeSettingDialog) n++;
        }
        return n;
    }

    @Test
    public void withNotificationsOffThePromptShowsAtTheFirstAndSixthStart() {
        notifications(false);
        // Seven slots so that indices 1 to 6 match start numbers; slot 0 is unused.
        boolean[] shown = new boolean[7];
        for (int i = 1; i <= 6; i++) shown[i] = startShowsPrompt();

        // The prompt shows at start 1, not at starts 2 to 5, and again at start 6.
        assertEquals(true, shown[1]);
        assertEquals(false, shown[2]);
        assertEquals(false, shown[3] || shown[4] || shown[5]);
        assertEquals(true, shown[6]);
        // The prompt from the sixth start is still showing.
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withNotificationsOnNothingShowsAndTheCountStartsAgain() {
        notifications(false);
        assertEquals(true, startShowsPrompt());
        assertEquals(false, startShowsPrompt());

        notifications(true);
        // With notifications on, the start shows nothing.
        assertEquals(false, startShowsPrompt());

        // Off again: counted from the start, so this is a first start again.
        notifications(false);
        assertEquals(true, startShowsPrompt());
        assertEquals(false, startShowsPrompt());
    }
}

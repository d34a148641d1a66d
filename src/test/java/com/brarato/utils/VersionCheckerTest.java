package com.brarato.utils;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import com.brarato.AppTest;
import com.brarato.MainActivity;
import com.brarato.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check that the home container runs when it starts. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest extends AppTest {
    @Before
    public void resetPromptCount() {
        VersionChecker.Companion.setCount(0);
    }

    private void startHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !backend.requests().isEmpty());
    }

    @Test
    public void newerVersionShowsTheUpgradeDialog() throws Exception {
        answer("GET", "app/version/check", "{\"hasNewVersion\":true,\"version\":\"8.1.0\","
                + "\"changeLog\":\"修复问题-优化速度\",\"downloadURL\":\"http://127.0.0.1/app.apk\"}");
        startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionChecker.UpgradeDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本更新 8.1.0", ((TextView) dialog.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("修复问题\n优化速度", ((TextView) dialog.findViewById(R.id.infoTxt)).getText().toString());
        assertTrue(VersionChecker.Companion.getHasNewVersion());
        assertEquals("8.1.0", VersionChecker.Companion.getLastVersion());
        assertTrue(backend.last("GET", "/api/v1/app/version/check").query.contains("version=8.0.4"));

        // Closing it counts the prompt, so the next start does not show it again.
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VersionChecker.Companion.getCount());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        answer("GET", "app/version/check", "{\"hasNewVersion\":false,\"version\":\"8.0.4\"}");
        startHome();
        waitFor(() -> !VersionChecker.Companion.getHasNewVersion() && backend.requests().size() == 1);

        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("8.0.4", VersionChecker.Companion.getLastVersion());
    }

    @Test
    public void forcedUpgradeCannotBeCancelled() throws Exception {
        VersionChecker.Companion.setCount(3);
        answer("GET", "app/version/check", "{\"hasNewVersion\":true,\"forceUpgrade\":true,\"version\":\"9.0.0\"}");
        startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionChecker.UpgradeDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());
    }
}

/*
 * Checks VersionChecker as MainActivity runs it on start. The reply to GET app/version/check
 * decides whether UpgradeDialog shows, and the Companion state (count, hasNewVersion, lastVersion)
 * records the outcome for the tests to read. Confirming an upgrade downloads the file, posts a
 * notification once it finishes, and that notification's intent opens the package installer on the
 * downloaded file.
 */
package com.brarato.utils;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.brarato.AppTest;
import com.brarato.MainActivity;
import com.brarato.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // count is Companion state read by the checker; the forced test sets it to 3, so every
        // test starts from 0.
        VersionChecker.Companion.setCount(0);
    }

    private void startHome() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The check runs asynchronously, so the wait lasts until its request is recorded.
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
        // Each "-" in changeLog becomes a line break, so the log shows as two lines.
        assertEquals("修复问题\n优化速度", ((TextView) dialog.findViewById(R.id.infoTxt)).getText().toString());
        assertTrue(VersionChecker.Companion.getHasNewVersion());
        assertEquals("8.1.0", VersionChecker.Companion.getLastVersion());
        // The check sends the app's current version as a query parameter.
        assertTrue(backend.last("GET", "/api/v1/app/version/check").query.contains("version=8.0.4"));

        // Closing it counts the prompt, so the next start does not show it again.
        dialog.findViewById(R.id.cancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // Running the looper lets the posted update of count happen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VersionChecker.Companion.getCount());
    }

    @Test
    public void finishedDownloadIsInstalledFromItsNotification() throws Exception {
        // The download URL points at the backend base from the brarato.backend system property, so
        // the file below is what the download receives.
        answer("GET", "app/version/check", "{\"hasNewVersion\":true,\"version\":\"8.1.0\",\"changeLog\":\"\","
                + "\"downloadURL\":\"" + System.getProperty("brarato.backend") + "files/app.apk\"}");
        // A reply file under data's root at GET/files/app.apk.json gives the GET of files/app.apk
        // its content.
        File apk = new File(data.getRoot(), "GET/files/app.apk.json");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), "\"APK\"".getBytes(StandardCharsets.UTF_8));
        startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionChecker.UpgradeDialog);
        TextView update = ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn);
        update.performClick();
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, posted once the download completes.
        waitFor(() -> shadowOf(notifications).size() == 1);
        assertEquals("下载完成,请点击通知栏安装", update.getText().toString());
        // Sending the notification's content intent starts the installer activity.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI from the app's FileProvider authority, and the read grant flag
        // below lets the installer open it.
        assertEquals("com.brarato.fileProvider", install.getData().getAuthority());
        assertTrue(install.getDataString().endsWith("/app.apk"));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        answer("GET", "app/version/check", "{\"hasNewVersion\":false,\"version\":\"8.0.4\"}");
        startHome();
        // Waits for the single version request and for hasNewVersion to read false.
        waitFor(() -> !VersionChecker.Companion.getHasNewVersion() && backend.requests().size() == 1);

        // No dialog of any kind was shown.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("8.0.4", VersionChecker.Companion.getLastVersion());
    }

    @Test
    public void forcedUpgradeCannotBeCancelled() throws Exception {
        // count is set to 3 before the start; the forced dialog still shows, but without a cancel
        // button.
        VersionChecker.Companion.setCount(3);
        answer("GET", "app/version/check", "{\"hasNewVersion\":true,\"forceUpgrade\":true,\"version\":\"9.0.0\"}");
        startHome();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VersionChecker.UpgradeDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.cancelBtn).getVisibility());
    }
}

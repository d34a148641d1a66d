package com.brarato;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.brarato.base.cache.UserCache;
import com.brarato.base.cache.UserTempCache;
import com.brarato.base.context.AppProvider;
import com.brarato.common.UserManager;
import com.brarato.flutter.g_faraday.Options;
import faraday.FlutterNavigator;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests. Robolectric creates the manifest's Application but not its content
 * providers, which Android creates before Application.onCreate, so AppProvider is started first.
 * The caches hold their preference files from the first test of the run, so they are emptied,
 * and UserManager forgets what it read.
 * Each test gets the backend stand-in with an empty data folder of its own.
 */
public abstract class AppTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    protected Backend backend;

    @Before
    public void startAppAndBackend() throws Exception {
        Robolectric.setupContentProvider(AppProvider.class, "com.brarato.appProvider");
        UserCache.INSTANCE.clear();
        UserTempCache.INSTANCE.clear();
        forgetUser();
        backend = Backend.shared().useData(data.getRoot());
    }

    /**
     * Requests a test started in the background (e.g. the user data fetched after signing in) may
     * still be answered; they are let land here, so that what they show does not reach the next test.
     */
    @After
    public void letBackgroundWorkLand() throws InterruptedException {
        long end = System.currentTimeMillis() + 1000;
        int seen = -1;
        while (System.currentTimeMillis() < end && seen != backend.requests().size()) {
            seen = backend.requests().size();
            Thread.sleep(150);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** UserManager keeps what it read in memory; forget it so the next read is from disk. */
    public static void forgetUser() throws Exception {
        for (String name : new String[]{"permissionCodes", "preference", "employees", "departLevel", "departNoLimit"}) {
            Field field = UserManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Opens [route] as a Flutter page does: the navigator's intent, resolved through the manifest. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T openRoute(Class<T> screen, String route, Map<String, ?> args) {
        Robolectric.buildActivity(Activity.class).setup();
        Intent intent = new FlutterNavigator().create(route, new java.util.HashMap<>(args), new Options(false));
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(screen.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The backend answers METHOD api/v1/[path] with [json]. */
    protected void answer(String method, String path, String json) throws IOException {
        File file = new File(data.getRoot(), method + "/api/v1/" + path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Waits until [list] has an adapter with rows; screens set it when their answer comes back. */
    protected static void waitForRows(RecyclerView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    /** Runs the main looper, with its clock, until [done] holds; fails after 5 seconds. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the last toast, once the main thread has shown what was posted to it. */
    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }
}

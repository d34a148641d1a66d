/*
 * Exercises FaradayNavigator from both ends: create turns a route and args into an intent, either
 * for a Flutter container or for a native screen found through the app's view scheme, and pop ends
 * the current container with or without a result. The last test goes the other way, opening a
 * Flutter page and then the home page from a native screen through the Kotlin helpers. The
 * navigator tests set up a container first, since pop acts on the page set up last and the package
 * manager is read from it.
 */
package faraday;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.brarato.AppTest;
import com.brarato.MainActivity;
import com.brarato.flutter.g_faraday.Faraday;
import com.brarato.flutter.g_faraday.FaradayActivity;
import com.brarato.flutter.g_faraday.FaradayNavigator;
import com.brarato.flutter.g_faraday.Options;
import com.brarato.modules.message.ui.activity.MessageSwitchActivity;
import com.brarato.modules.usercenter.ui.activity.MineAccountManagerActivity;
import com.brarato.ui.activity.login.RegisterWaitingActivity;
import faraday.activity.FlutterContainerActivity;
import faraday.bridge.FlutterRoute;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dart asks the navigator for pages by route; native screens open Flutter pages. */
@RunWith(RobolectricTestRunner.class)
public class BridgeNavigatorTest extends AppTest {
    private static FlutterContainerActivity currentContainer() {
        return Robolectric.buildActivity(FlutterContainerActivity.class).setup().get();
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void flutterRoutesOpenAContainerOtherRoutesTheMappedNativeScreen() {
        FlutterContainerActivity current = currentContainer();
        FaradayNavigator navigator = Faraday.INSTANCE.getNavigator();
        HashMap<String, Object> args = map("id", 7);

        // A route under the ff path of the app scheme, or a bare name such as x, becomes a
        // container intent carrying the last segment as its route and the args map unchanged.
        Intent flutter = navigator.create("yxr2b://ff/bill_page", args, new Options(true));
        assertEquals(FlutterContainerActivity.class.getName(), flutter.getComponent().getClassName());
        assertEquals("bill_page", flutter.getStringExtra(FaradayActivity.EXTRA_ROUTE));
        assertEquals(args, flutter.getSerializableExtra(FaradayActivity.EXTRA_ARGS));
        assertEquals("x", navigator.create("x", null, new Options(true)).getStringExtra(FaradayActivity.EXTRA_ROUTE));

        // A route mapped to a native screen becomes an ACTION_VIEW intent on the scheme's native
        // path, with the args under KEY_ARGS; which activity answers is left to the manifest,
        // checked through resolveActivity.
        Intent page = navigator.create("mine_account_manager", args, new Options(false));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("yxr2b://native/mine_account_manager", page.getDataString());
        assertEquals(args, page.getSerializableExtra(FlutterNavigator.KEY_ARGS));
        ResolveInfo found = current.getPackageManager().resolveActivity(page, 0);
        assertEquals(MineAccountManagerActivity.class.getName(), found.activityInfo.name);
        // Screens that read only what their native callers pass have no route.
        assertNull(current.getPackageManager().resolveActivity(navigator.create("image_preview", args, new Options(false)), 0));
        assertNull(current.getPackageManager().resolveActivity(navigator.create("estate_index", args, new Options(false)), 0));
        // A full native URI is passed through as it is and resolves the same way.
        Intent full = navigator.create("yxr2b://native/message_switch", null, new Options(false));
        assertEquals(MessageSwitchActivity.class.getName(),
                current.getPackageManager().resolveActivity(full, 0).activityInfo.name);
    }

    @Test
    public void popHandsTheResultBackAndFinishes() {
        FlutterContainerActivity page = currentContainer();
        HashMap<String, Object> result = map("picked", "A-101");
        Faraday.INSTANCE.getNavigator().pop(result);

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(result, shadowOf(page).getResultIntent().getSerializableExtra(FlutterNavigator.KEY_ARGS));
    }

    @Test
    public void popWithoutResultLeavesTheCallerCancelled() {
        FlutterContainerActivity page = currentContainer();
        // A null result leaves RESULT_CANCELED, the code a finishing activity reports when none
        // was set.
        Faraday.INSTANCE.getNavigator().pop(null);

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }

    @Test
    public void nativeScreenOpensAFlutterPageAndPopsToTheHomePage() {
        RegisterWaitingActivity screen = Robolectric.buildActivity(RegisterWaitingActivity.class).setup().get();
        // BillSplitPage becomes the route bill_split_page with its first value, 7, as the id arg;
        // the false passed last is expected back as EXTRA_OPAQUE, read with a default of true so a
        // missing extra fails.
        FlutterNavigatorKtKt.openFlutter(screen, new FlutterRoute.BillSplitPage(7, 100.0, 80.0, 20.0), false);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(FlutterContainerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("bill_split_page", opened.getStringExtra(FaradayActivity.EXTRA_ROUTE));
        assertEquals(7, ((HashMap<?, ?>) opened.getSerializableExtra(FaradayActivity.EXTRA_ARGS)).get("id"));
        assertEquals(false, opened.getBooleanExtra(FaradayActivity.EXTRA_OPAQUE, true));

        FlutterNavigatorKtKt.popToHomePage(screen);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("main_tab_page", home.getStringExtra(FaradayActivity.EXTRA_ROUTE));
        // Only these two flags are masked out, so other flags on the home intent do not fail the
        // check.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, home.getFlags() & flags);
        assertTrue(home.getBooleanExtra("isNewIntent", false));
    }
}

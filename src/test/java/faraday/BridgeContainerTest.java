/*
 * Opens the demo page through the navigator and a transparent Flutter container, and checks what
 * each shows and how a result and the window style come through. The first test chains two pages:
 * the demo page starts a Flutter container for a result, pop ends that container, and the result
 * is handed back to the demo page by hand.
 */
package faraday;

import android.content.Intent;
import android.content.res.TypedArray;
import android.widget.TextView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.flutter.g_faraday.Faraday;
import com.brarato.flutter.g_faraday.FaradayActivity;
import com.brarato.flutter.g_faraday.Options;
import faraday.activity.DemoActivity;
import faraday.activity.FlutterContainerActivity;
import faraday.activity.TransparentBackgroundFlutterActivity;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo page and the transparent Flutter container. */
@RunWith(RobolectricTestRunner.class)
public class BridgeContainerTest extends AppTest {
    @Test
    public void demoPageShowsWhatDartPassedAndTheResultOfTheFlutterPageItOpens() {
        Robolectric.buildActivity(FlutterContainerActivity.class).setup();
        HashMap<String, Object> args = new HashMap<>();
        args.put("from", "dart");
        Intent route = Faraday.INSTANCE.getNavigator().create("demo", args, new Options(false));
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, route).setup().get();
        TextView info = demo.findViewById(R.id.infoTxt);
        // The demo page shows the args it was opened with, so the map's from=dart entry appears in
        // its info text.
        assertTrue(info.getText().toString(), info.getText().toString().contains("from=dart"));

        demo.findViewById(R.id.btn1).performClick();
        Intent flutter = shadowOf(demo).getNextStartedActivityForResult().intent;
        assertEquals("purchase_replenish", flutter.getStringExtra(FaradayActivity.EXTRA_ROUTE));
        FlutterContainerActivity page = Robolectric.buildActivity(FlutterContainerActivity.class, flutter).setup().get();
        HashMap<String, Object> paid = new HashMap<>();
        paid.put("paid", 1);
        // pop ends the page set up last, the Flutter container, with the map as its result;
        // Robolectric does not pass results between activities by itself, so the next line hands
        // the container's result code and intent to the demo page.
        Faraday.INSTANCE.getNavigator().pop(paid);
        shadowOf(demo).receiveResult(flutter, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // The demo page appends the returned map's toString, so {paid=1} must end its text.
        assertTrue(info.getText().toString(), info.getText().toString().endsWith("Flutter 返回的数据：\n{paid=1}"));
    }

    @Test
    public void transparentContainerShowsItsRouteOverTheCurrentPage() {
        // build puts the route name in the intent and sets EXTRA_OPAQUE to false; the check below
        // reads that extra with a default of true, so a missing extra would fail.
        Intent intent = TransparentBackgroundFlutterActivity.Companion.build(RuntimeEnvironment.getApplication(), "bill_prompt");
        TransparentBackgroundFlutterActivity page =
                Robolectric.buildActivity(TransparentBackgroundFlutterActivity.class, intent).setup().get();

        assertEquals("bill_prompt", page.getRouteName());
        assertFalse(intent.getBooleanExtra(FaradayActivity.EXTRA_OPAQUE, true));
        assertSame(page, Faraday.INSTANCE.getCurrentActivity());
        // The activity's theme must make the window translucent so the page underneath stays
        // visible; the TypedArray is recycled once read.
        TypedArray window = page.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        assertTrue(window.getBoolean(0, false));
        window.recycle();
    }
}

/*
 * Starts the app's web activities, the image preview and the scheme helpers under Robolectric, and
 * checks the URL each WebView loaded, the intents started and the results handed back. loaded
 * reads the last URL of the view with id webView, and follow feeds a link to the view's
 * WebViewClient as a tapped main-frame GET. Tests that need a current activity or a starting
 * screen set up a container first.
 */
package faraday;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.ext.SchemeExtKt;
import com.brarato.flutter.g_faraday.Faraday;
import com.brarato.flutter.g_faraday.Options;
import com.brarato.modules.message.ui.activity.MessageSwitchActivity;
import com.brarato.service.entity.litepal.ConfigData;
import com.brarato.ui.activity.WebActivity;
import com.brarato.ui.activity.WebMeCharActivity;
import com.brarato.ui.activity.WebYuFactoryActivity;
import com.brarato.ui.activity.imagepicker.ImagePreviewActivity;
import com.brarato.ui.widget.XWebView;
import faraday.activity.FlutterContainerActivity;
import faraday.utils.FaradayMedia;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native pages that Dart and the app open: web pages, the image preview, the scheme helpers. */
@RunWith(RobolectricTestRunner.class)
public class BridgeWebTest extends AppTest {
    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static <T extends Activity> T open(Class<T> page, Intent intent) {
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    @Test
    public void webPagesLoadTheUrlTheyAreGivenOrBuild() {
        // A page URL may come as the intent's data or as the web extra, with an optional title
        // shown in the action bar.
        assertEquals("https://h5.example/a?x=1",
                loaded(open(WebActivity.class, new Intent().setData(Uri.parse("https://h5.example/a?x=1")))));
        WebActivity titled = open(WebActivity.class, new Intent().putExtra("web", "https://h5.example/b").putExtra("title", "账单"));
        assertEquals("https://h5.example/b", loaded(titled));
        assertEquals("账单", titled.getSupportActionBar().getTitle().toString());

        // Only the start is checked, up to the t parameter.
        assertTrue(loaded(open(WebMeCharActivity.class, new Intent())).startsWith("https://chat.app.example/meiqia.html?t="));
        assertEquals("https://shop.example/v2/showcase/homepage?alias=SHOP_ALIAS&title=寓工厂",
                loaded(open(WebYuFactoryActivity.class, new Intent())));
    }

    @Test
    public void webPageOpenedByItsRouteLoadsThePageInItsArguments() {
        // Set up first so that getCurrentActivity has a page whose package manager can resolve the
        // route.
        Robolectric.buildActivity(FlutterContainerActivity.class).setup();
        HashMap<String, Object> args = new HashMap<>();
        args.put("web", "https://h5.example/c");
        args.put("title", "合同");
        // The web route is a native route: its intent resolves to WebActivity, which reads the web
        // and title args from it.
        Intent route = Faraday.INSTANCE.getNavigator().create("web", args, new Options(false));
        assertEquals(WebActivity.class.getName(),
                Faraday.INSTANCE.getCurrentActivity().getPackageManager().resolveActivity(route, 0).activityInfo.name);

        assertEquals("https://h5.example/c", loaded(open(WebActivity.class, route)));
    }

    /** Clicks a link in the shop page as the WebView would report it. */
    private static void follow(WebView view, String url) {
        // Only the calls a WebViewClient may make are answered; this describes a tapped main-frame
        // GET that is not a redirect.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // true means the client handled the link itself instead of letting the WebView load it;
        // every link followed in these tests is expected to be taken over.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request));
    }

    @Test
    public void shopHandsAPaymentLinkToAnotherAppOnceAndKeepsOtherLinks() {
        WebYuFactoryActivity shop = open(WebYuFactoryActivity.class, new Intent());
        WebView view = shop.findViewById(R.id.webView);
        follow(view, "https://shop.example/goods/1");
        // An ordinary link is taken over but still loaded in the same view.
        assertEquals("https://shop.example/goods/1", shadowOf(view).getLastLoadedUrl());

        follow(view, "alipays://platformapi/startApp?order=9");
        // The payment link is handed to another app through startActivityForResult.
        Intent pay = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals("alipays://platformapi/startApp?order=9", pay.getDataString());
        // With canGoBack set, the same link starts no second activity, and the view has received
        // two goBack calls in all over the two payment links.
        shadowOf(view).setCanGoBack(true);
        follow(view, "alipays://platformapi/startApp?order=9");
        assertNull(shadowOf(shop).getNextStartedActivityForResult());
        assertEquals(2, shadowOf(view).getGoBackInvocations());
    }

    @Test
    public void payPageHandsAnAlipayLinkToTheAlipayApp() {
        Activity page = Robolectric.buildActivity(FlutterContainerActivity.class).setup().get();
        // XWebView is built directly on the container, so the activities it starts are recorded on
        // that page.
        XWebView view = new XWebView(page);
        follow(view, "alipays://platformapi/startApp?order=7");
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("alipays://platformapi/startApp?order=7", pay.getDataString());

        // No Alipay app here: the link is dropped and the page stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        follow(view, "alipays://platformapi/startApp?order=8");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void imagePreviewShowsTheImagesAndHandsBackThoseKept() {
        ArrayList<FaradayMedia> images = new ArrayList<>();
        // Two local images without an id; the list also holds an add button, so three children are
        // shown.
        images.add(FaradayMedia.Image.INSTANCE.local(null, "/sdcard/room1.png"));
        images.add(FaradayMedia.Image.INSTANCE.local(null, "/sdcard/room2.png"));
        ImagePreviewActivity screen = open(ImagePreviewActivity.class,
                new Intent().putParcelableArrayListExtra("images", images).putExtra("title", "房间照片"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        assertEquals("房间照片", ((android.widget.TextView) screen.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("two images and the add button are shown", 3, list.getChildCount());

        // Removing the first image and confirming should finish with RESULT_OK and only the second
        // image under the images extra.
        list.getChildAt(0).findViewById(R.id.removeBtn).performClick();
        screen.findViewById(R.id.confirmBtn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<FaradayMedia> kept = shadowOf(screen).getResultIntent().getParcelableArrayListExtra("images");
        assertEquals(1, kept.size());
        assertEquals("/sdcard/room2.png", kept.get(0).getPath());
    }

    @Test
    public void schemeHelpersStartTheIntentsTheyBuild() {
        Activity screen = Robolectric.buildActivity(FlutterContainerActivity.class).setup().get();
        SchemeExtKt.launchWeb(screen, "https://h5.example/notice");
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.example/notice", web.getDataString());

        // previewHouse builds its URL on the tappBaseUrl config value, so that value is saved
        // first.
        new ConfigData("tappBaseUrl", "https://tapp.example").save();
        // The boolean picks the kind and the id: true gives bizType=1 with the first id, 12, and
        // false gives bizType=2 with the second, 3.
        SchemeExtKt.previewHouse(screen, true, 12, 3);
        assertEquals("https://tapp.example/aster/house_detail?title=房源详情&readonly=1&bizType=1&id=12",
                shadowOf(screen).getNextStartedActivity().getDataString());
        SchemeExtKt.previewHouse(screen, false, 12, 3);
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().endsWith("&bizType=2&id=3"));
        // checkPrivacy puts the app name in both the appName and title parameters.
        SchemeExtKt.checkPrivacy(screen, "寓小二");
        assertEquals("https://www.rental-app.example/wap/about/about-privacy?appName=寓小二&title=寓小二",
                shadowOf(screen).getNextStartedActivity().getDataString());

        // startScheme limits the intent to this package and, given true, adds
        // FLAG_ACTIVITY_CLEAR_TASK; the native URI resolves to MessageSwitchActivity.
        SchemeExtKt.startScheme(screen, "yxr2b://native/message_switch", true);
        Intent scheme = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, scheme.getAction());
        assertEquals(screen.getPackageName(), scheme.getPackage());
        assertTrue((scheme.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(MessageSwitchActivity.class.getName(),
                screen.getPackageManager().resolveActivity(scheme, 0).activityInfo.name);
    }
}

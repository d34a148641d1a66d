/*
 * Exercises GuideHelper, which lays a guide image over a screen as a PopupWindow with a left and a
 * right text button. Guides shown on an activity appear after a delay, so the tests advance the
 * main looper clock with later before checking them; a guide shown on a fragment appears at once.
 * Popups are read back as the application shadow's latest popup window. Callbacks are Kotlin
 * functions given as lambdas that return Unit.INSTANCE. The last test covers GuideCache's estate
 * first-use flag.
 */
package com.brarato.utils;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.cache.GuideCache;
import java.time.Duration;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide pages laid over a screen the first time a feature is used. */
@RunWith(RobolectricTestRunner.class)
public class GuideHelperTest extends AppTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own helper.
     */
    private final GuideHelper guide = new GuideHelper();

    private static void later(long millis) {
        // Moves the paused main looper clock forward and runs every posted task that falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TextView text(PopupWindow popup, int id) {
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void singleGuideShowsAfterHalfASecondAndItsButtonClosesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array so the lambda can change the count.
        int[] closed = {0};
        PopupWindow popup = guide.showSingle(activity, R.drawable.guide_page1, "我知道了", 0, () -> {
            closed[0]++;
            return Unit.INSTANCE;
        });
        // The popup is not yet shown at 400 ms but is showing by 500 ms, which brackets the delay.
        later(400);
        assertFalse(popup.isShowing());
        later(100);
        assertTrue(popup.isShowing());
        // In single mode the left button is hidden, and only the right one carries the given text.
        assertEquals(View.GONE, text(popup, R.id.leftTxt).getVisibility());
        assertEquals("我知道了", text(popup, R.id.rightTxt).getText().toString());
        ImageView image = popup.getContentView().findViewById(R.id.img);
        assertTrue(image.getDrawable() != null);

        // The right button both closes the popup and runs the callback once.
        text(popup, R.id.rightTxt).performClick();
        assertFalse(popup.isShowing());
        assertEquals(1, closed[0]);
    }

    @Test
    public void guideOfAFinishedScreenIsNeverShown() {
        org.robolectric.android.controller.ActivityController<Activity> screen =
                Robolectric.buildActivity(Activity.class).setup();
        // A null callback is accepted.
        PopupWindow popup = guide.showSingle(screen.get(), R.drawable.guide_page1, "好的", 0, null);
        // The screen is destroyed before the delay runs out, so when the delayed show comes due at
        // 600 ms the popup is never shown.
        screen.pause().stop().destroy();
        later(600);
        assertFalse(popup.isShowing());
    }

    @Test
    public void twoButtonGuideRunsTheActionOnlyFromTheRightButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] ran = {0};
        guide.show(activity, R.drawable.guide_page2, "跳过", "去看看", () -> {
            ran[0]++;
            return Unit.INSTANCE;
        });
        // 500 ms is enough for the delayed show, as the first test establishes.
        later(500);
        PopupWindow first = latestPopup();
        assertEquals("跳过", text(first, R.id.leftTxt).getText().toString());
        // The left button closes the popup without running the action.
        text(first, R.id.leftTxt).performClick();
        assertFalse(first.isShowing());
        assertEquals(0, ran[0]);

        guide.show(activity, R.drawable.guide_page2, "跳过", "去看看", () -> {
            ran[0]++;
            return Unit.INSTANCE;
        });
        later(500);
        PopupWindow second = latestPopup();
        text(second, R.id.rightTxt).performClick();
        assertFalse(second.isShowing());
        assertEquals(1, ran[0]);
    }

    @Test
    public void fragmentGuideShowsAtOnceAndItsRightButtonOpensItAgain() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment(R.layout.item_estate);
        // commitNow makes the fragment's view exist before the guide is shown on it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        guide.show(fragment, R.drawable.guide_page3, "跳过", "下一个", null);
        // No clock advance is needed: a guide shown on a fragment appears synchronously.
        PopupWindow first = latestPopup();
        assertTrue(first.isShowing());

        // The right click closes this popup and opens a new one with the same texts.
        text(first, R.id.rightTxt).performClick();
        PopupWindow second = latestPopup();
        assertFalse(first.isShowing());
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        assertEquals("下一个", text(second, R.id.rightTxt).getText().toString());
    }

    @Test
    public void estateGuideIsFirstUntilSeen() {
        // After clear, the flag reads true again, as for a first use.
        GuideCache.INSTANCE.clear();
        assertTrue(GuideCache.INSTANCE.isEstateFirst());
        GuideCache.INSTANCE.setEstateFirst(false);
        assertFalse(GuideCache.INSTANCE.isEstateFirst());
        GuideCache.INSTANCE.clear();
        assertTrue(GuideCache.INSTANCE.isEstateFirst());
    }
}

/*
 * Feeds JPush message objects straight into PushMessageReceiver and checks where they go. An
 * opened notification is forwarded to Dart on the Faraday notification channel. A custom message
 * may become a promotion refresh event on the app's Rx bus, or produce nothing. The last test
 * drives the message sound-switch screen against the fake backend, checking the loaded states and
 * the PUT that one toggle sends.
 */
package com.brarato.modules.message;

import android.content.Context;
import backend.Backend;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.base.utils.Bus;
import com.brarato.flutter.g_faraday.Faraday;
import com.brarato.modules.message.receiver.PushMessageReceiver;
import com.brarato.modules.message.ui.activity.MessageSwitchActivity;
import com.brarato.service.entity.event.PromotionRefreshByPushEvent;
import com.brarato.ui.widget.CustomItemSwitch;
import faraday.utils.NotificationKey;
import io.flutter.plugin.common.BinaryMessenger;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** JPush's callbacks reaching Dart and the bus, and the sound switches of the messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {
    /**
     * The Robolectric application, used as the receiver's context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** What the receiver puts on the bus while [push] runs. */
    private static List<PromotionRefreshByPushEvent> busEvents(Runnable push) {
        List<PromotionRefreshByPushEvent> events = new ArrayList<>();
        // Subscribes before the push runs, so only events sent during it are collected. Disposing
        // in finally leaves no listener on the shared bus, even when the push throws.
        Disposable subscription = Bus.INSTANCE.getBus().ofType(PromotionRefreshByPushEvent.class).subscribe(events::add);
        try {
            push.run();
        } finally {
            subscription.dispose();
        }
        return events;
    }

    private void pass(String extra) {
        // Only the extra carries data here; the other argument is left empty.
        new PushMessageReceiver().onMessage(app, new CustomMessage("", extra));
    }

    @Test
    public void openedNotificationIsPassedToDart() {
        String extras = "{\"type\":\"bill\",\"id\":5}";
        new PushMessageReceiver().onNotifyMessageOpened(app, new NotificationMessage("新账单", "张三已付款", extras));

        List<BinaryMessenger.Sent> sent = Faraday.INSTANCE.getEngine().getDartExecutor().getSent();
        // The newest message sent to Dart must be the one for this notification.
        BinaryMessenger.Sent last = sent.get(sent.size() - 1);
        assertEquals(Faraday.NOTIFICATION_CHANNEL, last.getChannel());
        assertEquals(NotificationKey.NotificationPressed.INSTANCE.getEvent(), last.getMethod());
        // The extras string is passed through unchanged.
        assertEquals(extras, last.getArguments());
    }

    @Test
    public void promotionPushRefreshesTheListingOnTheBus() {
        List<PromotionRefreshByPushEvent> events =
                busEvents(() -> pass("{\"templateId\":92,\"result\":1,\"houseId\":12,\"roomId\":3}"));
        // House 12 and room 3 are joined as "12-3". A successful result carries no message.
        assertEquals(Collections.singletonList(new PromotionRefreshByPushEvent("12-3", 1, null)), events);
    }

    @Test
    public void failedPromotionCarriesItsMessageAndOtherPushesSendNothing() {
        List<PromotionRefreshByPushEvent> events = busEvents(() -> {
            // With result 2 the event keeps the message from the push.
            pass("{\"templateId\":92,\"result\":2,\"houseId\":12,\"roomId\":3,\"message\":\"余额不足\"}");
            // Template 29 and text that is not JSON are expected to produce no event. The receiver
            // must also not throw on them, or the check below is never reached.
            pass("{\"templateId\":29,\"result\":1,\"houseId\":12,\"roomId\":3}");
            pass("not json");
        });
        assertEquals(Arrays.asList(new PromotionRefreshByPushEvent("12-3", 2, "余额不足")), events);
    }

    @Test
    public void soundSwitchesShowTheSavedStatesAndSaveAToggle() throws Exception {
        // Status 1 is shown as on and 2 as off. The PUT checked below shows that template 62
        // belongs to the clean switch.
        answer("GET", "mpcs/msg/sound-state", "[{\"templateId\":29,\"status\":1},{\"templateId\":62,\"status\":2}]");
        answer("PUT", "mpcs/msg/sound-state", "{}");
        MessageSwitchActivity screen = Robolectric.buildActivity(MessageSwitchActivity.class).setup().get();
        CustomItemSwitch money = screen.findViewById(R.id.customSwitchMoney);
        CustomItemSwitch clean = screen.findViewById(R.id.customSwitchClean);
        // The states arrive asynchronously, so the test waits for the money switch to turn on.
        waitFor(() -> money.getToggleBtn().isChecked());
        assertFalse(clean.getToggleBtn().isChecked());

        clean.getToggleBtn().performClick();
        waitFor(() -> backend.last("PUT", "/api/v1/mpcs/msg/sound-state") != null);
        Backend.Request saved = backend.last("PUT", "/api/v1/mpcs/msg/sound-state");
        // Turning the clean switch on saves template 62 with status 1.
        assertTrue(saved.body, saved.body.contains("\"templateId\":62") && saved.body.contains("\"status\":1"));
    }
}

/*
 * Drives the room-lock screen, opened by route with a room's JSON. Saving before a reason is
 * picked is refused with a toast. Picking 空关 from the list and saving then sends a PUT to the
 * room's action endpoint and closes the screen. The test then checks the request body and the
 * refresh notification sent to Flutter.
 */
package com.brarato.modules.house;

import com.brarato.R;
import com.brarato.modules.house.ui.activity.HouseLockActivity;
import com.brarato.ui.widget.BottomButton;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HouseStateTest extends HouseTest {
    /**
     * The route argument. The same map must come back unchanged as the arguments of the refresh
     * notification.
     */
    static final String ROOM = "{\"bizType\":2,\"houseId\":3,\"roomId\":8}";

    @Test
    public void roomIsLockedForAReasonAndTheListRefreshesIt() throws Exception {
        // Stubs the save call so the screen can finish. The recorded request is looked up later
        // under the full /api/v1 path.
        answer("PUT", "rooms/8/action", "{}");
        HouseLockActivity screen = openRoute(HouseLockActivity.class, "house_lock", Map.of("json", ROOM));
        BottomButton confirm = screen.findViewById(R.id.bottomBtn);
        confirm.getMainButton().performClick();
        assertEquals("请输入锁房原因", latestToast());

        tap(screen.findViewById(R.id.recyclerView), "空关");
        confirm.getMainButton().performClick();
        waitFor(screen::isFinishing);

        String body = backend.last("PUT", "/api/v1/rooms/8/action").body;
        // The body must carry the reason, type 2 and flag 1. This reason is expected to send no
        // time range.
        assertTrue(body, body.contains("\"actionReason\":\"空关\"") && body.contains("\"actionType\":2")
                && body.contains("\"actionFlag\":1") && !body.contains("timeRange"));
        assertEquals(Map.of("json", ROOM), notified("refresh_house_list_item").getArguments());
    }
}

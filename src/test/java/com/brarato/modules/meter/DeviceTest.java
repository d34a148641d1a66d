/*
 * Walks the device management screen end to end against stubbed endpoints. It covers the type tabs
 * offered from the house counts, the estate list, and the lock rows on the right. It then filters
 * by one estate and opens a lock's authorization list. There, the row's freeze toggle sends a PUT,
 * after which the list is loaded again. Views are found by their shown text through the find and
 * row helpers.
 */
package com.brarato.modules.meter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.modules.device.Staff;
import com.brarato.modules.meter.ui.activity.DeviceManageActivity;
import com.brarato.modules.meter.ui.activity.LockAuthorizeListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.brarato.modules.device.Ui.find;
import static com.brarato.modules.device.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 智能设备: estates on the left, their locks and meters on the right, and a lock's authorizations. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends AppTest {
    /**
     * One estate group holding one lock, expected to show as 低电 (low battery). MeterRulesTest
     * reuses this answer.
     */
    static final String LOCKS = "{\"data\":[{\"id\":1,\"fullName\":\"阳光小区1幢\",\"count\":1,\"childList\":"
            + "[{\"id\":21,\"sequenceId\":\"L-001\",\"address\":\"1幢101\",\"onoffline\":1,\"lowPower\":1}]}],\"count\":1}";

    /**
     * True once any recorded request hit the path with the given text in its query string.
     */
    private boolean asked(String path, String query) {
        return backend.requests().stream().anyMatch(r -> r.path.equals("/api/v1/" + path)
                && r.query != null && r.query.contains(query));
    }

    @Test
    public void estatesFilterTheDevicesAndALockOpensItsAuthorizations() throws Exception {
        Staff.set("\"LOCK_D\"", "[]");
        answer("GET", "devices/house-count", "{\"roomCount\":3,\"houseCount\":0,\"buildingCount\":1}");
        answer("GET", "devices/estates", "{\"data\":[{\"id\":8,\"name\":\"阳光小区\",\"shortName\":\"阳光\"}],\"count\":1}");
        answer("GET", "devices/locks", LOCKS);
        // The meter tabs load too, so each gets an empty list.
        for (String kind : new String[]{"ele-meters", "water-meters", "hot-water-meters"}) {
            answer("GET", "devices/" + kind, "{\"data\":[]}");
        }
        answer("GET", "devices/locks/21/auths", "{\"data\":[{\"authId\":4,\"name\":\"李四\",\"mobile\":\"13900000000\","
                + "\"startTime\":\"2024-01-01\",\"endTime\":\"2024-06-30\",\"status\":0}]}");
        answer("PUT", "devices/locks/21/auths/4/frozen", "{}");

        ActivityController<DeviceManageActivity> controller = Robolectric.buildActivity(DeviceManageActivity.class).setup();
        DeviceManageActivity screen = controller.get();
        View window = screen.getWindow().getDecorView();
        // Rooms and buildings are counted, so 合租 (shown first) and 独栋 are offered.
        waitFor(() -> asked("devices/estates", "bizType=2") && asked("devices/locks", "bizType=2"));
        assertNotNull(find(window.findViewById(R.id.title_bar), "独栋"));
        RecyclerView estates = screen.findViewById(R.id.recyclerViewLeftDrawer);
        assertNotNull(row(estates, "全部小区"));
        waitFor(() -> find(window, "1幢101") != null);
        // The state text sits beside the address in the same parent row.
        assertEquals("低电", ((TextView) ((View) find(window, "1幢101").getParent()).findViewById(R.id.tv_state)).getText().toString());

        // Picking an estate asks for the locks again, this time with its id.
        row(estates, "阳光小区").performClick();
        waitFor(() -> asked("devices/locks", "estateId=8"));

        ((View) find(window, "1幢101").getParent()).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(LockAuthorizeListActivity.class.getName(), open.getComponent().getClassName());
        // The lock's id travels as the intent extra.
        assertEquals(21, open.getIntExtra("lockId", 0));

        // The next screen is built from the very intent the first one started.
        LockAuthorizeListActivity auths = Robolectric.buildActivity(LockAuthorizeListActivity.class, open).setup().get();
        RecyclerView list = auths.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertNotNull(find(auths.findViewById(R.id.rlTop), "设备编号：L-001"));
        // Status 0 is shown as 正常.
        View auth = row(list, "正常");
        // Name and mobile are joined by two spaces.
        assertEquals("李四  13900000000", ((TextView) auth.findViewById(R.id.tv_name)).getText().toString());
        auth.findViewById(R.id.right_toggle).performClick();
        // Freezing must be followed by a second request for the authorization list, so two
        // requests are counted on that path.
        waitFor(() -> backend.last("PUT", "/api/v1/devices/locks/21/auths/4/frozen") != null
                && backend.requests().stream().filter(r -> r.path.equals("/api/v1/devices/locks/21/auths")).count() == 2);
        // Tears the screen down so none of its work runs on after the test.
        controller.pause().stop().destroy();
    }
}

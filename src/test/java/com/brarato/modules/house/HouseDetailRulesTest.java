/*
 * Tests the house detail page's overflow menu and its department field against stubbed details.
 * BUILDING_ROOM describes an unpublished house 9 in building 4, with style 2 and department 7.
 * open() starts the detail route and waits for the rent section, and menu() opens the overflow
 * popup and returns its content. Permissions granted with grant() decide whether the delete and
 * department actions go through. Each test checks the request sent and how the screen ends.
 */
package com.brarato.modules.house;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import com.brarato.R;
import com.brarato.modules.house.detail.activity.DepartmentActivity;
import com.brarato.modules.house.detail.activity.HouseDetailActivity;
import com.brarato.ui.widget.filterBranch.DepartmentBean;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail page's menu (delete, preview) for each kind of house, and who manages the house. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HouseDetailRulesTest extends HouseTest {
    static final String BUILDING_ROOM = "{\"houseBasicInfo\":{\"bizType\":3,\"houseId\":9,\"buildingId\":4,"
            + "\"houseInfoStr\":\"青年公寓 301\",\"isPublished\":false},"
            + "\"houseInfo\":{\"houseId\":9,\"styleId\":2,\"departmentId\":7,\"departmentName\":\"销售部\"},"
            + "\"houseRentPriceInfo\":{\"longTermRentInfoList\":[]},\"houseSource\":{},\"imagesInfos\":[],\"videoInfo\":[],"
            + "\"roomSerialInfos\":[],\"singleRoomInfo\":null}";

    /**
     * The rent section title 租金信息 appearing is taken as the detail having loaded and been
     * rendered.
     */
    static HouseDetailActivity open(int bizType, int houseId, int roomId) throws Exception {
        HouseDetailActivity screen = openRoute(HouseDetailActivity.class, "house_detail",
                Map.of("houseId", houseId, "roomId", roomId, "bizType", bizType));
        waitFor(() -> texts(screen.findViewById(R.id.houseRecycler)).contains("租金信息"));
        return screen;
    }

    /**
     * Each call clicks the more item again and reads the newest popup window, so callers reopen
     * the menu before every action.
     */
    static View menu(HouseDetailActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    @Test
    public void roomIsDeletedOnlyWithThePermissionAndTheListDropsIt() throws Exception {
        answer("GET", "houses/detail", HouseDetailTest.ROOM);
        answer("DELETE", "rooms/5", "{}");
        HouseDetailActivity screen = open(2, 3, 5);
        menu(screen).findViewById(R.id.delRoom).performClick();
        // Without SPACE_D the delete is refused before any confirmation dialog.
        assertEquals("您没有删除房源的权限", latestToast());

        grant("SPACE_D");
        menu(screen).findViewById(R.id.delRoom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(screen::isFinishing);
        assertNotNull(backend.last("DELETE", "/api/v1/rooms/5"));
        // The finished page reports result code 200 and sends delete_house_list_item with the room
        // id, which lets the list drop the row.
        assertEquals(200, shadowOf(screen).getResultCode());
        assertTrue(notified("delete_house_list_item").getArguments().toString().contains("\"roomId\":5"));
    }

    @Test
    public void sharingCopiesAPublishedHousesLinkAndRefusesAnUnpublishedOne() throws Exception {
        answer("GET", "houses/detail", HouseDetailTest.ROOM);
        answer("GET", "houses/share_state", "{\"isPublished\":true,\"title\":\"阳光小区\"}");
        HouseDetailActivity screen = open(2, 3, 5);
        shadowOf(screen).clickMenuItem(R.id.share);
        waitFor(() -> "链接已复制，请打开微信分享".equals(latestToast()));
        // The share state is requested with bizType, houseId and roomId, in that order.
        assertEquals("bizType=2&houseId=3&roomId=5", backend.last("GET", "/api/v1/houses/share_state").query);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the business type and with room id 5 passed as id.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("bizType=2&id=5"));

        // Answering the same path again replaces the reply, so the second share sees an
        // unpublished house.
        answer("GET", "houses/share_state", "{\"isPublished\":false}");
        shadowOf(screen).clickMenuItem(R.id.share);
        waitFor(() -> "未发布房源，不能分享".equals(latestToast()));
    }

    @Test
    public void buildingRoomShowsItsStyleCannotBePreviewedUnpublishedAndDeletesTheHouse() throws Exception {
        grant("SPACE_D");
        answer("GET", "houses/detail", BUILDING_ROOM);
        // The house's styleId 2 is looked up in this building's style list, so the page shows 两室
        // rather than 一室.
        answer("GET", "buildings/4/styles", "[{\"id\":1,\"name\":\"一室\"},{\"id\":2,\"name\":\"两室\"}]");
        answer("DELETE", "houses/9", "{}");
        // Room id 0 opens the house itself, so deleting goes to houses/9 instead of a rooms path.
        HouseDetailActivity screen = open(3, 9, 0);
        assertTrue(texts(screen.findViewById(R.id.houseRecycler)).contains("两室"));

        View menu = menu(screen);
        // The delSuit item stays hidden for this bizType 3 house.
        assertEquals(View.GONE, menu.findViewById(R.id.delSuit).getVisibility());
        menu.findViewById(R.id.preview).performClick();
        assertEquals("未发布房源，不能预览", latestToast());
        menu(screen).findViewById(R.id.delRoom).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        waitFor(screen::isFinishing);
        assertNotNull(backend.last("DELETE", "/api/v1/houses/9"));
    }

    @Test
    public void pickingAPersonMakesThemLiableUnderTheirDepartment() throws Exception {
        grant("SPACE_E");
        answer("GET", "houses/detail", BUILDING_ROOM);
        answer("GET", "buildings/4/styles", "[]");
        answer("PUT", "houses/department", "{}");
        HouseDetailActivity screen = open(3, 9, 0);
        row(screen.findViewById(R.id.houseRecycler), "department").performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(DepartmentActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(7, pick.getIntExtra("departmentId", 0));

        // From this bean the body is expected to take liableUserId 12, cut the last segment off
        // the router 1-5-12 to give 1-5, and send departmentId 0.
        DepartmentBean person = new DepartmentBean("U12", "张三", "12", "1-5-12", "总部-销售部-张三", null);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", person));
        waitFor(() -> backend.last("PUT", "/api/v1/houses/department") != null);
        String body = backend.last("PUT", "/api/v1/houses/department").body;
        assertTrue(body, body.contains("\"liableUserId\":\"12\"") && body.contains("\"departmentId\":0")
                && body.contains("\"departmentRouter\":\"1-5\""));
        // Picking a person only updates the department and the liable user; no lender update is
        // sent.
        assertNull(backend.last("PUT", "/api/v1/houses/lender"));
    }
}

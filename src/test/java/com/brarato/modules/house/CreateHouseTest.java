/*
 * Drives the shared-house creation screen through its two steps against a stubbed backend, then
 * checks what it posts and where it goes next. westLake() seeds a city, area and road in the local
 * database and stores the company city preference; other tests reuse it and DEPARTMENTS. form()
 * finds the form list inside a step fragment. The test fills the address step and then the detail
 * step, reads the POST body once the success dialog appears, and confirms that dialog to reach the
 * publish screen with the server's reply.
 */
package com.brarato.modules.house;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.brarato.R;
import com.brarato.form.model.helpers.DoubleValue;
import com.brarato.modules.house.ui.activity.CreateSharedHouseActivity;
import com.brarato.modules.house.ui.activity.HousePublishActivity;
import com.brarato.modules.house.ui.fragment.CommonHouseDetailFragment;
import com.brarato.service.entity.litepal.CityAreaData;
import com.brarato.service.entity.litepal.CityAreaRoadData;
import com.brarato.service.entity.litepal.CityData;
import com.brarato.service.entity.response.CreateHouseResponse;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CreateHouseTest extends HouseTest {
    /** The department tree: departments ("D…") and their employees ("U…"). */
    static final String DEPARTMENTS = "[[{\"id\":\"D12\",\"name\":\"销售部\"}],[{\"id\":\"U3\",\"name\":\"王五\",\"parentId\":\"D12\"}]]";

    /** 杭州 with the area 西湖 and its road 文三路, the company's city. */
    static CityAreaData westLake() throws Exception {
        // The city is saved before the area so that city.getId() below returns its stored id for
        // area.setCityId.
        CityData city = new CityData();
        city.setCityId("330100");
        city.setChName("杭州");
        city.save();
        CityAreaRoadData road = new CityAreaRoadData();
        road.setRoadId("21");
        road.setName("文三路");
        CityAreaData area = new CityAreaData();
        area.setAreaId("11");
        area.setName("西湖");
        area.setCityId(city.getId());
        area.setCityAreaRoadDataList(List.of(road));
        area.save();
        // The preference names city 330100, the city saved above, and the posted body is expected
        // to carry that same cityId.
        store("sp_preference", "{\"comm\":{\"cityId\":330100}}");
        return area;
    }

    static View form(Fragment step) {
        return step.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void sharedHouseIsCreatedStepByStepThenItsRoomsAreOffered() throws Exception {
        CityAreaData area = westLake();
        // The stubbed reply lists two rooms, A and B, and the publish screen is later expected to
        // receive exactly those two.
        answer("POST", "houses/shared", "{\"houseId\":3,\"bizType\":2,\"bedRooms\":2,\"houseRooms\":"
                + "[{\"houseId\":3,\"roomId\":5,\"serialNum\":\"A\"},{\"houseId\":3,\"roomId\":6,\"serialNum\":\"B\"}]}");
        store("sp_departLevel", DEPARTMENTS);
        CreateSharedHouseActivity screen = openRoute(CreateSharedHouseActivity.class, "create_shared_house", Map.of());
        waitFor(() -> screen.findViewById(R.id.btn_next) != null);

        View address = screen.findViewById(R.id.recyclerView);
        screen.findViewById(R.id.btn_next).performClick();
        // With nothing filled in, the next button stays on the address step and reports the
        // missing business area.
        assertEquals("请选择房源所在商圈", latestToast());
        // The business value pairs the area with its only road; the area id 11 comes back as
        // townId in the posted body.
        element(address, "business").setValue(DoubleValue.fromLR(area, area.getCityAreaRoadDataList().get(0)));
        element(address, "estateName").setValue("阳光小区");
        element(address, "address").setValue("文三路100号");
        element(address, "houseNo").setValue("101");
        screen.findViewById(R.id.btn_next).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(CommonHouseDetailFragment.class.getName()) != null);

        Fragment detail = screen.getSupportFragmentManager().findFragmentByTag(CommonHouseDetailFragment.class.getName());
        // The fragment can be found by tag before its view is created, so the form is read only
        // once getView() is non-null.
        waitFor(() -> detail.getView() != null);
        element(form(detail), "bedrooms").setValue(2);
        element(form(detail), "area").setValue(90f);
        element(form(detail), "floor").setValue(5);
        element(form(detail), "totalFloor").setValue(10);
        detail.requireView().findViewById(R.id.btn_next).performClick();
        // The latest dialog showing a positive button is the sign that the POST has completed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn) != null);

        String body = backend.last("POST", "/api/v1/houses/shared").body;
        // Department D12 from the stored tree is expected as the number 12, while the city id is
        // expected as the string 330100.
        assertTrue(body, body.contains("\"estateName\":\"阳光小区\"") && body.contains("\"houseNo\":\"101\"")
                && body.contains("\"cityId\":\"330100\"") && body.contains("\"townId\":\"11\"")
                && body.contains("\"bedrooms\":2") && body.contains("\"bizType\":2") && body.contains("\"departmentId\":12"));
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.positiveBtn).performClick();
        Intent publish = shadowOf(screen).getNextStartedActivity();
        assertEquals(HousePublishActivity.class.getName(), publish.getComponent().getClassName());
        // The publish screen gets the whole response as a serializable extra, so its room count
        // equals the two rooms in the stubbed reply.
        assertEquals(2, ((CreateHouseResponse) publish.getSerializableExtra("data")).getHouseRooms().size());
        assertTrue(screen.isFinishing());
    }
}

/*
 * Each test covers one house rule on its own screen or model: the three-step building wizard and
 * its posted floors, the publish list's room rows, the maintenance form's date checks, how the
 * bedroom filter rewrites a list request, and how unpicking a shared image renumbers the rest.
 * step() blocks until a wizard fragment is both attached and visible, and list() returns that
 * step's form list. The building test walks the address, rent range and detail steps in that
 * order.
 */
package com.brarato.modules.house;

import android.content.Intent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.model.Element;
import com.brarato.form.model.helpers.DoubleValue;
import com.brarato.modules.house.detail.activity.HouseDetailActivity;
import com.brarato.modules.house.share.ui.activity.EditShareImageActivity;
import com.brarato.modules.house.ui.activity.CreateBuildingActivity;
import com.brarato.modules.house.ui.activity.HouseMaintenanceActivity;
import com.brarato.modules.house.ui.activity.HousePublishActivity;
import com.brarato.modules.house.ui.fragment.building.AddressDetailFragment;
import com.brarato.modules.house.ui.fragment.building.BuildingDetailFragment;
import com.brarato.modules.house.ui.fragment.building.RentRangeFragment;
import com.brarato.modules.promotion.data.BedRoomsModel;
import com.brarato.service.entity.litepal.CityAreaData;
import com.brarato.service.entity.response.CreateHouseResponse;
import com.brarato.ui.form.model.BuildingStyle;
import com.brarato.ui.widget.BottomButton;
import faraday.FlutterNavigator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The building steps, what a new house's rooms offer, maintenance dates, list filters and shared images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class CreateRulesTest extends HouseTest {

    /**
     * All steps live in one activity and are found by a tag equal to their class name; the
     * not-hidden check makes sure the step returned is the one on screen, not one that is attached
     * but hidden.
     */
    static Fragment step(CreateBuildingActivity screen, Class<?> type) {
        waitFor(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag(type.getName());
            return f != null && f.getView() != null && !f.isHidden();
        });
        return screen.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    static View list(Fragment step) {
        return step.requireView().findViewById(R.id.recyclerView);
    }

    @Test
    public void buildingIsCreatedWithTheFloorsLetUnderItsDepartment() throws Exception {
        CityAreaData area = CreateHouseTest.westLake();
        store("sp_departLevel", CreateHouseTest.DEPARTMENTS);
        answer("POST", "buildings", "{}");
        CreateBuildingActivity screen = openRoute(CreateBuildingActivity.class, "create_building", Map.of());
        Fragment address = step(screen, AddressDetailFragment.class);
        element(list(address), "ELEMENT_BUSINESS").setValue(DoubleValue.fromLR(area, area.getCityAreaRoadDataList().get(0)));
        element(list(address), "flatname").setValue("青年公寓");
        element(list(address), "address").setValue("文三路200号");
        address.requireView().findViewById(R.id.btn_next).performClick();

        Fragment range = step(screen, RentRangeFragment.class);
        // Three floors with floor_2 switched off leave floors 1 and 3 to be let.
        element(list(range), "totalFloor").setValue(3);
        element(list(range), "houseNum").setValue(8);
        element(list(range), "floor_2").setValue(false);
        range.requireView().findViewById(R.id.btn_next).performClick();

        Fragment detail = step(screen, BuildingDetailFragment.class);
        detail.requireView().findViewById(R.id.btn_next).performClick();
        // Submitting the detail step with no room style reports the first style's missing name.
        assertEquals("请填写房型1名称", latestToast());
        element(list(detail), "style_1").setValue(new BuildingStyle("一室", 30f, null));
        detail.requireView().findViewById(R.id.btn_next).performClick();
        // The POST may complete after the click returns, so the body is read only once the backend
        // has recorded it.
        waitFor(() -> backend.last("POST", "/api/v1/buildings") != null);

        String body = backend.last("POST", "/api/v1/buildings").body;
        // the floors let, in no particular order; the switched-off floor 2 is left out
        assertTrue(body, body.matches(".*\"floors\":\\[(1,3|3,1)].*") && body.contains("\"houseNum\":8")
                && body.contains("\"name\":\"青年公寓\"") && body.contains("\"departmentId\":12"));
    }

    @Test
    public void eachNewRoomOpensItsDetail() {
        // The response holds one room, serial A with id 5, in house 3; the detail intent is
        // expected to carry roomId 5 and bizType 2 from it.
        CreateHouseResponse created = new CreateHouseResponse(3, 2, 1,
                List.of(new CreateHouseResponse.HouseRoomsBean(3, 5, "A")));
        HousePublishActivity screen = Robolectric.buildActivity(HousePublishActivity.class,
                new Intent().putExtra("data", created)).setup().get();
        // A new room is listed with its serial and the 待完善 state, and its label is the serial
        // followed by 房.
        assertTrue(texts(screen.findViewById(R.id.recyclerView)).contains("A房|待完善"));
        tap(screen.findViewById(R.id.recyclerView), "A房");
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(5, detail.getIntExtra("roomId", 0));
        assertEquals(2, detail.getIntExtra("bizType", 0));
    }

    @Test
    public void maintenanceNeedsDatesInOrder() throws Exception {
        answer("PUT", "houses/3/action", "{}");
        HouseMaintenanceActivity screen = openRoute(HouseMaintenanceActivity.class, "house_maintenance",
                Map.of("json", "{\"houseId\":3}"));
        View form = screen.findViewById(R.id.recyclerView);
        View confirm = ((BottomButton) screen.findViewById(R.id.bottomBtn)).getMainButton();
        confirm.performClick();
        // The time range switcher starts on 1, which hides the dates; 2 shows and requires them.
        assertEquals("请输入维修原因", latestToast());
        element(form, "timeRange").setValue(2);
        confirm.performClick();
        assertEquals("请选择开始时间", latestToast());

        // Calendar months count from zero, so month 0 is January; only the day matters, because
        // the body carries dates without a time.
        Calendar day = Calendar.getInstance();
        day.set(2030, 0, 10);
        element(form, "startTime").setValue(day.getTime());
        day.set(2030, 0, 5);
        element(form, "endTime").setValue(day.getTime());
        // Tapping the 水电故障 option fills the reason, so any remaining refusal comes from the dates
        // alone.
        tap(form, "水电故障");
        confirm.performClick();
        assertEquals("结束时间不能早于开始时间", latestToast());
        // An end day earlier than the start day is refused on the client, and the backend records
        // no PUT for the house.
        assertNull(backend.last("PUT", "/api/v1/houses/3/action"));

        day.set(2030, 0, 20);
        element(form, "endTime").setValue(day.getTime());
        confirm.performClick();
        waitFor(screen::isFinishing);
        String body = backend.last("PUT", "/api/v1/houses/3/action").body;
        // The body carries action type 3, both days formatted year-month-day and the tapped
        // reason, and it leaves out the form-only timeRange switch.
        assertTrue(body, body.contains("\"actionType\":3") && body.contains("\"startTime\":\"2030-01-10\"")
                && body.contains("\"endTime\":\"2030-01-20\"") && body.contains("\"actionReason\":\"水电故障\"")
                && !body.contains("timeRange"));
    }

    @Test
    public void moreFiltersAreFoldedIntoTheListRequest() {
        // A mutable copy is needed because revert edits the request map in place.
        Map<String, Object> request = new HashMap<>(Map.of("uncompletedType", 2, "sortField", "area"));
        List<Element<?>> elements = List.of(
                new Element<List<Integer>>("bedrooms").setValue(List.of(1, 2)),
                new Element<Integer>("uncompletedType"));
        // A one-element array lets the lambda record its call while the local stays effectively
        // final; the lambda returns kotlin.Unit because the callback is a Kotlin function type.
        boolean[] done = {false};
        new BedRoomsModel().revert(elements, request, () -> { done[0] = true; return kotlin.Unit.INSTANCE; });
        // Worked through: bedrooms [1, 2] is joined into the string 1,2. uncompletedType is
        // removed, even though the request held 2, because its element has no value. sortField has
        // no element and is kept.
        assertEquals(Map.of("bedrooms", "1,2", "sortField", "area"), request);
        assertTrue(done[0]);
    }

    @Test
    public void unpickedImageClosesTheGapInTheOrder() throws Exception {
        answer("GET", "rooms/5/images", ShareImageTest.IMAGES);
        EditShareImageActivity screen = openRoute(EditShareImageActivity.class, "edit_share_image",
                Map.of("bizType", 2, "roomId", 5));
        RecyclerView grid = screen.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        // Picking images 0, 1 and 2 gives them places 1 to 3. Picking 0 again unpicks it, so the
        // other two move up to fill its place, and picking 0 a final time appends it as number 3.
        ShareImageTest.pick(grid, 0);
        ShareImageTest.pick(grid, 1);
        ShareImageTest.pick(grid, 2);
        ShareImageTest.pick(grid, 0);
        ShareImageTest.pick(grid, 0);
        screen.findViewById(R.id.saveBtn).performClick();
        // The saved order therefore puts the first grid image last, behind the second and third.
        assertEquals(new ArrayList<>(List.of("http://img/2.jpg", "http://img/3.jpg", "http://img/1.jpg")),
                shadowOf(screen).getResultIntent().getSerializableExtra(FlutterNavigator.KEY_ARGS));
    }
}

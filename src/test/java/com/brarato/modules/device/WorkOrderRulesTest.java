/*
 * Covers work-order screens beyond the basic repair form: a cleaning request's body, a repair
 * detail's records and field changes, a viewing detail without permissions, and the viewing list.
 * Each test serves replies with answer and opens the screen with Robolectric. It waits for the
 * loaded rows, then acts on Form elements or views and checks both the screen and the requests
 * recorded by backend. Staff.set writes permission codes and colleagues to shared preferences
 * before a screen opens, which decides what the detail screens allow. ORDER is served both as a
 * repair and as a viewing, so the same JSON is read by two screens.
 */
package com.brarato.modules.device;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.Element;
import com.brarato.form.model.helpers.DoubleValue;
import com.brarato.modules.device.ui.activity.RepairDetailActivity;
import com.brarato.modules.device.ui.activity.ViewOrderActivity;
import com.brarato.modules.device.ui.activity.ViewOrderDetailActivity;
import com.brarato.modules.device.ui.activity.WorkOrderAddActivity;
import com.brarato.service.entity.response.SearchHouseResponse;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.brarato.modules.device.Ui.find;
import static com.brarato.modules.device.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work orders: a cleaning's request, an order's changes and records, permissions, and the list. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderRulesTest extends AppTest {
    /**
     * trackUserId 3 matches a colleague that Staff.set names in the repair test, and repairState
     * and viewState give the labels each screen shows.
     */
    static final String ORDER = "{\"id\":5,\"addressFull\":\"阳光小区1幢101\",\"repairAreaName\":\"卫生间\","
            + "\"repairTypeName\":\"水管\",\"repairItemName\":\"漏水\",\"status\":1,\"repairState\":5,\"viewState\":10,"
            + "\"trackUserId\":3,\"orderDate\":\"2024-03-05\",\"orderTime\":\"13:00-18:00\","
            + "\"visitTime\":\"2030-03-06 10:00:00\",\"createTimeStr\":\"2024-03-04 09:00\"}";

    /**
     * Builds the intent for a detail screen, with the order's id as the id extra.
     */
    private static Intent detail(Class<?> screen, int id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
    }

    /**
     * The screen's form is the adapter of its recyclerView.
     */
    private static Form form(View screen) {
        return (Form) ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter();
    }

    /**
     * Raw Element casts let values of any type be set on the form's elements.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void aCleaningSendsItsTypeCodeAndLeavesZeroIdsOut() throws Exception {
        answer("GET", "cleans/mapping", "[{\"type\":3,\"name\":\"深度保洁\"}]");
        answer("POST", "cleans", "{}");
        // No managerType extra is put, and the screen then offers a cleaning, as the button text
        // shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkOrderAddActivity.class);
        WorkOrderAddActivity add = Robolectric.buildActivity(WorkOrderAddActivity.class, intent).setup().get();
        assertEquals("提交保洁", ((TextView) add.findViewById(R.id.btn_next)).getText().toString());
        Form form = form(add.getWindow().getDecorView());
        // The cleaning types load from the backend, so the test waits until the form has rows.
        waitFor(() -> form.getItemCount() > 0);

        // The found house supplies the house id, the id sent as contractId, and the applicant; no
        // room or building is set.
        SearchHouseResponse house = new SearchHouseResponse();
        house.setHouseId(3);
        house.setId(12L);
        house.setApplyName("王五");
        house.setApplyPhone("13700000000");
        house.setFlatmateId("f-9");
        ((Element) form.getElementByTag("search")).setValue(house);
        ((Element) form.getElementByTag("cleanType")).setValue(((com.brarato.form.model.PickerElement) form.getElementByTag("cleanType")).getOptions().get(0));
        ((Element) form.getElementByTag("remark")).setValue("全屋");
        ((Element) form.getElementByTag("apply")).setValue(new DoubleValue<>(new Date(), "18:00-22:00"));
        add.findViewById(R.id.btn_next).performClick();
        waitFor(add::isFinishing);

        String body = backend.last("POST", "/api/v1/cleans").body;
        // The house's id 12 goes out as contractId, the picked type's code 3 as cleanType, and the
        // time span's text as applyTime.
        for (String part : new String[]{"\"houseId\":3", "\"contractId\":12", "\"cleanType\":3", "\"applyName\":\"王五\"",
                "\"flatmateId\":\"f-9\"", "\"applyTime\":\"18:00-22:00\""}) {
            assertTrue(body, body.contains(part));
        }
        // Room and building ids that are unset are left out of the body entirely rather than sent
        // as 0.
        assertFalse(body, body.contains("roomId") || body.contains("buildingId"));
        assertEquals("新增保洁成功", latestToast());
    }

    @Test
    public void aRepairShowsItsOrderSendsEachChangeAndLocksOnceClosed() throws Exception {
        // Grants the two repair permission codes and makes employees 3 and 4 the colleagues, so
        // tracker 3 can be shown by name.
        Staff.set("\"REPAIR_J\",\"REPAIR_A\"", "[{\"employeeId\":3,\"firstName\":\"张三\"},{\"employeeId\":4,\"firstName\":\"赵六\"}]");
        answer("GET", "repairs/5", ORDER);
        answer("GET", "repairs/5/records", "[{\"trackDateFormat\":\"03-04 09:30\",\"trackUserName\":\"张三\",\"comment\":\"已联系\"}]");
        answer("PUT", "repairs/5", "{}");
        answer("POST", "repairs/5/records", "{}");
        RepairDetailActivity repair = Robolectric.buildActivity(RepairDetailActivity.class, detail(RepairDetailActivity.class, 5)).setup().get();
        View screen = repair.getWindow().getDecorView();
        RecyclerView rows = repair.findViewById(R.id.recyclerView);
        // The records load after the order, so each check scrolls the list to its end until the
        // record row appears, its name and comment joined.
        waitFor(() -> {
            if (rows.getAdapter() == null) return false;
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return find(screen, "张三已联系") != null;
        });
        // The project line joins area, type and item with >.
        assertEquals("卫生间 > 水管 > 漏水", ((TextView) repair.findViewById(R.id.mProjectTv)).getText().toString());
        Form form = form(screen);
        assertEquals("张三", form.getElementByTag("trackUserId").getDisplayValue());
        assertEquals("一般", form.getElementByTag("state").getDisplayValue());
        // The time shows orderDate and orderTime separated by two spaces.
        assertEquals("2024-03-05  13:00-18:00", form.getElementByTag("time").getDisplayValue());
        // Filling the form from the loaded order must not count as a change.
        assertNull("the loaded values are not sent back", backend.last("PUT", "/api/v1/repairs/5"));

        EditText record = repair.findViewById(R.id.edit_add_recorder);
        // Pressing done with an empty box is refused with a toast.
        record.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("请输入跟进内容", latestToast());
        record.setText("已上门");
        record.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The test waits both for the record's POST and for the box to be emptied.
        waitFor(() -> backend.last("POST", "/api/v1/repairs/5/records") != null && record.getText().length() == 0);
        assertTrue(backend.last("POST", "/api/v1/repairs/5/records").body.contains("\"comment\":\"已上门\""));

        form.getElementByTag("status").setValue(null);
        ((Element<Object>) (Element<?>) form.getElementByTag("status")).setValue(2);
        // Changing the status sends a PUT with only that field, {"status":2}; the tracker and the
        // status are then locked because the order is closed.
        waitFor(() -> form.getElementByTag("trackUserId").isDisabled());
        assertEquals("{\"status\":2}", backend.last("PUT", "/api/v1/repairs/5").body);
        assertTrue(form.getElementByTag("status").isDisabled());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void withoutPermissionAViewingRefusesChangesAndTakesNoRecords() throws Exception {
        // No permission codes and no colleagues.
        Staff.set("", "[]");
        answer("GET", "view-orders/5", ORDER);
        answer("GET", "view-orders/5/records", "[]");
        ViewOrderDetailActivity order = Robolectric.buildActivity(ViewOrderDetailActivity.class, detail(ViewOrderDetailActivity.class, 5)).setup().get();
        View screen = order.getWindow().getDecorView();
        // The house text is awaited as the sign that the order has loaded.
        waitFor(() -> "阳光小区1幢101".contentEquals(((TextView) order.findViewById(R.id.tx_house)).getText()));
        // Without permission the record box is hidden, so no records can be added.
        assertEquals(View.GONE, order.findViewById(R.id.edit_add_recorder).getVisibility());
        Form form = form(screen);
        // The same ORDER reads as 急 and 未处理 on the viewing screen.
        assertEquals("急", form.getElementByTag("state").getDisplayValue());
        assertEquals("未处理", form.getElementByTag("status").getDisplayValue());

        ((Element<Object>) (Element<?>) form.getElementByTag("state")).setValue(1);
        // Changing a field is refused with a toast, and no PUT is made.
        assertEquals("您没有处理工单的权限", latestToast());
        assertNull(backend.last("PUT", "/api/v1/view-orders/5"));
    }

    @Test
    public void theViewingListShowsUnclaimedOrdersAndOpensThem() throws Exception {
        // The viewing has viewState 10, which the list shows as 待认领.
        answer("GET", "view-orders", "{\"data\":[{\"id\":6,\"addressFull\":\"阳光小区2幢202\",\"remark\":\"看两居\","
                + "\"orderDate\":\"2024-03-05\",\"orderTime\":\"上午\",\"viewState\":10}],\"count\":1}");
        ActivityController<ViewOrderActivity> screenOf = Robolectric.buildActivity(ViewOrderActivity.class).setup();
        ViewOrderActivity list = screenOf.get();
        View screen = list.getWindow().getDecorView();
        waitFor(() -> find(screen, "阳光小区2幢202") != null);
        // The list request carries finish=1.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/api/v1/view-orders") && r.query.contains("finish=1")));
        // The row is the address text's grandparent, the view that takes the click.
        View row = (View) find(screen, "阳光小区2幢202").getParent().getParent();
        assertNotNull(find(row, "待认领"));
        // Date and time are again joined by two spaces.
        assertNotNull(find(row, "2024-03-05  上午"));

        row.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen is opened with the clicked order's id, 6.
        assertEquals(6, open.getIntExtra("id", 0));
        screenOf.pause().stop().destroy();
    }
}

/*
 * Fills the new-repair form step by step and checks that each missing piece stops the send with
 * its own toast. It then checks that the complete form is posted and announced. The mapping served
 * for repairs/mapping nests areas, categories and items, and the pickers start on its first
 * entries. An AddRepairEvent subscription on the shared Bus counts what the screen posts and is
 * disposed once the count is checked.
 */
package com.brarato.modules.device;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.base.utils.Bus;
import com.brarato.form.helper.Form;
import com.brarato.form.model.Element;
import com.brarato.form.model.helpers.DoubleValue;
import com.brarato.modules.device.ui.activity.WorkOrderAddActivity;
import com.brarato.service.entity.event.AddRepairEvent;
import com.brarato.service.entity.response.SearchHouseResponse;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.brarato.modules.device.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 新增报修: the repair form, refused while incomplete, then sent. */
@RunWith(RobolectricTestRunner.class)
public class WorkOrderTest extends AppTest {
    /**
     * Areas 1 and 2 each hold one category, and the first path runs 1, 11, 111.
     */
    static final String MAPPING = "[{\"id\":1,\"name\":\"卫生间\",\"child\":[{\"id\":11,\"name\":\"水管\",\"child\":"
            + "[{\"id\":111,\"name\":\"漏水\"}]}]},{\"id\":2,\"name\":\"厨房\",\"child\":[{\"id\":21,\"name\":\"灶具\","
            + "\"child\":[{\"id\":211,\"name\":\"打不着火\"},{\"id\":212,\"name\":\"漏气\"}]}]}]";

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    public void aRepairIsRefusedUntilCompleteThenSent() throws Exception {
        answer("GET", "repairs/mapping", MAPPING);
        answer("POST", "repairs", "{}");
        List<Object> events = new ArrayList<>();
        // Collects each AddRepairEvent posted on the bus while the test runs.
        Disposable listening = Bus.INSTANCE.getBus().ofType(AddRepairEvent.class).subscribe(events::add);

        // managerType 1 opens the form as a repair, titled 新增报修.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkOrderAddActivity.class).putExtra("managerType", 1);
        WorkOrderAddActivity add = Robolectric.buildActivity(WorkOrderAddActivity.class, intent).setup().get();
        assertEquals("新增报修", add.getSupportActionBar().getTitle().toString());
        RecyclerView list = add.findViewById(R.id.recyclerView);
        waitForRows(list);
        Form form = (Form) list.getAdapter();
        // The pickers start on the first area, its first category and that category's first item.
        assertEquals("漏水", form.getElementByTag("repairItemId").getDisplayValue());

        Button send = add.findViewById(R.id.btn_next);
        assertEquals("提交报修", send.getText().toString());
        send.performClick();
        // With no house chosen, the first send is refused with 请选择报修房间.
        assertEquals("请选择报修房间", latestToast());

        // The house found fills in the applicant.
        SearchHouseResponse house = new SearchHouseResponse();
        house.setRoomId(5);
        house.setHouseId(3);
        house.setAddressFull("阳光小区1幢101");
        house.setApplyName("李四");
        house.setApplyPhone("13900000000");
        ((Element) form.getElementByTag("search")).setValue(house);
        // The remark row is scrolled into view first, since row finds only rows that are laid out.
        list.scrollToPosition(form.elementPosition("remark"));
        ((EditText) row(list, "详情描述").findViewById(R.id.elementEdit)).setText("水管漏水");
        send.performClick();
        // With the house and description given, the missing visit time is what stops the send
        // next.
        assertEquals("请选择上门时间", latestToast());

        ((Element) form.getElementByTag("order")).setValue(new DoubleValue<>(new Date(), "18:00-22:00"));
        send.performClick();
        waitFor(add::isFinishing);

        // The body carries the first mapping path 1, 11, 111 along with the house, applicant, time
        // span and description.
        String body = backend.last("POST", "/api/v1/repairs").body;
        for (String part : new String[]{"\"roomId\":5", "\"houseId\":3", "\"applyName\":\"李四\"", "\"repairAreaId\":1",
                "\"repairTypeId\":11", "\"repairItemId\":111", "\"orderTime\":\"18:00-22:00\"", "\"remark\":\"水管漏水\""}) {
            assertTrue(body, body.contains(part));
        }
        assertEquals("新增报修成功", latestToast());
        // A successful send posts exactly one AddRepairEvent.
        assertEquals(1, events.size());
        listening.dispose();
    }
}

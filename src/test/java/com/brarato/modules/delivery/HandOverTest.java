/*
 * Runs one hand-over from end to end. The sheet list loads the sheets awaiting delivery, and the
 * sheet's button opens the hand-over screen. That screen refuses to save without the electric
 * reading, and a reading is then fetched from the meter's read log. The save sends the delivery
 * and finishes with a result. SHEET is the one sheet served here and is also reused by
 * DeliveryRulesTest in the same package.
 */
package com.brarato.modules.delivery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.brarato.AppTest;
import com.brarato.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.brarato.modules.device.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 物业交割: the sheets to hand over, and a hand-over with its readings. */
@RunWith(RobolectricTestRunner.class)
public class HandOverTest extends AppTest {
    /**
     * Its deliveryStatus of 2 is the undelivered state, and the estate and address are shown
     * joined as 阳光小区1幢101.
     */
    static final String SHEET = "{\"contractId\":7,\"houseId\":3,\"roomId\":5,\"bizType\":2,\"billType\":1,"
            + "\"estateName\":\"阳光小区\",\"addressFull\":\"1幢101\",\"firstName\":\"张三\",\"mobilePhone\":\"13800138000\","
            + "\"rentStart\":\"2024-01-01\",\"conRentEnd\":\"2024-12-31\",\"deliveryStatus\":2,\"statusStr\":\"履约中\"}";

    @Test
    public void aSheetToHandOverIsListedThenHandedOverWithItsReadings() throws Exception {
        answer("GET", "contracts/deliveries", "{\"data\":[" + SHEET + "],\"count\":1}");
        answer("GET", "contracts/7/room-items", "{\"roomItems\":[{\"id\":1,\"iname\":\"空调\",\"count\":2}]}");
        // One smart room meter, and one prepaid common-area gas meter under otherData.
        answer("GET", "meters", "{\"data\":[{\"meterId\":11,\"typeId\":1,\"meterTypeName\":\"电表\",\"smart\":1}],"
                + "\"otherData\":[{\"meterId\":12,\"typeId\":3,\"meterTypeName\":\"燃气表\",\"prePay\":1,\"commonArea\":1}]}");
        // The read-log path holds the meter's typeId 1 and meterId 11.
        answer("GET", "meters/1/11/read-logs", "{\"data\":[{\"readScale\":123.5}]}");
        answer("PUT", "contracts/7/delivery", "{}");

        MeterSheetActivity sheets = Robolectric.buildActivity(MeterSheetActivity.class).setup().get();
        waitFor(() -> backend.last("GET", "/api/v1/contracts/deliveries") != null);
        // The list asks for sheets with a deliveryStatus filter.
        assertTrue(backend.last("GET", "/api/v1/contracts/deliveries").query.contains("deliveryStatus="));
        ViewPager2 pager = sheets.findViewById(R.id.viewPager);
        // A one-slot array lets the waiting lambda hand out the page it finds, since captured
        // locals must be effectively final.
        RecyclerView[] page = new RecyclerView[1];
        waitFor(() -> {
            // The pager's child is its inner RecyclerView; the view at position 0 of that is the
            // first page, itself a list of sheets.
            RecyclerView pages = (RecyclerView) pager.getChildAt(0);
            View first = pages.getLayoutManager().findViewByPosition(0);
            page[0] = (RecyclerView) first;
            // The wait ends once the first page exists and holds the single served sheet.
            return first != null && ((RecyclerView) first).getAdapter().getItemCount() == 1;
        });
        View sheet = row(page[0], "阳光小区1幢101");
        // The rent term is rentStart and conRentEnd joined by 至.
        assertEquals("2024-01-01 至 2024-12-31", ((TextView) sheet.findViewById(R.id.timeTxt)).getText().toString());

        sheet.findViewById(R.id.deliverBtn).performClick();
        Intent open = shadowOf(sheets).getNextStartedActivity();
        assertEquals(DeliveryAfterActivity.class.getName(), open.getComponent().getClassName());
        DeliveryAfterActivity delivery = Robolectric.buildActivity(DeliveryAfterActivity.class, open).setup().get();
        RecyclerView form = delivery.findViewById(R.id.recyclerView);
        waitForRows(form);
        // Meters are asked for by the sheet's house, 3.
        assertTrue(backend.last("GET", "/api/v1/meters").query.contains("houseId=3"));
        assertNotNull(row(form, "请与租客当面核对物品及读数"));
        TextView save = delivery.findViewById(R.id.saveBtn);
        assertEquals(View.VISIBLE, save.getVisibility());

        // The electric meter needs a reading; the prepaid gas meter does not.
        save.performClick();
        // The first save is refused with 请输入电表读数, which names the electric meter.
        assertEquals("请输入电表读数", latestToast());
        // The refresh button fetches the latest read log; its 123.5 shows as 123.50 once it
        // arrives.
        row(form, "电表").findViewById(R.id.refreshBtn).performClick();
        waitFor(() -> backend.last("GET", "/api/v1/meters/1/11/read-logs") != null
                && "123.50".contentEquals(((TextView) row(form, "电表").findViewById(R.id.editTxt)).getText()));
        // Scrolling to the last row lays out the room items, since row searches only rows that are
        // attached.
        form.scrollToPosition(form.getAdapter().getItemCount() - 1);
        assertNotNull(row(form, "空调"));
        save.performClick();
        waitFor(delivery::isFinishing);

        // The PUT body holds the fetched reading as 123.5 and the sheet's house id.
        String body = backend.last("PUT", "/api/v1/contracts/7/delivery").body;
        assertTrue(body, body.contains("\"feeMeter\":123.5") && body.contains("\"houseId\":3"));
        assertEquals(Activity.RESULT_OK, shadowOf(delivery).getResultCode());
        String date = shadowOf(delivery).getResultIntent().getStringExtra("deliveryDate");
        // The deliveryDate handed back is the same one sent in the body.
        assertTrue(body, body.contains("\"deliveryDate\":\"" + date + "\""));
        assertEquals("交割成功", latestToast());
    }
}

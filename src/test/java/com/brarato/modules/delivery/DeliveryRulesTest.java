/*
 * Checks the hand-over screens one at a time: the meter reading list and its detail, a meter's
 * editor, a room item's view and editor, and a hand-over sheet's detail. Screens are opened with
 * the tested intent through open, and their rows are found by the text they show through Ui.row.
 * The shown values are read with text. Results flow as the screens pass them: one screen's started
 * intent opens the next, and an editor's result intent is fed back into its caller with
 * receiveResult. Backend replies come from answer, and backend.last shows which requests were or
 * were not made.
 */
package com.brarato.modules.delivery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.modules.contract_tenant.bean.RoomItem;
import com.brarato.modules.delivery.bean.MeterSheet;
import com.brarato.form.helper.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static com.brarato.modules.device.Ui.find;
import static com.brarato.modules.device.Ui.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** How the hand-over screens show meters, items and sheets, and what their editors hand back. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryRulesTest extends AppTest {

    /**
     * Points the intent at the screen class, keeping its extras, then brings the activity up to
     * resumed.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /**
     * Reads the text of the view with the given id inside a row; that view must be a TextView or
     * the cast fails.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void meterReadingsListRoomMetersBeforeCommonOnesAndOpenReadOnly() {
        // The water meter is listed first and marked common-area; the electric meter has a reading
        // and no commonArea key.
        String meters = "[{\"meterId\":2,\"meterTypeName\":\"水表\",\"commonArea\":1},"
                + "{\"meterId\":1,\"meterTypeName\":\"电表\",\"feeMeter\":1234.5,\"smart\":1}]";
        MeterInfoActivity info = open(MeterInfoActivity.class, new Intent().putExtra("time", "2024-03-05").putExtra("data", meters));
        RecyclerView list = info.findViewById(R.id.recyclerView);
        Form form = (Form) list.getAdapter();
        // gap, time, 房间 header, 电表, 公区 header, 水表, bottom
        assertEquals(7, form.getItemCount());
        // Position 3 holding the electric meter shows that room meters come before the common-area
        // header, even though the JSON lists water first.
        assertEquals("电表", form.getElement(3).getTitle());
        assertEquals("水表", form.getElement(5).getTitle());
        // The reading list is read-only, so its save button is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.saveBtn).getVisibility());
        // 1234.5 is shown with a thousands separator and two decimals as 1,234.50; a meter with no
        // feeMeter shows --.
        assertEquals("1,234.50", text(row(list, "电表"), R.id.actionTxt));
        assertEquals("--", text(row(list, "水表"), R.id.actionTxt));

        row(list, "电表").performClick();
        Intent detail = shadowOf(info).getNextStartedActivity();
        // The default of true would make this check fail if the extra were missing, so it proves
        // that false was put explicitly.
        assertEquals(false, detail.getBooleanExtra("editable", true));
        MeterDetailActivity meter = open(MeterDetailActivity.class, detail);
        assertEquals(View.GONE, meter.findViewById(R.id.saveBtn).getVisibility());
        // The detail screen opened from that intent shows the same formatted reading in its 读数
        // field.
        assertEquals("1,234.50", text(row(meter.findViewById(R.id.recyclerView), "读数"), R.id.editTxt));
    }

    @Test
    public void anEditableMeterHandsBackTheTypedReading() {
        String meter = "{\"meterId\":1,\"typeId\":1,\"meterTypeName\":\"电表\"}";
        MeterDetailActivity screen = open(MeterDetailActivity.class, new Intent().putExtra("editable", true).putExtra("data", meter));
        // The reading is typed straight into the row's edit text, with a thousands separator in
        // the input.
        EditText reading = row(screen.findViewById(R.id.recyclerView), "读数").findViewById(R.id.editTxt);
        reading.requestFocus();
        reading.setText("1,234.5");
        screen.findViewById(R.id.saveBtn).performClick();
        assertTrue(screen.isFinishing());
        // The separator is dropped when the reading is parsed, so 1,234.5 comes back as feeMeter
        // 1234.5 in the data JSON.
        assertTrue(shadowOf(screen).getResultIntent().getStringExtra("data").contains("\"feeMeter\":1234.5"));
    }

    @Test
    public void anItemShowsDashesForWhatIsMissingAndPassesOnItsEdit() {
        // Only the name, count and common-area flag are set; price and brand are left empty.
        RoomItem item = new RoomItem();
        item.setIname("沙发");
        item.setCount(1);
        item.setCommonArea(1);
        ItemCheckActivity check = open(ItemCheckActivity.class, new Intent().putExtra("data", item));
        // A common-area item gives the title 查看公区物品.
        assertEquals("查看公区物品", check.getSupportActionBar().getTitle().toString());
        RecyclerView list = check.findViewById(R.id.recyclerView);
        assertEquals("--", text(row(list, "价格(元)"), R.id.elementValue));
        // An empty price shows --, while an empty brand shows 无.
        assertEquals("无", text(row(list, "品牌"), R.id.elementValue));

        check.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit));
        Intent edit = shadowOf(check).getNextStartedActivity();
        // The started intent is used twice: a copy opens the editor, and the original is matched
        // by receiveResult below.
        ItemEditActivity editor = open(ItemEditActivity.class, new Intent(edit));
        RecyclerView fields = editor.findViewById(R.id.recyclerView);
        ((EditText) row(fields, "数量").findViewById(R.id.elementEdit)).setText("");
        editor.findViewById(R.id.saveBtn).performClick();
        assertEquals("请填写数量", latestToast());
        ((EditText) row(fields, "数量").findViewById(R.id.elementEdit)).setText("3");
        ((EditText) row(fields, "价格(元)").findViewById(R.id.elementEdit)).setText("1200");
        editor.findViewById(R.id.saveBtn).performClick();
        Intent result = shadowOf(editor).getResultIntent();
        // The result carries the count as the int extra cnt and the price as the float extra
        // price.
        assertEquals(3, result.getIntExtra("cnt", 0));
        assertEquals(1200f, result.getFloatExtra("price", 0f), 0f);

        // Feeding the editor's result back updates the item screen's rows, and the item screen
        // then sets RESULT_OK for its own caller.
        shadowOf(check).receiveResult(edit, Activity.RESULT_OK, result);
        // 1200 is shown as 1,200.00, while the count stays plain.
        assertEquals("1,200.00", text(row(list, "价格(元)"), R.id.elementValue));
        assertEquals("3", text(row(list, "数量"), R.id.elementValue));
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    @Test
    public void aSheetIsLoadedByItsContractAndOnlyAnUndeliveredOneOffersTheHandOver() throws Exception {
        // The shared sheet JSON is reused with its contractId replaced by an id of 9, and with an
        // address that already starts with the estate name.
        answer("GET", "contracts/9", "{\"contractDetailResModel\":" + HandOverTest.SHEET.replace("\"contractId\":7", "\"id\":9")
                .replace("\"addressFull\":\"1幢101\"", "\"addressFull\":\"阳光小区1幢101\"") + "}");
        MeterSheetDetailActivity pending = open(MeterSheetDetailActivity.class, new Intent().putExtra("contractId", 9));
        TextView button = pending.findViewById(R.id.saveBtn);
        // The sheet loads after the screen opens, so the test waits until the hand-over button
        // shows.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        assertEquals("去交割", button.getText().toString());
        RecyclerView list = pending.findViewById(R.id.recyclerView);
        // The address already names the estate, so it is not named twice.
        assertEquals("阳光小区1幢101", text(row(list, "房源"), R.id.elementValue));
        button.performClick();
        // The sheet passed on to the hand-over carries contract 9, even though the loaded JSON has
        // no contractId key.
        MeterSheet sent = (MeterSheet) shadowOf(pending).getNextStartedActivity().getSerializableExtra("data");
        assertEquals(9, sent.getContractId());

        MeterSheet done = new MeterSheet();
        // Delivery status 1 marks a sheet already handed over, so no hand-over button is offered.
        done.setDeliveryStatus(1);
        done.setDeliveryDate("2024-03-05");
        done.setDeliveryTime("2024-03-05 10:00:00");
        done.setEstateName("阳光小区");
        done.setAddressFull("1幢101");
        // A sheet given directly as data is shown without being loaded.
        MeterSheetDetailActivity delivered = open(MeterSheetDetailActivity.class, new Intent().putExtra("data", done));
        assertEquals(View.GONE, delivered.findViewById(R.id.saveBtn).getVisibility());
        RecyclerView rows = delivered.findViewById(R.id.recyclerView);
        assertEquals("2024-03-05", text(row(rows, "交割时间"), R.id.elementValue));
        // Here the address lacks the estate, so the two are joined into the same text as above.
        assertEquals("阳光小区1幢101", text(row(rows, "房源"), R.id.elementValue));
        assertNotNull(find(rows, "创建时间：2024-03-05 10:00:00"));
        // No contract is fetched for this sheet, checked at the path a zero contract id would
        // give.
        assertNull(backend.last("GET", "/api/v1/contracts/0"));
    }
}

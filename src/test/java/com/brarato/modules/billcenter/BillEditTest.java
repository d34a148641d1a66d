/*
 * Covers the fee editors. The bill edit screen recomputes its total as rows are typed into or
 * deleted, and saves the edits and deletions in one PUT. The add screens refuse a missing amount
 * and return the new row as JSON in their result. The last test goes through the companion
 * actionStart, whose callback receives that JSON once the result is passed back to the host.
 */
package com.brarato.modules.billcenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.modules.billcenter.ui.activity.BillAddActivity;
import com.brarato.modules.billcenter.ui.activity.BillEditActivity;
import com.brarato.modules.billcenter.ui.activity.BillRentAddModifyActivity;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: editing a bill's fee rows, adding a row, and adding a fee to a move-out settlement. */
@RunWith(RobolectricTestRunner.class)
public class BillEditTest extends BillTestBase {
    /**
     * One fee type, id 9, so rows on the add screens take typeId 9 without one being picked.
     */
    static final String FEES = "{\"billList\":[{\"id\":9,\"name\":\"水费\",\"type\":0,\"level\":2,\"status\":1}]}";

    @Test
    public void editChangesOneRowDeletesAnotherAndSavesBoth() throws Exception {
        signedIn("{}", "SUPER");
        answer("GET", "payments/7", "{\"id\":7,\"hasPay\":1,\"recordList\":[{\"id\":11,\"typeName\":\"房租\",\"hasPay\":1,"
                + "\"leftPayment\":100,\"recePayment\":50},{\"id\":12,\"typeName\":\"退押金\",\"hasPay\":2,\"leftPayment\":30}]}");
        answer("PUT", "payments/7/records", "{}");
        BillEditActivity screen = Robolectric.buildActivity(BillEditActivity.class, intent(BillEditActivity.class)
                .putExtra("paymentId", 7).putExtra("contractId", 3).putExtra("paymentType", 1)).setup().get();
        // The hasPay 1 rent row adds its leftPayment 100 and the hasPay 2 row subtracts its 30, so
        // the total is 100 − 30 = 70.00.
        waitFor(() -> "70.00".equals(text(screen, R.id.totalTxt)));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The rent row shows leftPayment plus recePayment over recePayment: 100 + 50 = 150.00 over
        // 50.00.
        assertTrue(texts(list).contains("150.00/50.00"));

        // A lone dot reads as no amount.
        type(row(list, "房租").findViewById(R.id.editTxt), ".");
        // With rent read as 0, the total is 0 − 30 = -30.00.
        assertEquals("-30.00", text(screen, R.id.totalTxt));
        EditText rent = row(list, "房租").findViewById(R.id.editTxt);
        type(rent, "80");
        row(list, "退押金").findViewById(R.id.delBtn).performClick();
        // Typing 80 gives 80 − 30 = 50.00, and deleting the refund row leaves 80.00.
        assertEquals("80.00", text(screen, R.id.totalTxt));

        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(screen::isFinishing);
        String body = backend.last("PUT", "/api/v1/payments/7/records").body;
        // The deleted row travels only as an id in delPrmIdList, and the edited amount is sent as
        // a double.
        assertTrue(body, body.contains("\"delPrmIdList\":[12]") && body.contains("\"leftPayment\":80.0") && !body.contains("退押金"));
    }

    @Test
    public void aNewRowNeedsAnAmountAndComesBackAsJson() {
        signedIn(FEES);
        BillAddActivity screen = Robolectric.buildActivity(BillAddActivity.class, intent(BillAddActivity.class)
                .putExtra("start", "2024-05-01").putExtra("end", "2024-05-31")).setup().get();
        screen.findViewById(R.id.saveBtn).performClick();
        waitForToast("请填写金额");

        type(row(screen.findViewById(R.id.recyclerView), "金额").findViewById(R.id.valueTxt), "120");
        screen.findViewById(R.id.saveBtn).performClick();
        // Once an amount is given, the screen sets RESULT_OK. The row comes back as JSON in the
        // data extra, with the start date from the start extra and the amount as a double.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        String row = shadowOf(screen).getResultIntent().getStringExtra("data");
        for (String part : new String[]{"\"typeId\":9", "\"typeName\":\"水费\"", "\"editValue\":120.0", "\"rentStart\":\"2024-05-01\""}) {
            assertTrue(row, row.contains(part));
        }
    }

    @Test
    public void aSettlementFeeIsAddedThroughItsCaller() {
        signedIn(FEES);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda store the JSON, because locals captured by a lambda
        // must be effectively final.
        String[] got = new String[1];
        BillRentAddModifyActivity.Companion.actionStart(host, 2, true, "2024-06-30", 4, null, json -> {
            got[0] = json;
            return Unit.INSTANCE;
        });
        // actionStart only records the start, and the activity is then built from that recorded
        // Intent.
        Intent started = next(host);
        BillRentAddModifyActivity screen = Robolectric.buildActivity(BillRentAddModifyActivity.class, started).setup().get();
        screen.findViewById(R.id.saveBtn).performClick();
        waitForToast("请填写金额");

        type(row(screen.findViewById(R.id.recyclerView), "金额").findViewById(R.id.valueTxt), "35.5");
        screen.findViewById(R.id.saveBtn).performClick();
        // Passing the result back to the host is what fires the callback; without this step got[0]
        // stays null.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // hasPay 2, isAdd true and position 4 match the values passed to actionStart, and the
        // amount keeps its decimal, 35.5.
        for (String part : new String[]{"\"typeId\":9", "\"amount\":35.5", "\"hasPay\":2", "\"position\":4", "\"isAdd\":true"}) {
            assertTrue(got[0], got[0].contains(part));
        }
    }
}

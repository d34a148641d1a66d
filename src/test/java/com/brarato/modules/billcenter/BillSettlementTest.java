/*
 * Tests settling bill 7 from its details screen through the receivables screen. An amount above
 * the 1,000 still owed is refused with a toast. Paying 600 shows the remaining 400 as kept
 * pending, and the save posts record 11 with amount 600 to payments/receive. After the confirm
 * dialog, the details screen gets RESULT_OK and asks for the bill again.
 */
package com.brarato.modules.billcenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity;
import com.brarato.modules.billcenter.ui.activity.BillReceivablesActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: settling a bill, from the pay button of its details, through BillSettlementPresenter. */
@RunWith(RobolectricTestRunner.class)
public class BillSettlementTest extends BillTestBase {

    @Test
    public void aPartPaymentIsSentWithWhatBecomesOfTheRest() throws Exception {
        signedIn("{}", "SUPER");
        // The bill is served with contractId 0 instead of 3; everything else in BILL is kept, so
        // record 11 still has 1,000 left to pay.
        answer("GET", "payments/7", BILL.replace("\"contractId\":3", "\"contractId\":0"));
        answer("GET", "payments/7/pays", "{}");
        answer("POST", "payments/receive", "{}");
        BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class,
                intent(BillDetailActivity.class).putExtra("paymentId", 7)).setup().get();
        // Waits until the bill's GET answer has reached the screen, so the pay button acts on
        // loaded details.
        waitFor(() -> detail.getInfo() != null);
        detail.findViewById(R.id.payBtn).performClick();
        // Robolectric records the started activity but does not launch it, so the receivables
        // screen is built by hand from this intent.
        Intent started = next(detail);

        BillReceivablesActivity screen = Robolectric.buildActivity(BillReceivablesActivity.class, started).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitForRows(list);
        assertEquals("收款", screen.getSupportActionBar().getTitle().toString());
        // "+1,000.00" is the record's leftPayment of 1000, formatted with a grouping comma and two
        // decimals.
        assertTrue(texts(list).contains("+1,000.00"));
        EditText amount = row(list, "+1,000.00").findViewById(R.id.valueTxt);

        // 1200 is more than the 1000 left, so saving is refused with a toast and nothing is
        // posted.
        amount.setText("1200");
        screen.findViewById(R.id.saveBtn).performClick();
        waitForToast("实际支付金额必须小于等于待处理金额");

        // 600 of 1000 leaves 1000 - 600 = 400; texts() idles the looper first, so the rows already
        // show the +400 and the kept-pending amount.
        amount.setText("600");
        String shown = texts(list);
        assertTrue(shown, shown.contains("余额处理") && shown.contains("+400") && shown.contains("保留待收") && shown.contains("600.00"));
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> backend.last("POST", "/api/v1/payments/receive") != null);
        String body = backend.last("POST", "/api/v1/payments/receive").body;
        // The amount is serialised as a double (600.0), and the paymentId sits beside the prList.
        assertTrue(body, body.contains("\"prList\":[{\"id\":11,\"amount\":600.0,\"disposeType\":1}]") && body.contains("\"paymentId\":7"));

        // Taps the positive button of the latest dialog; only after this does the screen finish.
        confirm();
        assertTrue(screen.isFinishing());
        shadowOf(detail).receiveResult(started, Activity.RESULT_OK, null);
        // Waits for payments/7 to have been requested at least three times in all, counting the
        // first load.
        waitFor(() -> backend.requests().stream().filter(r -> r.path.equals("/api/v1/payments/7")).count() >= 3);
    }
}

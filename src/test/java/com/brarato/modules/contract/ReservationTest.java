/*
 * Walks a booking from creation to revocation. The create screen gets the house as a JSON extra
 * and prefills the asking rent from the price stub. It refuses Next until a lease period and then
 * a deposit are given, and the saved booking is checked in the POST body. The cancel screen then
 * loads booking 12's refund lines into tagged rows, requires a reason, and sends the refunds,
 * payee and reason in the revoke PUT.
 */
package com.brarato.modules.contract;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.modules.contract_tenant.activity.ReserveCreateActivity;
import com.brarato.modules.reserve.activity.ReserveCancelActivity;
import com.brarato.ui.widget.BottomButton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReservationTest extends ContractTest {

    @Test
    public void bookingIsMadeFromTheHouseThenRevokedWithItsRefund() throws Exception {
        answer("GET", "contracts/flatmate", "{}");
        answer("GET", "houses/5/price", "{\"rentPrice\":2000}");
        // The shielded span ends the day before the lease chosen below starts, so that lease does
        // not overlap it.
        answer("GET", "houses/5/shield-dates", "{\"data\":[{\"startDate\":\"2024-01-01\",\"endDate\":\"2024-02-29\"}]}");
        answer("POST", "reserves", "{}");
        String data = "{\"bizType\":1,\"houseId\":5,\"roomId\":0,\"addressFull\":\"文三路1号 101\",\"fullName\":\"孙七\",\"mobilePhone\":\"13700137000\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveCreateActivity.class).putExtra("data", data);
        ReserveCreateActivity create = Robolectric.buildActivity(ReserveCreateActivity.class, intent).setup().get();
        Form form = form(create.findViewById(R.id.recycleView));

        // The house's asking rent is offered; the lease and the earnest money must be given.
        assertEquals("2,000.00", ((EditText) row(form, "rentPrice").findViewById(R.id.valueTxt)).getText().toString());
        // The first Next fails on the missing lease period, before the deposit is checked at all.
        create.findViewById(R.id.nextBtn).performClick();
        assertEquals("请选择预计入住时间", latestToast());
        element(form, "rent").setValue(new DoubleDate(day(2024, 3, 1), day(2024, 8, 31)));
        create.findViewById(R.id.nextBtn).performClick();
        assertEquals("请输入定金", latestToast());
        // The deposit is set as the float 500, which the body check below expects serialised as
        // 500.0.
        element(form, "bookMoney").setValue(500f);
        create.findViewById(R.id.nextBtn).performClick();
        // The save completes asynchronously, so the test waits for the screen to finish before
        // reading the toast and the request.
        waitFor(create::isFinishing);
        assertEquals("预定成功", latestToast());
        String sent = backend.last("POST", "/api/v1/reserves").body;
        assertTrue(sent, sent.contains("\"firstName\":\"孙七\"") && sent.contains("\"houseId\":5")
                && sent.contains("\"bookMoney\":500.0") && sent.contains("\"rentStart\":\"2024-03-01\""));

        // The refund answer holds one line, typeId 9 with amount 500; its form row is tagged
        // refund_0, the prefix plus its index.
        answer("GET", "reserves/12/refund", "{\"paymentId\":3,\"bankId\":1,\"payee\":\"孙七\",\"accountNo\":\"6222\","
                + "\"refunds\":[{\"typeId\":9,\"typeName\":\"定金\",\"amount\":500}]}");
        answer("PUT", "reserves/12/revoke", "{}");
        ReserveCancelActivity cancel = Robolectric.buildActivity(ReserveCancelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReserveCancelActivity.class).putExtra("bookId", 12)).setup().get();
        Form revoke = form(cancel.findViewById(R.id.recyclerView));
        // Refund rows appear only after the refund request is answered, so the test polls for the
        // first one.
        waitFor(() -> revoke.getElementByTag("refund_0") != null);
        assertEquals("定金", ((TextView) row(revoke, "refund_0").findViewById(R.id.titleTxt)).getText().toString());
        BottomButton button = cancel.findViewById(R.id.bottomBtn);
        button.getMainButton().performClick();
        // Submitting without a reason is refused with a toast.
        assertEquals("请填写撤销原因", latestToast());
        element(revoke, "remark").setValue("租客改期");
        button.getMainButton().performClick();
        waitFor(cancel::isFinishing);
        String body = backend.last("PUT", "/api/v1/reserves/12/revoke").body;
        // prList keeps only typeId and amount from each refund line, the booking id goes out as
        // contractId, and the payee comes from the refund answer.
        assertTrue(body, body.contains("\"prList\":[{\"typeId\":9,\"amount\":500.0}]") && body.contains("\"contractId\":12")
                && body.contains("\"payee\":\"孙七\"") && body.contains("\"remark\":\"租客改期\""));
        assertEquals("撤销成功", latestToast());
    }
}

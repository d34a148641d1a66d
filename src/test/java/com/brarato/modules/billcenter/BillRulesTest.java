/*
 * Pins down rules shared by the bill screens, each built from an explicit Intent. Detail actions
 * check permission codes, and a bill with another status offers taking its voiding back. Refund
 * edits load from the contract's refund reply. A move-out refund and a mixed bill sign their
 * totals by each row's hasPay. The settlement form computes its total exactly and swaps its fields
 * by direction and by ifNowPay, and a deposit row may not exceed the deposit.
 */
package com.brarato.modules.billcenter;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.PickerElement;
import com.brarato.modules.billcenter.constant.RentFromWhereEnum;
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity;
import com.brarato.modules.billcenter.ui.activity.BillEditActivity;
import com.brarato.modules.billcenter.ui.activity.BillReceivablesActivity;
import com.brarato.modules.billcenter.ui.activity.BillRefundActivity;
import com.brarato.modules.billcenter.ui.activity.BillRentAddModifyActivity;
import com.brarato.modules.billcenter.ui.form.CreateBillRentForm;
import com.brarato.service.entity.response.RentResponse;
import faraday.activity.FlutterContainerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the bill screens rest on: permissions, refunds, mixed and contract bills, settlement totals and limits. */
@RunWith(RobolectricTestRunner.class)
public class BillRulesTest extends BillTestBase {

    /**
     * Every screen in this class keeps its rows in R.id.recyclerView.
     */
    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void detailActionsNeedTheirPermissionAndAVoidBillCanBeTakenBack() throws Exception {
        signedIn("{}");
        BillDetailActivity screen = openBill();
        // With no permission codes, promptBtn is hidden, and both paying and voiding answer with
        // the same toast.
        assertFalse(screen.findViewById(R.id.promptBtn).isShown());
        screen.findViewById(R.id.payBtn).performClick();
        waitForToast("暂无该操作权限，如有需要，请联系管理员");
        // Clears the recorded toasts so that the second wait cannot be satisfied by the first
        // toast.
        ShadowToast.reset();
        screen.voidBill();
        waitForToast("暂无该操作权限，如有需要，请联系管理员");

        forgetUser();
        signedIn("{}", "BILLFM_CX");
        // The same bill with status 6 in place of 2, opened by a user holding BILLFM_CX.
        answer("GET", "payments/7", BILL.replace("\"status\":2", "\"status\":6"));
        answer("PUT", "payments/7/revoke", "{}");
        BillDetailActivity voided = Robolectric.buildActivity(BillDetailActivity.class,
                intent(BillDetailActivity.class).putExtra("paymentId", 7)).setup().get();
        waitFor(() -> voided.getInfo() != null);
        // For this bill btnLayout is hidden, and cancelVoidBtn sends the revoke PUT.
        assertFalse(voided.findViewById(R.id.btnLayout).isShown());
        voided.findViewById(R.id.cancelVoidBtn).performClick();
        waitFor(() -> backend.last("PUT", "/api/v1/payments/7/revoke") != null);
        waitForToast("操作成功");
    }

    @Test
    public void refundBillsEditTheirRowsAmounts() throws Exception {
        answer("GET", "contracts/3/refund", "{\"hasPay\":1,\"prList\":[{\"id\":21,\"typeName\":\"水费\",\"hasPay\":1,\"amount\":80}]}");
        answer("PUT", "payments/7/refund_records", "{}");
        // With paymentType 4 the editor reads contracts/3/refund and saves to
        // payments/7/refund_records, not payments/7 and its records.
        BillEditActivity screen = Robolectric.buildActivity(BillEditActivity.class, intent(BillEditActivity.class)
                .putExtra("paymentId", 7).putExtra("contractId", 3).putExtra("paymentType", 4)).setup().get();
        waitFor(() -> "80.00".equals(text(screen, R.id.totalTxt)));
        assertEquals("总额：", text(screen, R.id.totalNameTxt));
        type(row(list(screen), "水费").findViewById(R.id.editTxt), "60");
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(screen::isFinishing);
        assertTrue(backend.last("PUT", "/api/v1/payments/7/refund_records").body.contains("\"amount\":60.0"));
    }

    @Test
    public void aMoveOutRefundRefusesAnEmptyRowAndSendsTheRowsLeft() throws Exception {
        answer("GET", "contracts/3/refund", "{\"paidDeposit\":2000,\"billType\":1,\"prList\":[{\"id\":21,\"typeName\":\"押金\","
                + "\"hasPay\":2,\"amount\":2000,\"status\":1},{\"id\":22,\"typeName\":\"水费\",\"hasPay\":1,\"amount\":80}]}");
        answer("POST", "payments/refund", "{}");
        BillRefundActivity screen = Robolectric.buildActivity(BillRefundActivity.class, intent(BillRefundActivity.class)
                .putExtra("paymentType", 4).putExtra("contractId", 3)).setup().get();
        waitForRows(list(screen));
        assertEquals("退租结算", screen.getSupportActionBar().getTitle().toString());
        // Rows are signed by hasPay: the hasPay 1 water row adds 80 and the hasPay 2 deposit
        // subtracts 2000, giving 80 − 2000 = -1,920.00.
        assertTrue(texts(list(screen)), texts(list(screen)).contains("-1,920.00*该笔为付款总额"));

        type(row(list(screen), "水费").findViewById(R.id.valueTxt), "");
        screen.findViewById(R.id.saveBtn).performClick();
        // An emptied amount is refused on save rather than read as 0.
        waitForToast("请填写大于0的费用金额");

        row(list(screen), "水费").findViewById(R.id.delImg).performClick();
        confirm();
        // Deleting the water row, once confirmed, leaves only the deposit: -2,000.00.
        assertTrue(texts(list(screen)).contains("-2,000.00"));
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(() -> backend.last("POST", "/api/v1/payments/refund") != null);
        String body = backend.last("POST", "/api/v1/payments/refund").body;
        // The deleted row is sent by id only, alongside the contractId 3 from the Intent.
        assertTrue(body, body.contains("\"delPrmIdList\":[22]") && body.contains("\"contractId\":3") && !body.contains("水费"));
    }

    @Test
    public void aMixedBillLocksItsAmountsAndAContractBillGoesOnToBinding() throws Exception {
        answer("GET", "payments/8", "{\"id\":8,\"hasPay\":2,\"payee\":\"张三\",\"recordList\":[{\"id\":11,\"typeName\":\"房租\","
                + "\"hasPay\":1,\"leftPayment\":100},{\"id\":12,\"typeName\":\"押金\",\"hasPay\":2,\"leftPayment\":300}]}");
        BillReceivablesActivity mixed = Robolectric.buildActivity(BillReceivablesActivity.class,
                intent(BillReceivablesActivity.class).putExtra("paymentId", 8)).setup().get();
        waitForRows(list(mixed));
        assertEquals("付款", mixed.getSupportActionBar().getTitle().toString());
        // In a bill holding rows of both hasPay values, the amounts cannot be edited.
        assertFalse(row(list(mixed), "房租").findViewById(R.id.valueTxt).isEnabled());
        // Rent 100 with hasPay 1 and deposit 300 with hasPay 2 give 100 − 300 = -200.00 to handle
        // this time.
        assertTrue(texts(list(mixed)).contains("本次处理(元)|-200.00"));
        click(list(mixed), "查阅 >");
        // The payee comes from the reply, and the missing account number shows as not filled in.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("收款人: 张三\n收款账号: 未填写"));

        answer("GET", "payments/7", BILL);
        answer("POST", "payments/receive", "{}");
        BillReceivablesActivity contract = Robolectric.buildActivity(BillReceivablesActivity.class,
                intent(BillReceivablesActivity.class).putExtra("paymentId", 7)).setup().get();
        waitForRows(list(contract));
        contract.findViewById(R.id.saveBtn).performClick();
        waitFor(contract::isFinishing);
        // A contract bill finishes after saving and then records a start of the Flutter container.
        assertEquals(FlutterContainerActivity.class.getName(), next(contract).getComponent().getClassName());
    }

    @Test
    public void moveOutTotalIsExactAndItsChoicesShowProofOrBankFields() {
        signedIn("{\"receType\":{\"fmReceTypeList\":[{\"id\":1,\"name\":\"现金\",\"isShow\":true}]}}", "BILLFM_FK", "BILLFM_YY");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView view = new RecyclerView(host);
        host.setContentView(view);
        Form form = new Form(host, view);
        RentResponse rent = new RentResponse();
        rent.setBillType(1);
        // Builds the form from 0.3 and 0.1; the total asserted below is their difference.
        new CreateBillRentForm().create(form, rent, 0.3, 0.1, RentFromWhereEnum.RENT_CHECK);
        // Plain double subtraction 0.3 − 0.1 gives 0.19999999999999998, so the expected "0.2"
        // shows that the total is computed exactly.
        assertEquals("0.2", form.getElementByTag(CreateBillRentForm.ELEMENT_TOTAL_AMOUNT).getValue());
        assertTrue(texts(view), texts(view).contains("(向租客收取 ¥0.2)"));
        // Before ifNowPay changes, proofImages is present and accountNo is absent.
        assertTrue(form.elementPosition("proofImages") >= 0);
        assertEquals(-1, form.elementPosition("accountNo"));

        ((PickerElement<Integer>) form.getElementByTag("ifNowPay")).setValue(2);
        // Setting ifNowPay to 2 drops proofImages and retitles payDate.
        assertEquals(-1, form.elementPosition("proofImages"));
        assertEquals("预约支付时间", form.getElementByTag("payDate").getTitle());

        // create runs again on the same form with the two amounts swapped. The direction flips,
        // and 0.1 − 0.3 still shows as ¥0.2, now paid to the tenant.
        new CreateBillRentForm().create(form, rent, 0.1, 0.3, RentFromWhereEnum.RENT_CHECK);
        ((PickerElement<Integer>) form.getElementByTag("ifNowPay")).setValue(2);
        assertTrue(texts(view).contains("(向租客支付 ¥0.2)"));
        // In this direction, setting ifNowPay to 2 brings in the accountNo field.
        assertTrue(form.elementPosition("accountNo") >= 0);
    }

    @Test
    public void aDepositRowMayNotExceedTheDepositAndNotesWhatIsKept() {
        signedIn(BillEditTest.FEES);
        // Opens the editor to modify an existing deposit row at position 2, with amount and
        // preAmount both 2000.
        BillRentAddModifyActivity screen = Robolectric.buildActivity(BillRentAddModifyActivity.class,
                intent(BillRentAddModifyActivity.class).putExtra("isAdd", false).putExtra("modify_position", 2)
                        .putExtra("rentEnd", "2024-06-30").putExtra("hasPay", 2)
                        .putExtra("prList_bean", "{\"id\":5,\"typeId\":9,\"typeName\":\"押金\",\"amount\":2000,\"preAmount\":2000,\"payType\":3}"))
                .setup().get();
        assertEquals("修改", screen.getSupportActionBar().getTitle().toString());
        assertFalse(screen.findViewById(R.id.cancelBtn).isShown());
        View amount = row(list(screen), "金额").findViewById(R.id.valueTxt);
        type(amount, "2500");
        screen.findViewById(R.id.saveBtn).performClick();
        // 2500 exceeds the 2000 limit and is refused with a toast.
        waitForToast("金额不得多于2000.0元");

        type(amount, "1500");
        // The note derives what is kept: 2000 − 1500 = 500.
        assertEquals("实退1500.0元,(押金2000.0元-需扣除违约金500.0元)",
                ((Form) list(screen).getAdapter()).getElementByTag("docElement").getValue());
        screen.findViewById(R.id.saveBtn).performClick();
        String row = shadowOf(screen).getResultIntent().getStringExtra("preListData");
        // The row comes back in the preListData extra, with the new amount as a double, the note
        // as its remark and the position from the Intent.
        assertTrue(row, row.contains("\"amount\":1500.0") && row.contains("\"remark\":\"实退1500.0元") && row.contains("\"position\":2"));
    }
}

/*
 * Drives the meter-reading approval screen from its route against canned replies: two pending
 * readings load, both are approved in one call, and then one is deleted. The user signs in with
 * meterReadingApproval 1 and two permission codes, and each answer call gives the reply for one
 * endpoint. The requests the screen sends are read back from backend and compared field by field.
 */
package com.brarato.modules.approval;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity;
import com.brarato.modules.approval.ui.adapter.ApprovalMeterAdapter;
import com.brarato.modules.billcenter.BillTestBase;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the meter readings waiting for approval: listed, approved and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalMeterTest extends BillTestBase {
    /**
     * Two pending readings, also used by ApprovalRulesTest. Id 41 carries both meter readings and
     * id 42 only a due date and a payment, and each keeps its own due date.
     */
    static final String READINGS = "{\"data\":[{\"id\":41,\"type\":2,\"billStatus\":2,\"addressFull\":\"阳光花园1-101\","
            + "\"preDate\":\"2024-04-01\",\"preScale\":100,\"currDate\":\"2024-05-01\",\"currScale\":180,\"deadLine\":\"2024-05-10\","
            + "\"payment\":96},{\"id\":42,\"type\":1,\"billStatus\":2,\"addressFull\":\"阳光花园1-102\",\"deadLine\":\"2024-05-12\","
            + "\"payment\":30}],\"count\":2,\"totalAmount\":2}";

    @Test
    public void pendingReadingsAreApprovedAndDeleted() throws Exception {
        signedIn("{\"comm\":{\"meterReadingApproval\":1}}", "COSTCHECK_A", "COSTCHECK_D");
        answer("GET", "cost_records/approvals", READINGS);
        answer("POST", "cost_records/approvals/confirm", "{}");
        answer("POST", "cost_records/approvals/delete", "{}");
        ApprovalMeterActivity screen = openRoute(ApprovalMeterActivity.class, "approval_meter", Map.of());
        Fragment pending = screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = list(pending.requireView(), ApprovalMeterAdapter.class);
        // The list fills asynchronously, so every later check waits until both rows are bound.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(list), texts(list).contains("本次：2024-05-01   180.00") && texts(list).contains("应支付日：2024-05-10"));
        assertEquals("抄表审批(2)", screen.getSupportActionBar().getTitle().toString());
        // Both rows start ticked after loading. texts separates view texts with "|", and that is
        // stripped before comparing.
        assertEquals("(已选2个)", texts(pending.requireView().findViewById(R.id.tvChoiceCount)).replace("|", ""));

        pending.requireView().findViewById(R.id.tvConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.nextRl).performClick();
        confirm();
        waitFor(() -> backend.last("POST", "/api/v1/cost_records/approvals/confirm") != null);
        // After nextRl the body keeps each reading's own due date and payment, with flag 1.
        // Payments come back as doubles, so 96 becomes 96.0.
        assertEquals("{\"costRecordReqs\":[{\"id\":41,\"deadLine\":\"2024-05-10\",\"payment\":96.0},"
                + "{\"id\":42,\"deadLine\":\"2024-05-12\",\"payment\":30.0}],\"flag\":1}",
                backend.last("POST", "/api/v1/cost_records/approvals/confirm").body);
        waitForToast("操作成功");

        // A successful approval clears the selection: the counter drops to a bare "|", so the next
        // click leaves exactly one row ticked.
        waitFor(() -> texts(pending.requireView().findViewById(R.id.tvChoiceCount)).equals("|"));
        row(list, "阳光花园1-102").findViewById(R.id.rl_choice).performClick();
        pending.requireView().findViewById(R.id.tvCancel).performClick();
        confirm();
        waitFor(() -> backend.last("POST", "/api/v1/cost_records/approvals/delete") != null);
        // Only the ticked id 42 is sent for deletion.
        assertEquals("{\"ids\":[42]}", backend.last("POST", "/api/v1/cost_records/approvals/delete").body);
    }
}

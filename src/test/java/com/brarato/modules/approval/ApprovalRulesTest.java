/*
 * Checks the rules the approval screens follow, with each screen built directly by Robolectric
 * rather than through a route. With meter approval switched off, the actions are hidden, and
 * approving needs a permission code before a custom due date can replace every reading's own. A
 * rejected settlement shows its approval data and still checks permission on rejecting, and the
 * settlement filter panel turns the picked choices into request parameters. The day helper derives
 * the expected date strings from the current clock.
 */
package com.brarato.modules.approval;

import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.filter.elements.FilterView;
import com.brarato.modules.approval.constant.SettleStatusEnum;
import com.brarato.modules.approval.ui.activity.ApprovalMeterActivity;
import com.brarato.modules.approval.ui.activity.SettleApproveDetailActivity;
import com.brarato.modules.approval.ui.adapter.ApprovalMeterAdapter;
import com.brarato.modules.approval.ui.widget.filterMenu.FilterViewSettle;
import com.brarato.modules.billcenter.BillTestBase;
import com.brarato.service.entity.response.Employee;
import com.brarato.ui.widget.BottomButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The rules the approvals rest on: the meter approval switch, due dates, permissions and the "筛选" panel. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalRulesTest extends BillTestBase {
    /**
     * Formats the local date daysAgo whole 86,400,000 ms days before now. So day(7) is a week
     * back, day(0) is today, and day(-3) is three days ahead, matching a date picked three
     * calendar days forward.
     */
    private static String day(long daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L));
    }

    private Fragment pendingMeters() {
        // The activity's first fragment is the pending-readings page that these tests act on.
        ApprovalMeterActivity screen = Robolectric.buildActivity(ApprovalMeterActivity.class).setup().get();
        return screen.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void switchedOffMeterApprovalShowsItsTipAndNoActions() throws Exception {
        signedIn("{\"comm\":{\"meterReadingApproval\":0}}", "SUPER");
        answer("GET", "cost_records/approvals", "{\"data\":[],\"totalAmount\":0}");
        Fragment pending = pendingMeters();
        // With meterReadingApproval 0 the page shows its tip even on an empty reply, and the
        // bottom action bar stays hidden.
        waitFor(() -> texts(pending.requireView()).contains("功能未开启"));
        assertFalse(pending.requireView().findViewById(R.id.bottom).isShown());
    }

    @Test
    public void aCustomDueDateGoesToEveryReadingOnceApprovingIsAllowed() throws Exception {
        signedIn("{\"comm\":{\"meterReadingApproval\":1}}");
        answer("GET", "cost_records/approvals", ApprovalMeterTest.READINGS);
        answer("POST", "cost_records/approvals/confirm", "{}");
        Fragment pending = pendingMeters();
        waitFor(() -> list(pending.requireView(), ApprovalMeterAdapter.class).getAdapter().getItemCount() == 2);
        pending.requireView().findViewById(R.id.tvConfirm).performClick();
        // The first sign-in carries no permission codes, so confirming only shows a toast and
        // opens no dialog.
        waitForToast("您暂无抄表审核权限，如有需要，请联系管理员");

        forgetUser();
        // The same fragment is reused. The second sign-in, after forgetUser, grants COSTCHECK_A,
        // so the next click opens the approval dialog.
        signedIn("{}", "COSTCHECK_A");
        pending.requireView().findViewById(R.id.tvConfirm).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Choosing customRl reveals the date row and its unified-date hint.
        dialog.findViewById(R.id.customRl).performClick();
        assertTrue(dialog.findViewById(R.id.customTimeLl).isShown());
        assertTrue(texts(dialog).contains("统一日期出账单"));
        dialog.findViewById(R.id.customTimeLl).performClick();
        // Idling the main looper lets the picker's fragment transaction finish, so
        // findFragmentByTag can return it under the tag "time".
        shadowOf(getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) pending.requireActivity().getSupportFragmentManager().findFragmentByTag("time");
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 3);
        // Picks the day three days from today, and the picker's OK button then commits the choice.
        picker.onDayOfMonthSelected(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        dialog.findViewById(R.id.positiveBtn).performClick();
        waitFor(() -> backend.last("POST", "/api/v1/cost_records/approvals/confirm") != null);
        String body = backend.last("POST", "/api/v1/cost_records/approvals/confirm").body;
        // Reading 42 had its own due date in READINGS, yet the body carries the picked date. Here
        // flag is 0, where the nextRl path in ApprovalMeterTest sends 1.
        assertTrue(body, body.contains("{\"id\":42,\"deadLine\":\"" + day(-3) + "\"") && body.endsWith("\"flag\":0}"));
    }

    @Test
    public void aRejectedSettlementShowsItsApprovalAndRejectingNeedsItsPermission() throws Exception {
        signedIn("{}");
        answer("GET", "unrents/5/approval", "{\"contractId\":9,\"payment\":\"-1920\",\"firstName\":\"张三\",\"rentConType\":17,"
                + "\"approvalRemark\":\"金额有误\"}");
        // unrentId 5 matches the unrents/5/approval reply answered above. unrentStatus 4 is the
        // status whose text is asserted below.
        SettleApproveDetailActivity detail = Robolectric.buildActivity(SettleApproveDetailActivity.class,
                intent(SettleApproveDetailActivity.class).putExtra("unrentId", 5).putExtra("unrentStatus", 4)).setup().get();
        waitFor(() -> texts(detail.findViewById(R.id.ll_content)).contains("审批信息"));
        String shown = texts(detail.findViewById(R.id.ll_content));
        // The reply names no approver, so the approver line shows "-". The remark from the reply
        // is shown as given.
        assertTrue(shown, shown.contains("换房") && shown.contains("审批人|-") && shown.contains("金额有误"));
        assertEquals("已驳回", text(detail, R.id.txt_status));
        assertFalse(detail.findViewById(R.id.bottomBtn).isShown());

        ((BottomButton) detail.findViewById(R.id.bottomBtn)).getLessButton().performClick();
        waitForToast("您暂无驳回权限，如有需要，请联系管理员");
    }

    @Test
    public void theMorePanelSendsItsChoicesAsRequestParameters() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Employee handler = new Employee();
        handler.setId(3);
        handler.setFirstName("王五");
        // Builds only the "more" panel for finished settlements, with one handler, employee id 3,
        // inside a bare activity.
        FilterView<?> more = new FilterViewSettle().createMore(host, List.of(handler), SettleStatusEnum.DONE);
        host.setContentView(more);
        RecyclerView form = more.findViewById(R.id.recyclerView);
        click(form, "王五");
        click(form, "近7天");
        click(more, "确定");
        Map<String, Object> sent = more.getServerValue();
        // The picked handler is sent by id, and the last-7-days choice is sent as a start and end
        // date running from day(7) to day(0).
        assertEquals(Map.of("applyEmployeeId", 3, "approvalTimeStart", day(7), "approvalTimeEnd", day(0)), sent);

        click(more, "重置");
        click(more, "确定");
        // After reset the applyEmployeeId key is still present, while approvalTimeStart is null or
        // absent; assertNull accepts either.
        assertTrue(more.getServerValue().containsKey("applyEmployeeId"));
        assertNull(more.getServerValue().get("approvalTimeStart"));
    }
}

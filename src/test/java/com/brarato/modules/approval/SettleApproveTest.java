/*
 * Walks the move-out settlement approval flow. The pending list loads with a verify parameter, a
 * sort choice in the drop-down menu changes the next request, and a row opens the detail page. On
 * that page, approving is refused without permission and then accepted with it. The detail
 * activity is built by hand from the Intent the list recorded, since Robolectric records started
 * activities instead of launching them. The approval PUT body is checked for ids taken from the
 * list row and the detail reply.
 */
package com.brarato.modules.approval;

import android.content.Intent;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.filter.DropDownMenu;
import com.brarato.modules.approval.ui.activity.SettleApproveActivity;
import com.brarato.modules.approval.ui.activity.SettleApproveDetailActivity;
import com.brarato.modules.approval.ui.adapter.SettleApproveListAdapter;
import com.brarato.modules.billcenter.BillTestBase;
import com.brarato.ui.widget.BottomButton;
import java.util.ArrayList;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: the move-out settlements to approve, filtered, opened, and approved. */
@RunWith(RobolectricTestRunner.class)
public class SettleApproveTest extends BillTestBase {

    @Test
    public void pendingSettlementsAreFilteredOpenedAndApproved() throws Exception {
        signedIn("{}");
        answer("GET", "unrents/approvals", "{\"data\":[{\"unrentId\":5,\"unrentStatus\":1,\"unrentStatusName\":\"待审批\","
                + "\"address\":\"阳光花园1-101\",\"rentCycle\":\"2024-01-01至2024-12-31\",\"payment\":\"-1920\"}],\"count\":1}");
        answer("GET", "users/0/auto_employee", "{\"data\":[{\"id\":3,\"employeeId\":3,\"firstName\":\"王五\"}]}");
        answer("GET", "unrents/5/approval", "{\"contractId\":9,\"payment\":\"-1920\",\"firstName\":\"张三\",\"address\":\"阳光花园1-101\","
                + "\"rentConType\":5,\"rentEnd\":\"2024-06-30\",\"unrentRecords\":[{\"typeName\":\"押金\",\"duration\":\"2024-01-01至2024-06-30\","
                + "\"hasPay\":0,\"amount\":\"2000\"}],\"unrentEmployee\":\"王五\",\"applyEmployee\":\"赵六\"}");
        answer("PUT", "unrents/approval", "{}");
        SettleApproveActivity screen = openRoute(SettleApproveActivity.class, "settle_approve", Map.of());
        Fragment pending = screen.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = list(pending.requireView(), SettleApproveListAdapter.class);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list), texts(list).contains("租期：2024-01-01至2024-12-31") && texts(list).contains("金额：-1920"));
        // The pending list is requested with verifyFlag=1 in its query.
        assertTrue(backend.requests().stream().anyMatch(r -> r.path.equals("/api/v1/unrents/approvals") && r.query.contains("verifyFlag=1")));

        DropDownMenu menu = pending.requireView().findViewById(R.id.dropDownMenu);
        // The menu's filters load asynchronously, so choosing waits until all four exist.
        waitFor(() -> filters(menu, new ArrayList<>()).size() == 4);
        choose(menu, 0, 1);
        // Option 1 of the first filter reaches the server as unrentCommitTimeOrder=2. The null
        // check skips requests that have no query.
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.query != null && r.query.contains("unrentCommitTimeOrder=2")));

        row(list, "阳光花园1-101").performClick();
        Intent opened = next(screen);
        assertEquals(SettleApproveDetailActivity.class.getName(), opened.getComponent().getClassName());
        SettleApproveDetailActivity detail = Robolectric.buildActivity(SettleApproveDetailActivity.class, opened).setup().get();
        // The detail content loads asynchronously, so the test waits for a word from the bound
        // records before checking them.
        waitFor(() -> texts(detail.findViewById(R.id.ll_content)).contains("违约"));
        // The deposit record of 2000 is shown negated, as -¥2000.
        assertTrue(texts(detail.findViewById(R.id.ll_content)).contains("-¥2000"));
        assertEquals("待审批", text(detail, R.id.txt_status));

        BottomButton buttons = detail.findViewById(R.id.bottomBtn);
        buttons.getMainButton().performClick();
        // The default sign-in has no codes, so the main button only shows the no-permission toast.
        waitForToast("您暂无通过权限，如有需要，请联系管理员");

        forgetUser();
        // With FMUNRENTREVIEW_A the same click leads to a confirm step, after which the page
        // finishes.
        signedIn("{}", "FMUNRENTREVIEW_A");
        ((EditText) detail.findViewById(R.id.ext_approve_remark)).setText("同意");
        buttons.getMainButton().performClick();
        confirm();
        waitFor(detail::isFinishing);
        String body = backend.last("PUT", "/api/v1/unrents/approval").body;
        // unrentId and contractId come from the list row and the detail reply, unrentStatus 2 is
        // what approving sends, and the remark is the text typed above.
        for (String part : new String[]{"\"unrentId\":5", "\"unrentStatus\":2", "\"contractId\":9", "\"approvalRemark\":\"同意\""}) {
            assertTrue(body, body.contains(part));
        }
        waitForToast("通过成功");
    }
}

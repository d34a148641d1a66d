/*
 * Follows the reminder list opened by route with type 2. The rows load, a filter choice changes
 * the query, a row opens its bill, and batch mode sends reminders for the ticked rows. Both menu
 * actions use the item id itemSingle and are told apart by title, so the test builds RoboMenuItems
 * carrying the titles it needs. The send choice appears in a popup window, which is found through
 * the application's shadow.
 */
package com.brarato.modules.billcenter;

import android.content.Intent;
import android.view.MenuItem;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.filter.DropDownMenu;
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity;
import com.brarato.modules.billcenter.ui.activity.BillRemindingActivity;
import com.brarato.modules.billcenter.ui.adapter.NoticeAdapter;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the bills to collect, filtered, opened, and reminded in a batch. */
@RunWith(RobolectricTestRunner.class)
public class BillRemindingTest extends BillTestBase {

    @Test
    public void remindersListFilterOpenAndRemindTheTickedBills() throws Exception {
        signedIn("{}", "NOTICES_S");
        answer("GET", "payments/notices", "{\"data\":[{\"id\":31,\"paymentId\":7,\"billType\":1,\"typeName\":\"租金\","
                + "\"firstName\":\"张三\",\"address\":\"阳光花园1-101\",\"amount\":1500,\"noticeDayStr\":\"逾期2天\",\"noticePeriod\":-2},"
                + "{\"id\":32,\"paymentId\":8,\"billType\":1,\"typeName\":\"水费\",\"firstName\":\"李四\",\"amount\":80}],\"count\":2}");
        answer("GET", "users/company", "{\"authFlag\":0}");
        answer("POST", "payments/notices/send", "{}");
        BillRemindingActivity screen = openRoute(BillRemindingActivity.class, "bill_reminding", Map.of("type", 2));
        RecyclerView list = list(screen.getWindow().getDecorView(), NoticeAdapter.class);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(texts(list), texts(list).contains("租金·张三") && texts(list).contains("¥1500") && texts(list).contains("逾期2天"));
        // The route's type 2 reaches the server as actionType=2.
        assertTrue(backend.last("GET", "/api/v1/payments/notices").query.contains("actionType=2"));

        DropDownMenu menu = screen.findViewById(R.id.dropDownMenu);
        // Option 2 of the third filter is sent as paymentType=2.
        choose(menu, 2, 2);
        waitFor(() -> backend.last("GET", "/api/v1/payments/notices").query.contains("paymentType=2"));

        row(list, "租金·张三").performClick();
        Intent detail = next(screen);
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the row's paymentId 7, not its notice id 31.
        assertEquals(7, detail.getIntExtra("paymentId", 0));

        MenuItem batch = new RoboMenuItem(R.id.itemSingle).setTitle("批量催租");
        screen.onOptionsItemSelected(batch);
        // In batch mode the same click ticks the row, and only id 31 ends up sent.
        row(list, "租金·张三").performClick();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.itemSingle).setTitle("确定催租"));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "短信催租");
        waitFor(() -> backend.last("POST", "/api/v1/payments/notices/send") != null);
        // The body lists notice ids rather than payment ids, carries actionType from the route,
        // and has useModel 1 after the SMS choice.
        assertEquals("{\"noticeIds\":[31],\"actionType\":2,\"useModel\":1}", backend.last("POST", "/api/v1/payments/notices/send").body);
        waitForToast("催租信息已发送");
    }
}

/*
 * Exercises the bill detail screen for payment 7 as openBill loads it. The test checks the fields
 * shown, then each action of the more menu, then printing through the Bluetooth picker. Actions
 * that call the server are confirmed and checked by their request, and actions that open another
 * screen are checked by the Intent read back with next. Printed text collects in the static
 * PrintUtil.printed, so the print test clears it first.
 */
package com.brarato.modules.billcenter;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import com.brarato.R;
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity;
import com.brarato.modules.billcenter.ui.activity.BillEditActivity;
import com.brarato.modules.billcenter.ui.pop.MoreMenu;
import com.printer.SearchBtActivity;
import com.printer.utils.PrintUtil;
import faraday.activity.FlutterContainerActivity;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: a bill's details, opened with its paymentId, and the actions of its "更多" and toolbar menus. */
@RunWith(RobolectricTestRunner.class)
public class BillDetailTest extends BillTestBase {
    private static MoreMenu menu(BillDetailActivity screen) {
        // Each action gets a fresh menu, with all three flags true, shown over the screen.
        MoreMenu menu = new MoreMenu(screen, true, true, true);
        menu.show(screen);
        return menu;
    }

    @Test
    public void detailShowsTheBillAndEachMenuActionDoesWhatItNames() throws Exception {
        signedIn("{}", "SUPER");
        answer("PUT", "payments/7/waste", "{}");
        answer("PUT", "payments/7/deadline", "{}");
        BillDetailActivity screen = openBill();
        String shown = texts(screen.findViewById(R.id.billRecycler));
        // The pieces are checked one at a time so that a failure names the one that is missing.
        for (String part : new String[]{"租金·张三", "+1,000.00", "房租", "2024-05-01 至 2024-05-31", "阳光花园1-101", "待审批"}) {
            assertTrue(part + " in " + shown, shown.contains(part));
        }
        assertEquals("收款", text(screen, R.id.payBtn));

        click(menu(screen).getContentView(), "账单作废");
        confirm();
        waitFor(() -> backend.last("PUT", "/api/v1/payments/7/waste") != null);
        waitForToast("作废成功");

        click(menu(screen).getContentView(), "修改应支付日");
        confirm();
        waitFor(() -> backend.last("PUT", "/api/v1/payments/7/deadline") != null);
        // The deadline PUT carries a single deadLine field holding the date the confirm step
        // submitted.
        assertEquals("{\"deadLine\":\"2024-05-01\"}", backend.last("PUT", "/api/v1/payments/7/deadline").body);

        click(menu(screen).getContentView(), "编辑账单");
        Intent edit = next(screen);
        assertEquals(BillEditActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the bill's contractId 3 and paymentType 1.
        assertEquals(3, edit.getIntExtra("contractId", 0));
        assertEquals(1, edit.getIntExtra("paymentType", 0));

        click(menu(screen).getContentView(), "拆分账单");
        assertEquals(FlutterContainerActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void printSendsTheBillsReceiptToThePickedPrinter() throws Exception {
        signedIn("{}", "SUPER");
        BillDetailActivity screen = openBill();
        PrintUtil.printed.clear();
        // The default adapter is given one bonded device for the printer picker to offer.
        shadowOf(BluetoothAdapter.getDefaultAdapter())
                .setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.print));
        Intent picker = next(screen);
        SearchBtActivity search = Robolectric.buildActivity(SearchBtActivity.class, picker).create().get();
        // Robolectric does not deliver results between activities, so the picker's result code and
        // Intent are handed to the detail screen by hand.
        shadowOf(screen).receiveResult(picker, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> PrintUtil.printed.contains("合计：1500"));
        // The receipt names the customer and lists a numbered rent line of 1500, and the wait
        // above saw a total of 1500.
        assertTrue(PrintUtil.printed.toString(), PrintUtil.printed.contains("客户：张三") && PrintUtil.printed.contains("1 房租  1500"));
    }
}

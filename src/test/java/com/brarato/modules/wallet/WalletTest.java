/*
 * Robolectric checks of the old wallet screens. oldWallet() answers the company, direct-trade,
 * proceeds and income requests, builds OldWalletActivity and waits until frameLayout has a child.
 * The settlePlan, isUsedZT and hasPayCode values in those replies decide which tabs and actions
 * appear. find() walks a view tree for a TextView with an exact caption, so tabs and labels can be
 * clicked by their text. row() scrolls the list and drains the looper before taking a holder.
 * Other tests cover trade records with the filter popup, the direct-trade confirmation, the pay
 * password form with MD5 hashing and withdrawal limits, each checking the request sent and the
 * latest toast.
 */
package com.brarato.modules.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.aigestudio.wheelpicker.WheelPicker;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.base.utils.MD5;
import com.brarato.modules.wallet.service.enity.response.DirectTradeItem;
import com.brarato.modules.wallet.ui.activity.DirectTradeDetailActivity;
import com.brarato.modules.wallet.ui.activity.ModifyPayPwdActivity;
import com.brarato.modules.wallet.ui.activity.OldWalletActivity;
import com.brarato.modules.wallet.ui.activity.TradeRecorderActivity;
import com.brarato.modules.wallet.ui.activity.WalletInformationActivity;
import com.brarato.modules.wallet.ui.activity.WithdrawCashActivity;
import faraday.activity.FlutterContainerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old wallet: direct trades and their confirmation, balances, trade records, pay password, withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends AppTest {
    /**
     * Two trades: type 1 is income of 1500.0, shown as "+1500.0", and type 2 is a withdrawal of
     * 500.0, shown as "-500.0". Only the income row opens a detail.
     */
    private static final String TRADES = "{\"data\":[{\"id\":1,\"tradeType\":1,\"tradeTypeStr\":\"租金收入\",\"amount\":1500.0,"
            + "\"firstName\":\"张三\",\"statusStr\":\"已到账\"},{\"id\":2,\"tradeType\":2,\"tradeTypeStr\":\"提现\",\"amount\":500.0}],"
            + "\"count\":2}";

    /** The view showing [text] under [root], or null. */
    static View find(View root, String text) {
        // The whole text must match exactly. The search is depth-first in child order, and the
        // first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View row(View root, int position) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Scrolling first lets positions beyond the first screen be laid out; row 10 of the trade
        // detail needs this.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(View root) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter();
        // A list with no adapter yet counts as 0 rows, so waitFor can poll before the list is
        // wired.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private OldWalletActivity oldWallet(int settlePlan, boolean directTrades, boolean hasPayCode) throws Exception {
        // Concatenation turns the Java booleans into JSON true and false.
        answer("GET", "users/company", "{\"settlePlan\":" + settlePlan + ",\"isUsedZT\":" + directTrades + ",\"isUsedMXB\":true}");
        answer("GET", "direct-trades", "{\"data\":[{\"id\":7,\"tradeItemType\":1,\"firstName\":\"张三\",\"addressFull\":\"文一路1号\","
                + "\"receiveAmount\":1500.0,\"confirmState\":1,\"confirmStateStr\":\"未核销\"}],\"count\":1}");
        answer("GET", "wallet/proceeds", "{\"balance\":2000.5,\"withdrawable\":1800.0,\"hasPayCode\":" + hasPayCode + "}");
        // The two income entries sum to 300.0, which the wallet tab shows as "近2日收入 300.0元".
        answer("GET", "wallet/proceeds/income", "[100.0,200.0]");
        OldWalletActivity wallet = Robolectric.buildActivity(OldWalletActivity.class).setup().get();
        // The tab content arrives asynchronously; a child in frameLayout marks it as attached.
        waitFor(() -> ((ViewGroup) wallet.findViewById(R.id.frameLayout)).getChildCount() > 0);
        return wallet;
    }

    @Test
    public void oldWalletShowsTheDirectTradesThenTheWalletTab() throws Exception {
        OldWalletActivity wallet = oldWallet(14, true, true);
        View content = wallet.findViewById(R.id.frameLayout);
        waitFor(() -> rows(content) == 1);
        // The description is firstName, a space, then addressFull, and the amount is receiveAmount
        // followed by "元".
        assertEquals("张三 文一路1号", ((TextView) row(content, 0).findViewById(R.id.tv_trade_desc)).getText().toString());
        assertEquals("1500.0元", ((TextView) row(content, 0).findViewById(R.id.tv_trade_amount)).getText().toString());
        row(content, 0).performClick();
        Intent detail = next(wallet);
        // The detail screen receives the whole DirectTradeItem as a Serializable extra, here with
        // id 7.
        assertEquals(7, ((DirectTradeItem) detail.getSerializableExtra("directTradeItem")).getId());

        // The "旧版钱包" caption in the title bar switches to the wallet tab, whose balance 2000.5
        // then appears.
        find(wallet.findViewById(R.id.titleBar), "旧版钱包").performClick();
        waitFor(() -> find(content, "2000.5") != null);
        assertTrue(find(content, "可提现 1800.0元").isShown());
        assertTrue(find(content, "近2日收入 300.0元").isShown());
        click(wallet, R.id.tv_withdraw);
        assertEquals(WithdrawCashActivity.class.getName(), next(wallet).getComponent().getClassName());
        click(wallet, R.id.tv_trade_record);
        assertEquals(TradeRecorderActivity.class.getName(), next(wallet).getComponent().getClassName());
    }

    @Test
    public void tabsFollowTheSettlePlanAndOnlyPlans14And18OfferTheNewWallet() throws Exception {
        // Plan 0 without direct trades shows both tabs and no switch to the new wallet.
        OldWalletActivity usual = oldWallet(0, false, false);
        View bar = usual.findViewById(R.id.titleBar);
        assertTrue(find(bar, "直连对账") != null && find(bar, "我的钱包") != null);
        assertNull(find(bar, "切至新版"));

        // Plan 18 without direct trades drops the direct-trade tab but offers "切至新版".
        OldWalletActivity upgrade = oldWallet(18, false, false);
        bar = upgrade.findViewById(R.id.titleBar);
        assertNull(find(bar, "直连对账"));
        // Without a pay password, withdrawing asks to set one first.
        waitFor(() -> find(upgrade.findViewById(R.id.frameLayout), "设置支付密码") != null);
        click(upgrade, R.id.tv_withdraw);
        Intent setPwd = next(upgrade);
        assertEquals(ModifyPayPwdActivity.class.getName(), setPwd.getComponent().getClassName());
        // The default passed is true, so reading false proves the screen was opened to set a
        // password, not to modify one.
        assertFalse(setPwd.getBooleanExtra("EXTRA_IS_MODIFY", true));
        find(bar, "切至新版").performClick();
        assertEquals(FlutterContainerActivity.class.getName(), next(upgrade).getComponent().getClassName());
        // Switching to the new wallet starts FlutterContainerActivity and finishes the old one.
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void tradeRecordsLoadOpenAnIncomeAndFilterByTypeAndEmployee() throws Exception {
        // Department levels: a root "总部" with one employee "李四" under it, which the employee
        // picker lists.
        answer("GET", "departments/level", "[[{\"id\":\"D1\",\"name\":\"总部\"}],[{\"id\":\"U8\",\"name\":\"李四\",\"parentId\":\"D1\"}]]");
        answer("GET", "wallet/trades", TRADES);
        TradeRecorderActivity records = Robolectric.buildActivity(TradeRecorderActivity.class).setup().get();
        View root = records.getWindow().getDecorView();
        // The filter picker needs the department data, so the department request must have been
        // sent as well as both trade rows bound.
        waitFor(() -> rows(root) == 2 && backend.last("GET", "/api/v1/departments/level") != null);
        assertEquals("+1500.0", ((TextView) row(root, 0).findViewById(R.id.tv_trade_amount)).getText().toString());
        assertEquals("-500.0", ((TextView) row(root, 1).findViewById(R.id.tv_trade_amount)).getText().toString());
        row(root, 1).performClick();
        // Tapping the withdrawal row starts nothing.
        assertNull(next(records));
        row(root, 0).performClick();
        WalletInformationActivity income = Robolectric.buildActivity(WalletInformationActivity.class, next(records)).setup().get();
        assertEquals("租金收入", ((TextView) row(income.getWindow().getDecorView(), 0).findViewById(R.id.elementValue)).getText().toString());

        shadowOf(records).clickMenuItem(R.id.itemSingle);
        // The filter opens as a PopupWindow, which the application shadow records as the latest
        // one.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.rb_income).performClick();
        pop.getContentView().findViewById(R.id.tv_employee).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPicker) picker.findViewById(R.id.picker)).setSelectedItemPosition(1);
        picker.findViewById(R.id.btnConfirm).performClick();
        pop.getContentView().findViewById(R.id.tv_confirm).performClick();
        // Only the latest trades request is checked, and polling continues until it carries both
        // the type filter and the employee filter.
        waitFor(() -> {
            String query = backend.last("GET", "/api/v1/wallet/trades").query;
            return query.contains("tradeType=1") && query.contains("employeeId=8");
        });
        assertFalse(pop.isShowing());
    }

    @Test
    public void directTradeDetailConfirmsTheReceipt() throws Exception {
        answer("PUT", "direct-trades/7/confirm", "{}");
        DirectTradeItem item = new DirectTradeItem();
        item.setId(7);
        // Item type 2 renders as "仪表充值" in row 0, and 98.5 renders as "98.5元" in row 5.
        item.setTradeItemType(2);
        item.setReceiveAmount(98.5);
        item.setConfirmState(1);
        item.setConfirmStateStr("未核销");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectTradeDetailActivity.class).putExtra("directTradeItem", item);
        DirectTradeDetailActivity detail = Robolectric.buildActivity(DirectTradeDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("仪表充值", ((TextView) row(root, 0).findViewById(R.id.elementValue)).getText().toString());
        assertEquals("98.5元", ((TextView) row(root, 5).findViewById(R.id.elementValue)).getText().toString());
        // Row 10 asks for confirmation; the positive button sends the PUT for id 7, and the screen
        // then finishes.
        row(root, 10).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(detail::isFinishing);
        assertTrue(backend.last("PUT", "/api/v1/direct-trades/7/confirm") != null);
    }

    @Test
    public void settingThePayPasswordChecksTheFieldsThenSendsItsMd5() throws Exception {
        answer("GET", "wallet/pay-code/sms", "{}");
        answer("PUT", "wallet/pay-code", "{}");
        // A plain activity acts as the caller, so the intent from actionStart can be taken from
        // its shadow.
        Activity wallet = Robolectric.buildActivity(Activity.class).setup().get();
        ModifyPayPwdActivity.Companion.actionStart(wallet, false);
        ModifyPayPwdActivity screen = Robolectric.buildActivity(ModifyPayPwdActivity.class, next(wallet)).setup().get();
        assertEquals("设置密码", screen.getSupportActionBar().getTitle().toString());
        // Each step gives the new password, the repeat, the code and the expected toast. The steps
        // follow the order of the checks, each later step passing the earlier ones: empty, not six
        // digits, repeat empty, mismatch, code empty, code too short.
        String[][] steps = {{"", "", "", "请输入新密码"}, {"123", "", "", "请输入6位数字的密码"},
                {"123456", "", "", "请再次输入新密码"}, {"123456", "654321", "", "再次输入密码错误"},
                {"123456", "123456", "", "请输入验证码"}, {"123456", "123456", "12", "请输入有效的验证码"}};
        for (String[] step : steps) {
            type(screen, R.id.edit_input_psw, step[0]);
            type(screen, R.id.edit_input_psw_again, step[1]);
            type(screen, R.id.edit_input_verification_code, step[2]);
            click(screen, R.id.tx_sure);
            assertEquals(step[3], latestToast());
        }
        // No invalid attempt reached the backend; the fields keep the last step's values "123456",
        // "123456" and "12".
        assertTrue(backend.requests().isEmpty());

        click(screen, R.id.btn_verification_code);
        // The code button is disabled as soon as it is pressed.
        assertFalse(screen.findViewById(R.id.btn_verification_code).isEnabled());
        waitFor(() -> backend.last("GET", "/api/v1/wallet/pay-code/sms") != null);
        // Only the code changes; the passwords typed in the last step stay in place.
        type(screen, R.id.edit_input_verification_code, "246810");
        click(screen, R.id.tx_sure);
        waitFor(screen::isFinishing);
        String body = backend.last("PUT", "/api/v1/wallet/pay-code").body;
        // The new password is sent as its MD5 hash, while the SMS code is sent as typed.
        assertTrue(body, body.contains("\"newPayCode\":\"" + MD5.getMD5("123456") + "\"") && body.contains("\"code\":\"246810\""));
        assertEquals("修改成功", latestToast());
        // Once the password is set, the screen goes on to the withdrawal screen.
        assertEquals(WithdrawCashActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void withdrawalStaysWithinTheBalanceAndNeedsThePayPassword() throws Exception {
        answer("GET", "wallet/proceeds", "{\"withdrawable\":1800.0}");
        answer("POST", "wallet/withdraw", "{}");
        WithdrawCashActivity screen = Robolectric.buildActivity(WithdrawCashActivity.class).setup().get();
        waitFor(() -> "可提现金额 1800.0元".equals(((TextView) screen.findViewById(R.id.tv_withdrawable)).getText().toString()));
        // The checks run in order: amount empty, amount above 1800.0 (2000 is refused), then pay
        // password missing. 1800, equal to the limit, passes.
        click(screen, R.id.tv_submit);
        assertEquals("请输入提现金额", latestToast());
        type(screen, R.id.et_amount, "2000");
        click(screen, R.id.tv_submit);
        assertEquals("超出可提现金额", latestToast());
        type(screen, R.id.et_amount, "1800");
        click(screen, R.id.tv_submit);
        assertEquals("请输入6位支付密码", latestToast());
        type(screen, R.id.et_pay_code, "123456");
        click(screen, R.id.tv_submit);
        waitFor(screen::isFinishing);
        String body = backend.last("POST", "/api/v1/wallet/withdraw").body;
        // The amount goes out as the number 1800.0, and the pay password as the MD5 of "123456".
        assertTrue(body, body.contains("\"amount\":1800.0") && body.contains(MD5.getMD5("123456")));
        assertEquals("提现申请已提交", latestToast());
    }
}

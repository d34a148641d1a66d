/*
 * Checks rules of tenant contract creation that lie outside a single form. These cover error codes
 * from the contract POST, when meter readings are sent, the e-seal and real-name checks before
 * online signing, and ID-number parsing. They also cover the platform-channel save flow and the
 * employee picker's search. Most tests host the model or popup in a bare RemarkActivity from
 * host(), and read dialogs through shownDialog. paperContract builds the smallest parameter the
 * tests post: house 5 and a tenant first name.
 */
package com.brarato.modules.contract;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.PickerElement;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.modules.RemarkActivity;
import com.brarato.modules.contract_tenant.activity.TenantContractActivity;
import com.brarato.modules.contract_tenant.bean.ContractParam;
import com.brarato.modules.contract_tenant.bean.Meter;
import com.brarato.modules.contract_tenant.model.AuthManager;
import com.brarato.modules.contract_tenant.model.CertificateManager;
import com.brarato.modules.contract_tenant.model.ConstellationKt;
import com.brarato.modules.contract_tenant.model.ContractAction;
import com.brarato.modules.contract_tenant.model.ESealChecker;
import com.brarato.modules.contract_tenant.model.TenantContractModel;
import com.brarato.modules.contract_tenant.view.EmployeePop;
import com.brarato.flutter.g_faraday.FaradayActivity;
import faraday.activity.FlutterContainerActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TenantContractRulesTest extends ContractTest {

    /**
     * A bare activity that only serves as the Context and window for the models, dialogs and popup
     * under test.
     */
    private RemarkActivity host() {
        return Robolectric.buildActivity(RemarkActivity.class).setup().get();
    }

    private static Dialog shownDialog(int viewId) {
        // The dialog must be showing and must hold the wanted view, since an earlier dialog may
        // still be the latest one and lack it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private ContractParam paperContract() {
        ContractParam param = new ContractParam();
        param.getContract().setHouseId(5);
        param.getFlatmate().setFirstName("王五");
        return param;
    }

    @Test
    public void serviceLimitCodesShowThePurchasePrompt() throws Exception {
        RemarkActivity host = host();
        // The stub wraps a 400 status around an error body; code YE-4116 must offer a purchase,
        // with both buttons visible.
        answer("POST", "contracts/tenant", "{\"$status\":400,\"$body\":{\"errorCode\":\"YE-4116\",\"message\":\"合同份数已用完\"}}");
        new TenantContractModel(host, paperContract()).postContract();
        Dialog buy = shownDialog(R.id.positiveBtn);
        assertEquals("合同份数已用完", text(buy, R.id.msgTxt));
        assertEquals("去购买", text(buy, R.id.positiveBtn));
        assertEquals(View.VISIBLE, buy.findViewById(R.id.negativeBtn).getVisibility());
        buy.findViewById(R.id.positiveBtn).performClick();
        // Confirming the purchase opens a Flutter container activity.
        assertEquals(FlutterContainerActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Code YE-4117 gives only an acknowledge button, with the negative button hidden.
        answer("POST", "contracts/tenant", "{\"$status\":400,\"$body\":{\"errorCode\":\"YE-4117\",\"message\":\"服务已到期\"}}");
        new TenantContractModel(host, paperContract()).postContract();
        Dialog known = shownDialog(R.id.positiveBtn);
        assertEquals("我知道了", text(known, R.id.positiveBtn));
        assertEquals(View.GONE, known.findViewById(R.id.negativeBtn).getVisibility());
        known.findViewById(R.id.positiveBtn).performClick();

        // Any other code falls back to a toast of the server message, and no new dialog appears:
        // either none is showing or the latest is still the previous one.
        answer("POST", "contracts/tenant", "{\"$status\":400,\"$body\":{\"errorCode\":\"E1\",\"message\":\"房源已出租\"}}");
        new TenantContractModel(host, paperContract()).postContract();
        waitFor(() -> "房源已出租".equals(latestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing() || ShadowDialog.getLatestDialog() == known);
    }

    @Test
    public void livingCostsAreSentOnlyWhenDeliveredWithEveryMeterRead() throws Exception {
        RemarkActivity host = host();
        answer("POST", "contracts/tenant", "{\"contractResModel\":{\"contractId\":31,\"fmPaperCheckFlag\":1}}");
        ContractParam param = paperContract();
        Meter water = new Meter();
        water.setFeeMeter(12f);
        Meter gas = new Meter();
        gas.setPrePay(1);
        // Water has a reading of 12 and gas is prepaid with none; the first post still carries the
        // water reading, so a prepaid meter needs no reading.
        param.getContract().setLivingCost(new ArrayList<>(Arrays.asList(water, gas)));
        param.getContract().setDeliverNow(true);
        new TenantContractModel(host, param).postContract();
        waitFor(() -> backend.last("POST", "/api/v1/contracts/tenant") != null);
        String read = backend.last("POST", "/api/v1/contracts/tenant").body;
        assertTrue(read, read.contains("\"feeMeter\":12.0"));

        // A third meter with neither a reading nor prepay breaks the every-meter-read rule, so the
        // whole list is sent empty.
        param.getContract().getLivingCost().add(new Meter());
        // The request count is taken before posting, so the wait ends on the new request rather
        // than on the earlier one.
        int before = backend.requests().size();
        new TenantContractModel(host, param).postContract();
        waitFor(() -> backend.requests().size() > before);
        String unread = backend.last("POST", "/api/v1/contracts/tenant").body;
        assertTrue(unread, unread.contains("\"livingCost\":[]"));
    }

    @Test
    public void onlineContractsNeedTheCompanySealAndTheTenantsRealName() throws Exception {
        RemarkActivity host = host();
        List<String> passed = new ArrayList<>();
        // With the second argument false the callback runs even though users/company is not
        // stubbed yet.
        new ESealChecker().check(host, false, false, () -> { passed.add("paper"); return null; });
        answer("GET", "users/company", "{\"authStatus\":2,\"bestSignSurplusCount\":0}");
        // A company with no e-seals left gets a blocking message, and this callback never runs, as
        // the list check below shows.
        new ESealChecker().check(host, true, false, () -> { passed.add("no seal left"); return null; });
        Dialog none = shownDialog(R.id.positiveBtn);
        assertEquals("电子签章份数不足，请联系管理员充值后再签约。", text(none, R.id.msgTxt));
        none.findViewById(R.id.positiveBtn).performClick();
        answer("GET", "users/company", "{\"authStatus\":1,\"bestSignSurplusCount\":9}");
        // With authStatus 1 and seals left, a dialog appears first, and only its positive button
        // lets the callback run.
        new ESealChecker().check(host, true, false, () -> { passed.add("unsealed"); return null; });
        shownDialog(R.id.positiveBtn).findViewById(R.id.positiveBtn).performClick();
        // Only the first and third checks reached their callbacks.
        assertEquals(Arrays.asList("paper", "unsealed"), passed);

        // The real-name lookup answers code 2; the resulting dialog still offers to continue
        // signing and passes that code on.
        answer("GET", "contracts/flatmate/auth", "{\"code\":2}");
        new AuthManager(host).checkAuth("王五", "330106199003071236", code -> { passed.add("auth " + code); return null; });
        Dialog failed = shownDialog(R.id.positiveBtn);
        assertEquals("实名认证提示", text(failed, R.id.titleTxt));
        assertEquals("继续签约", text(failed, R.id.positiveBtn));
        failed.findViewById(R.id.positiveBtn).performClick();
        assertEquals("auth 2", passed.get(passed.size() - 1));
        // The ID number reaches the backend as the idNum query parameter.
        assertTrue(backend.last("GET", "/api/v1/contracts/flatmate/auth").query.contains("idNum=330106199003071236"));
    }

    @Test
    public void idCardNumberGivesGenderBirthdayAndStarSign() {
        List<String> parsed = new ArrayList<>();
        // The inputs are an 18-digit number, a second 18-digit number, a 15-digit number, the
        // first number with its check digit changed, and an empty string.
        for (String num : new String[]{"330106199003071236", "110105198512220023", "330106900307123", "330106199003071235", ""}) {
            CertificateManager.INSTANCE.parse(num, (gender, birthday, zodiac) -> {
                parsed.add(gender + " " + birthday + " " + zodiac);
                return null;
            });
        }
        // The wrong check digit and the empty number give nothing.
        assertEquals(Arrays.asList("1 1990-03-07 12", "0 1985-12-22 10", "1 1990-03-07 12"), parsed);
        // The Capricorn–Aquarius boundary falls between the 19th and 20th of January, and the 21st
        // of December still counts as Sagittarius.
        assertEquals("摩羯座", ConstellationKt.constellation(day(2024, 1, 19)));
        assertEquals("水瓶座", ConstellationKt.constellation(day(2024, 1, 20)));
        assertEquals("射手座", ConstellationKt.constellation(day(2024, 12, 21)));
    }

    @Test
    public void platformChannelSavesAtOnceAndOffersToSkipTheBindingInvitation() throws Exception {
        answer("GET", "contracts/flatmate", "{}");
        // The single channel has channelType 15 and a tag, which the address row shows as its
        // promotion text.
        answer("GET", "houses/5/channels", "[{\"channelType\":15,\"channelName\":\"闲鱼\",\"title\":\"闲鱼\",\"enabled\":1,\"published\":1,\"tag\":\"免押金\"}]");
        answer("POST", "contracts/tenant", "{\"contractResModel\":{\"contractId\":32}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenantContractActivity.class)
                .putExtra("action", ContractAction.CREATE).putExtra("houseId", 5).putExtra("mobilePhone", "13800138000");
        TenantContractActivity screen = Robolectric.buildActivity(TenantContractActivity.class, intent).setup().get();
        Form form = form(screen.findViewById(R.id.recycleView));
        assertEquals("新建合同", screen.getSupportActionBar().getTitle().toString());
        // This channel gives a single-step title without a step count and a Submit button instead
        // of Next.
        assertEquals("提交", ((TextView) screen.findViewById(R.id.nextBtn)).getText().toString());
        assertEquals("免押金", ((TextView) row(form, "address").findViewById(R.id.promotionTxt)).getText().toString());

        element(form, "firstName").setValue("王五");
        element(form, "rent").setValue(new DoubleDate(day(2024, 3, 1), day(2025, 2, 28)));
        element(form, "rentPrice").setValue(2500f);
        PickerElement<Object> cycle = (PickerElement<Object>) form.getElementByTag("payCycle");
        // Picking the first payment-cycle option is enough to pass validation.
        cycle.setValue(cycle.getOptions().get(0));
        screen.findViewById(R.id.nextBtn).performClick();
        // Submitting first shows an information-completion dialog; its negative button skips it
        // and goes on to save.
        Dialog binding = shownDialog(R.id.negativeBtn);
        assertEquals("信息完善", text(binding, R.id.titleTxt));
        binding.findViewById(R.id.negativeBtn).performClick();
        waitFor(() -> backend.last("POST", "/api/v1/contracts/tenant") != null);
        String body = backend.last("POST", "/api/v1/contracts/tenant").body;
        // The body carries contractType 3, the channel's type 15 and sendMsg 0.
        assertTrue(body, body.contains("\"contractType\":3") && body.contains("\"channelType\":15") && body.contains("\"sendMsg\":0"));
        // Not waiting for approval, it goes on to the signing code page.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        List<String> routes = new ArrayList<>();
        // Every started intent is drained, since the signing page may not be the first one
        // started.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            routes.add(started.getStringExtra(FaradayActivity.EXTRA_ROUTE));
        }
        assertTrue(routes.toString(), routes.contains("contract_sign_code_page"));
    }

    @Test
    public void employeeSearchMatchesNamesIgnoringCaseAndHandsBackThePick() {
        // Employees are seeded as a JSON list under the sp_employees file and key before the popup
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_employees", android.content.Context.MODE_PRIVATE).edit()
                .putString("sp_employees", "[{\"employeeId\":3,\"userName\":\"Anna\"},{\"employeeId\":8,\"userName\":\"李四\"}]").commit();
        RemarkActivity host = host();
        List<Integer> picked = new ArrayList<>();
        EmployeePop pop = new EmployeePop(host);
        pop.show(host.findViewById(R.id.countTxt), employee -> { picked.add(employee.getEmployeeId()); return null; });
        RecyclerView list = pop.getContentView().findViewById(R.id.recyclerView);
        ((EditText) pop.getContentView().findViewById(R.id.editText)).setText("an");
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) pop.getContentView().findViewById(R.id.editText)).setText("");
        // An empty query clears the list rather than showing everyone.
        assertEquals(0, list.getAdapter().getItemCount());
        ((EditText) pop.getContentView().findViewById(R.id.editText)).setText("李");
        // The recycler has no size under test, so it is measured and laid out by hand to give row
        // 0 a view holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click hands back employee id 8, the only row matching the query.
        assertEquals(java.util.Collections.singletonList(8), picked);
    }
}

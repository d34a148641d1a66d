/*
 * Tests renewing contract 7. The helper stubs the old contract, its tenant and the renewal POST,
 * then opens the renewal screen and waits for its form. The first test checks three things: the
 * new term starts the day after the old one ends, an end date is required, and the posted body
 * keeps the old contract's terms. The second test checks that when the renewal reply carries
 * fmCheck 0, the signing-code page of the new contract is opened.
 */
package com.brarato.modules.contract;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.flutter.g_faraday.FaradayActivity;
import com.brarato.modules.contract.ui.activity.RenewalContractActivity;
import java.util.Map;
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
public class RenewalTest extends ContractTest {
    /**
     * The old term ends on the leap day of February, so the renewal is expected to start on the
     * first of March after it.
     */
    static final String CONTRACT = "{\"id\":7,\"billType\":1,\"bizType\":1,\"houseId\":5,\"roomId\":0,\"flId\":2,\"flatmateId\":4,"
            + "\"rentStart\":\"2023-03-01\",\"rentEnd\":\"2024-02-29\",\"rentPrice\":2500,\"paymentCycle\":3,\"depositType\":1}";
    static final String PERSON = "{\"firstName\":\"王五\",\"mobilePhone\":\"13800138000\",\"idNumType\":1}";

    /** Opens the renewal of contract 7, which the backend renews with [renewed]. */
    private RenewalContractActivity renewalOfContract7(String renewed) throws Exception {
        answer("GET", "contracts/7", CONTRACT);
        answer("GET", "contracts/7/person", PERSON);
        answer("POST", "contracts/7/renewal", renewed);
        RenewalContractActivity screen = Robolectric.buildActivity(RenewalContractActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RenewalContractActivity.class).putExtra("contractId", 7)).setup().get();
        // The recycler view may not exist right after setup, so the helper polls for it before any
        // form is read.
        waitFor(() -> screen.findViewById(R.id.recyclerView) != null);
        return screen;
    }

    @Test
    public void renewalStartsAfterTheOldTermAndIsSaved() throws Exception {
        RenewalContractActivity screen = renewalOfContract7("{\"id\":40,\"fmCheck\":1}");
        Form form = form(screen.findViewById(R.id.recyclerView));

        DoubleDate term = (DoubleDate) form.getElementByTag("RENT").getValue();
        assertEquals(day(2024, 3, 1), term.getStartDate());
        // Element 1 holds the tenant name taken from the stubbed person record.
        assertEquals("王五", form.getElement(1).getValue());
        // Only the start date is prefilled, so the first Next is rejected for the missing end
        // date.
        screen.findViewById(R.id.nextButton).performClick();
        assertEquals("请选择合同结束时间", latestToast());

        element(form, "RENT").setValue(new DoubleDate(day(2024, 3, 1), day(2025, 2, 28)));
        screen.findViewById(R.id.nextButton).performClick();
        // The POST body is read only once the result dialog with its message view is up, so the
        // request has surely been recorded.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.msgTxt) != null);
        String body = backend.last("POST", "/api/v1/contracts/7/renewal").body;
        // Besides the new term, the body must keep the old contract's id, tenant, payment cycle
        // and bill type, and carry sendMsg 1 and yearType 1.
        assertTrue(body, body.contains("\"rentStart\":\"2024-03-01\"") && body.contains("\"rentEnd\":\"2025-02-28\"")
                && body.contains("\"contractId\":7") && body.contains("\"flatmateId\":4") && body.contains("\"paymentCycle\":3")
                && body.contains("\"sendMsg\":1") && body.contains("\"billType\":1") && body.contains("\"yearType\":1"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("合同续租成功", ((TextView) tip.findViewById(R.id.titleTxt)).getText().toString());
    }

    @Test
    public void renewalWithoutApprovalOpensTheSigningCodeOfTheNewContract() throws Exception {
        // fmCheck 0 in the renewal reply is the case where the new contract is not held for
        // approval.
        RenewalContractActivity screen = renewalOfContract7("{\"id\":40,\"fmCheck\":0}");
        element(form(screen.findViewById(R.id.recyclerView)), "RENT").setValue(new DoubleDate(day(2024, 3, 1), day(2025, 2, 28)));
        screen.findViewById(R.id.nextButton).performClick();

        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent sign = null;
        // Every started intent is drained, since other activities may be started before the
        // signing page; the one whose route is the sign-code page is kept.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if ("contract_sign_code_page".equals(started.getStringExtra(FaradayActivity.EXTRA_ROUTE))) sign = started;
        }
        // The route arguments must point at the new contract id 40 from the renewal reply, not at
        // the old id 7.
        assertEquals(40, ((Map<?, ?>) sign.getSerializableExtra(FaradayActivity.EXTRA_ARGS)).get("contractId"));
    }
}

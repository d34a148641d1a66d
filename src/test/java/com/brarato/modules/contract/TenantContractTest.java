/*
 * Creates a tenant contract through the paper channel, which splits creation into two steps. The
 * first screen gets the house and address as intent extras and reports the tenant name first when
 * empty. On a complete form it starts the bill view for a result. That intent is opened as its own
 * activity, which lists the stubbed bill preview and, on save, posts the contract and shows a
 * success tip.
 */
package com.brarato.modules.contract;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.form.model.PickerElement;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.modules.contract_tenant.activity.TenantContractActivity;
import com.brarato.modules.contract_tenant.activity.ViewBillActivity;
import com.brarato.modules.contract_tenant.model.ContractAction;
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
public class TenantContractTest extends ContractTest {

    @Test
    public void newTenantContractIsCheckedThenItsBillsShownAndSaved() throws Exception {
        answer("GET", "contracts/flatmate", "{}");
        // channelType 0 is the paper channel, which makes creation two steps: the title counts 1/2
        // and the button reads Next.
        answer("GET", "houses/5/channels", "[{\"channelType\":0,\"channelName\":\"已签纸质合同\",\"title\":\"纸质合同\",\"enabled\":1,\"published\":1}]");
        answer("POST", "contracts/tenant/bills-preview", "[{\"payType\":3,\"payNum\":0,\"deadLine\":\"2024-03-01\",\"leftPayment\":7500},"
                + "{\"payType\":1,\"payNum\":1,\"deadLine\":\"2024-03-01\",\"rentStart\":\"2024-03-01\",\"rentEnd\":\"2024-05-31\",\"leftPayment\":7500}]");
        answer("POST", "contracts/tenant", "{\"contractResModel\":{\"contractId\":31,\"fmPaperCheckFlag\":1}}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TenantContractActivity.class)
                .putExtra("action", ContractAction.CREATE).putExtra("bizType", 1).putExtra("houseId", 5)
                .putExtra("roomId", 0).putExtra("addressFull", "文三路1号 101").putExtra("mobilePhone", "13800138000");
        TenantContractActivity screen = Robolectric.buildActivity(TenantContractActivity.class, intent).setup().get();
        Form form = form(screen.findViewById(R.id.recycleView));

        // The address and the paper channel are shown; a paper contract has its bills as a second step.
        assertEquals("文三路1号 101", ((TextView) row(form, "address").findViewById(R.id.addressTxt)).getText().toString());
        assertEquals("新建合同(1/2)", screen.getSupportActionBar().getTitle().toString());
        assertEquals("下一步", ((TextView) screen.findViewById(R.id.nextBtn)).getText().toString());

        screen.findViewById(R.id.nextBtn).performClick();
        // With nothing filled in, the tenant name is the first field reported.
        assertEquals("请输入租客姓名", latestToast());

        element(form, "firstName").setValue("王五");
        element(form, "rent").setValue(new DoubleDate(day(2024, 3, 1), day(2025, 2, 28)));
        element(form, "rentPrice").setValue(2500f);
        PickerElement<Object> cycle = (PickerElement<Object>) form.getElementByTag("payCycle");
        cycle.setValue(cycle.getOptions().get(0));
        screen.findViewById(R.id.nextBtn).performClick();

        // The started activity does not run on its own under Robolectric, so its recorded intent
        // is built into ViewBillActivity by hand.
        Intent bills = shadowOf(screen).getNextStartedActivityForResult().intent;
        ViewBillActivity second = Robolectric.buildActivity(ViewBillActivity.class, bills).setup().get();
        RecyclerView list = second.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // The two bills in the preview answer come out as four adapter items.
        assertEquals(4, list.getAdapter().getItemCount());

        second.findViewById(R.id.saveBtn).performClick();
        // The tip dialog appears only after the contract POST is answered, so the body is read
        // once it is there.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tip_txt) != null);
        String body = backend.last("POST", "/api/v1/contracts/tenant").body;
        // A rent of 2500 with payCycle 3 gives the 7500 per payment seen in the preview.
        // contractType 2 goes with this paper channel, and with no meters livingCost is an empty
        // list.
        assertTrue(body, body.contains("\"firstName\":\"王五\"") && body.contains("\"mobilePhone\":\"13800138000\"")
                && body.contains("\"rentStart\":\"2024-03-01\"") && body.contains("\"rentEnd\":\"2025-02-28\"")
                && body.contains("\"rentPrice\":2500.0") && body.contains("\"payCycle\":3")
                && body.contains("\"contractType\":2") && body.contains("\"livingCost\":[]"));
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("提交成功！", ((TextView) tip.findViewById(R.id.tip_txt)).getText().toString());
    }
}

/*
 * Drives four tenant-contract sub-screens under Robolectric and checks what each shows and what it
 * hands back to its caller. The four are the contained-fee picker, the signing info form, the
 * flatmate details form and the contract preview dialog. Each test builds its screen through open,
 * which points the given intent at that screen's class so its extras reach the activity. It then
 * acts on views and reads the result intent through the activity's shadow. Only the preview test
 * talks to the backend: it gives replies with answer and reads the sent requests back from
 * backend.last.
 */
package com.brarato.modules.contract;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.modules.RemarkActivity;
import com.brarato.modules.contract_tenant.activity.ContainFeeActivity;
import com.brarato.modules.contract_tenant.activity.ContractPreview;
import com.brarato.modules.contract_tenant.activity.MorePersonInfoActivity;
import com.brarato.modules.contract_tenant.activity.SignInfoActivity;
import com.brarato.modules.contract_tenant.bean.ContractInfo;
import com.brarato.modules.contract_tenant.bean.ContractParam;
import com.brarato.modules.contract_tenant.bean.FlatMateInfo;
import com.brarato.modules.contract_tenant.bean.Meter;
import com.brarato.modules.contract_tenant.model.ContractAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TenantSubScreensTest extends ContractTest {

    /**
     * Sets the screen class on the caller's intent, keeping its extras, and runs the activity
     * through setup so it is resumed before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void containedFeesAreTickedAndHandedBackKeepingOnesNoLongerOffered() {
        ContainFeeActivity screen = open(ContainFeeActivity.class, new Intent().putExtra("ContainFees", "[9,11]"));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so its view holders exist; without a layout,
        // findViewHolderForAdapterPosition would give null for each position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        // With [9,11] passed in, three rows show and fee 11 sits at position 2. The two clicks
        // untick 9 and tick the fee with id 10, so the saved list [11,10] keeps 11 ahead of the
        // newly ticked 10.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("费用11", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.titleTxt)).getText().toString());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("[11,10]", shadowOf(screen).getResultIntent().getStringExtra("ContainFees"));
    }

    @Test
    public void signInfoKeepsARenewalsTypeAndHandsBackTheDay() {
        // The 5 passed here must come back unchanged from getTagId, while the signing day is
        // replaced by the one picked below.
        ContractInfo info = new ContractInfo(0, "2024-03-01", 5, 7);
        SignInfoActivity screen = open(SignInfoActivity.class, new Intent().putExtra("ContractInfo", info));
        Form form = form(screen.findViewById(R.id.recyclerView));
        // The type element is locked, which is what keeps the type through the save.
        assertTrue(form.getElementByTag("type").isDisabled());
        element(form, "date").setValue(day(2024, 2, 20));
        screen.findViewById(R.id.saveBtn).performClick();
        ContractInfo back = (ContractInfo) shadowOf(screen).getResultIntent().getSerializableExtra("ContractInfo");
        // The picked day comes back in yyyy-MM-dd form, here 2024-02-20.
        assertEquals("2024-02-20", back.getActSginTime());
        assertEquals(5, back.getTagId());
    }

    @Test
    public void morePersonInfoShowsTheStarSignAndAsksForTheIdPhotoWhenRequired() {
        // Only the birthday is set, so the star sign shown must be derived from it.
        FlatMateInfo mate = new FlatMateInfo();
        mate.setBirthday("1990-03-07");
        MorePersonInfoActivity required = open(MorePersonInfoActivity.class,
                new Intent().putExtra("FlatMateInfo", mate).putExtra("isIdPhotoRequired", true));
        Form form = form(required.findViewById(R.id.recyclerView));
        // A birthday of 7 March falls in Pisces (双鱼座), which the form fills in by itself.
        assertEquals("双鱼座", form.getElementByTag("constellation").getValue());
        required.findViewById(R.id.saveBtn).performClick();
        // With isIdPhotoRequired set and no ID photo given, saving stops at the toast asking for
        // the ID photo.
        assertEquals("请上传证件照", latestToast());

        // An auth binding of 1 locks identity fields such as gender. This second screen is opened
        // without the photo flag, so its save goes through.
        mate.setAuthBinding(1);
        MorePersonInfoActivity bound = open(MorePersonInfoActivity.class, new Intent().putExtra("FlatMateInfo", mate));
        Form locked = form(bound.findViewById(R.id.recyclerView));
        assertTrue(locked.getElementByTag("gender").isDisabled());
        element(locked, "date").setValue(day(1985, 12, 22));
        // Changing the date derives the sign again. 22 December is the first day of Capricorn
        // (摩羯座), which the returned FlatMateInfo holds as 10.
        assertEquals("摩羯座", locked.getElementByTag("constellation").getValue());
        bound.findViewById(R.id.saveBtn).performClick();
        // The save does not finish the screen at once, so the result is read only after
        // isFinishing turns true.
        waitFor(bound::isFinishing);
        FlatMateInfo back = (FlatMateInfo) shadowOf(bound).getResultIntent().getSerializableExtra("FlatMateInfo");
        assertEquals("1985-12-22", back.getBirthday());
        assertEquals(Integer.valueOf(10), back.getConstellation());
    }

    @Test
    public void previewShowsTheFirstTemplateWithoutUndeliveredLivingCostsAndHandsBackItsId() throws Exception {
        // Two templates are offered, 4 and 6. The paths given to answer lack the /api/v1 prefix
        // that the recorded requests carry.
        answer("GET", "contract-templates", "[{\"id\":4,\"name\":\"标准合同\"},{\"id\":6,\"name\":\"简版合同\"}]");
        answer("POST", "contracts/tenant/preview", "{\"contractHtml\":\"about:blank\"}");
        RemarkActivity host = Robolectric.buildActivity(RemarkActivity.class).setup().get();
        ContractParam param = new ContractParam();
        param.setAction(ContractAction.CREATE);
        param.getContract().setHouseId(5);
        // A contract being created carries a living-cost meter, which must stay out of the preview
        // request.
        param.getContract().setLivingCost(new ArrayList<>(Collections.singletonList(new Meter())));
        // A template that is no longer offered gives way to the first one.
        param.getContract().setContractTemplateId(9);
        // Collects the ids passed to the callback. The lambda returns null because the Kotlin
        // callback expects a Unit result, which Java sees as an object return.
        List<Integer> chosen = new ArrayList<>();
        ContractPreview.Companion.show(host, param, id -> { chosen.add(id); return null; });
        // The dialog is read only after the preview POST is recorded; that body already depends on
        // the loaded templates.
        waitFor(() -> backend.last("POST", "/api/v1/contracts/tenant/preview") != null);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertEquals("标准合同", ((TextView) preview.findViewById(R.id.pickerTxt)).getText().toString());
        // The templates are asked for by the contract's house, 5.
        assertTrue(backend.last("GET", "/api/v1/contract-templates").query.contains("houseId=5"));
        String body = backend.last("POST", "/api/v1/contracts/tenant/preview").body;
        assertTrue(body, body.contains("\"contractTemplateId\":4"));
        // Template 9 is replaced by 4 in the request, and no livingCost key is sent at all.
        assertFalse(body, body.contains("livingCost"));
        // Closing the dialog hands back the template in use, 4, not the 9 set on the contract.
        preview.findViewById(R.id.closeBtn).performClick();
        waitFor(() -> !chosen.isEmpty());
        assertEquals(Collections.singletonList(4), chosen);
    }
}

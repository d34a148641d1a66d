/*
 * Tests adding a flatmate. MatesActivity starts with the one FmSign in the FlatMateInfo it is
 * passed, and its add menu opens MatesEditActivity for a result. In that screen an empty save is
 * refused, and a phone lookup against contracts/flatmate fills in the form and disables the name.
 * The edit screen's result intent is handed back to MatesActivity, which then shows two rows.
 * Saving returns both flatmates as JSON under "FmSign", with checkInType set to 1.
 */
package com.brarato.modules.contract;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.form.helper.Form;
import com.brarato.modules.contract_tenant.activity.MatesActivity;
import com.brarato.modules.contract_tenant.activity.MatesEditActivity;
import com.brarato.modules.contract_tenant.bean.FlatMateInfo;
import com.brarato.modules.contract_tenant.bean.FmSign;
import com.brarato.modules.contract_tenant.element.PhoneElement;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlatmatesTest extends ContractTest {

    @Test
    public void flatmateIsAddedFoundByPhoneAndHandedBackWithTheOthers() throws Exception {
        // Canned answer to the phone lookup: a tenant with name, id number, gender, birthday and
        // authBinding 1.
        answer("GET", "contracts/flatmate", "{\"firstName\":\"赵六\",\"mobilePhone\":\"13900139000\",\"idNumType\":1,"
                + "\"idNum\":\"330106199003071234\",\"gender\":1,\"birthday\":\"1990-03-07\",\"authBinding\":1}");
        FlatMateInfo tenant = new FlatMateInfo();
        FmSign other = new FmSign();
        other.setFirstName("李四");
        // The list starts with exactly one FmSign, so the list opens with a single row.
        tenant.setFmSignList(new ArrayList<>(java.util.Collections.singletonList(other)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatesActivity.class).putExtra("mate", tenant);
        MatesActivity mates = Robolectric.buildActivity(MatesActivity.class, intent).setup().get();
        RecyclerView list = mates.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        mates.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        // Gives both the intent and the request code; the edit screen is built by hand from that
        // intent.
        ShadowActivity.IntentForResult add = shadowOf(mates).getNextStartedActivityForResult();
        MatesEditActivity edit = Robolectric.buildActivity(MatesEditActivity.class, add.intent).setup().get();
        assertEquals("添加入住人", edit.getSupportActionBar().getTitle().toString());
        edit.findViewById(R.id.saveBtn).performClick();
        // Saving with nothing filled in stops at the name, the first check to fail.
        assertEquals("请输入姓名", latestToast());

        // The phone finds an authenticated tenant, whose name and id then fill the form and stay fixed.
        Form form = form(edit.findViewById(R.id.recyclerView));
        ((PhoneElement) form.getElementByTag("phone")).setValueAndCheckBinding("13900139000");
        // The Form is looked up afresh on every poll instead of reusing [form], so the name is
        // read from whatever form the list holds at the time.
        waitFor(() -> "赵六".equals(element(form(edit.findViewById(R.id.recyclerView)), "name").getValue()));
        Form filled = form(edit.findViewById(R.id.recyclerView));
        assertTrue(filled.getElementByTag("name").isDisabled());
        // The lookup's query is exactly "mobilePhone=<number>", so stripping the key leaves the
        // typed number.
        assertEquals("13900139000", backend.last("GET", "/api/v1/contracts/flatmate").query.replace("mobilePhone=", ""));
        edit.findViewById(R.id.saveBtn).performClick();
        assertTrue(edit.isFinishing());

        // Feeds the edit screen's result intent back under the request's intent, just as the
        // framework would on return.
        shadowOf(mates).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals(2, list.getAdapter().getItemCount());
        mates.findViewById(R.id.saveBtn).performClick();
        Intent result = shadowOf(mates).getResultIntent();
        String json = result.getStringExtra("FmSign");
        assertTrue(json, json.contains("\"firstName\":\"李四\"") && json.contains("\"firstName\":\"赵六\"")
                && json.contains("\"idNum\":\"330106199003071234\"") && json.contains("\"authBinding\":1"));
        // getIntExtra falls back to 0, so reading 1 shows the extra was actually set.
        assertEquals(1, result.getIntExtra("checkInType", 0));
    }
}

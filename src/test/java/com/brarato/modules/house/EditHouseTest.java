/*
 * Edits one rent plan in a house's price sheet and checks that the change makes it back to the
 * sheet and into the PUT request. price() builds a sheet for house 3 with an enabled monthly plan
 * at 2000 and a three-month plan at 1900 that is not switched on. The test opens the three-month
 * plan, validates and saves it, hands the plan screen's result back to the sheet by hand, then
 * saves the sheet.
 */
package com.brarato.modules.house;

import android.app.Activity;
import android.content.Intent;
import com.brarato.R;
import com.brarato.modules.house.detail.activity.EditHouseActivity;
import com.brarato.modules.house.detail.activity.EditPriceActivity;
import com.brarato.modules.house.detail.bean.PriceInfo;
import com.brarato.modules.house.detail.bean.PriceItem;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class EditHouseTest extends HouseTest {

    static PriceInfo price() {
        PriceItem month = new PriceItem();
        month.setEnable(true);
        month.setPrice(2000f);
        PriceItem quarter = new PriceItem();
        quarter.setMonths(3);
        quarter.setPrice(1900f);
        PriceInfo price = new PriceInfo();
        price.setHouseId(3);
        price.setDepositType(1);
        price.setLongTermRentInfoList(new ArrayList<>(List.of(month, quarter)));
        return price;
    }

    @Test
    public void aPlanIsEditedAndThePricesAreSaved() throws Exception {
        answer("PUT", "houses/price", "{}");
        EditPriceActivity prices = Robolectric.buildActivity(EditPriceActivity.class,
                new Intent().putExtra("price", price())).setup().get();

        // 季付 is opened, switched on at 5400 and handed back
        row(prices.findViewById(R.id.recyclerView), "季付").performClick();
        Intent open = shadowOf(prices).getNextStartedActivity();
        assertEquals("季付", open.getStringExtra("title"));
        // The plan screen is started from the intent the sheet produced, so it receives exactly
        // the extras the sheet sent.
        EditHouseActivity plan = Robolectric.buildActivity(EditHouseActivity.class, open).setup().get();
        element(plan.findViewById(R.id.recyclerView), "enable").setValue(true);
        // Clearing the price while the plan is enabled makes the save refuse with the missing-rent
        // toast.
        element(plan.findViewById(R.id.recyclerView), "price").setValue(null);
        plan.findViewById(R.id.saveBtn).performClick();
        assertEquals("请填写月租金", latestToast());
        element(plan.findViewById(R.id.recyclerView), "price").setValue(5400f);
        plan.findViewById(R.id.saveBtn).performClick();
        assertTrue(plan.isFinishing());
        // Robolectric does not pass results between activities on its own, so the plan's result
        // intent is handed to the sheet explicitly.
        shadowOf(prices).receiveResult(open, Activity.RESULT_OK, shadowOf(plan).getResultIntent());

        prices.findViewById(R.id.saveBtn).performClick();
        waitFor(prices::isFinishing);
        String body = backend.last("PUT", "/api/v1/houses/price").body;
        // The match relies on enable, months and price being serialized next to each other in that
        // order, with the float written as 5400.0.
        assertTrue(body, body.contains("{\"enable\":true,\"months\":3,\"price\":5400.0"));
        assertEquals(Activity.RESULT_OK, shadowOf(prices).getResultCode());
    }
}

/*
 * Checks the pricing and house-detail rules, from the beans up to the edit screens. It covers fee
 * display texts and short-rent pairs, the fee list of a monthly plan, the rent-plan and deposit
 * checks of the price screen, the floor limit of the house form, and the department picker's leaf
 * rule. Each screen is built with Robolectric from an intent holding its bean and is triggered
 * through its save or confirm button. The outcome is judged by the latest toast, by the request
 * the fake backend recorded, or by the result intent. Preferences are written with store, which
 * also makes the user manager read them again.
 */
package com.brarato.modules.house;

import android.app.Dialog;
import android.content.Intent;
import com.brarato.R;
import com.brarato.modules.house.detail.activity.DepartmentActivity;
import com.brarato.modules.house.detail.activity.EditHouseActivity;
import com.brarato.modules.house.detail.activity.EditPriceActivity;
import com.brarato.modules.house.detail.bean.FeeItem;
import com.brarato.modules.house.detail.bean.HouseInfo;
import com.brarato.modules.house.detail.bean.PriceInfo;
import com.brarato.modules.house.detail.bean.PriceItem;
import com.brarato.modules.house.detail.bean.PriceShort;
import com.brarato.modules.house.detail.model.HouseModel;
import com.brarato.ui.widget.filterBranch.DepartmentBean;
import java.util.ArrayList;
import java.util.List;
import kotlin.Pair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rents, fees, deposits and the house facts as the edit screens check them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PriceRulesTest extends HouseTest {

    /**
     * Builds a fee bean. feeType decides how the amount is read: the tests below use type 3 as a
     * share of the rent and type 2 as a fixed amount.
     */
    static FeeItem fee(int id, String name, float amount, int feeType) {
        FeeItem item = new FeeItem();
        item.setExpenseItem(id);
        item.setExpenseItemName(name);
        item.setFee(amount);
        item.setFeeType(feeType);
        return item;
    }

    @Test
    public void feesShowAsAmountsOrShareOfTheRentAndShortRentListsOnlyWhatIsSet() {
        PriceItem month = new PriceItem();
        month.setPrice(3000f);
        // Type 3 takes 5 as a percentage of the 3000 rent: 3000 × 5 / 100 = 150.
        assertEquals("物业费：¥150.00", fee(1, "物业费", 5, 3).getDisplayTxt(month));
        assertEquals("网费：¥50.00", fee(2, "网费", 50, 2).getDisplayTxt(month));
        // The two-argument constructor gives the rent row, shown with thousands grouping and a
        // per-month suffix.
        assertEquals("租金：¥3,000.00/月", new FeeItem("租金", 3000f).getDisplayTxt(month));
        PriceShort shortRent = new PriceShort();
        shortRent.setPrice(200f);
        // The zero fee is left out of the pairs, so only the daily rent and the deposit are
        // listed.
        shortRent.setFee(0f);
        shortRent.setDeposit(500f);
        assertEquals(List.of(new Pair<>("日租金", "¥200.00"), new Pair<>("押金", "¥500.00")), shortRent.getPairs());
    }

    @Test
    public void addedFeesMustBeConfiguredDistinctAndHaveAnAmount() throws Exception {
        // The business type is static state on HouseModel's companion, so each test sets it before
        // building its screen.
        HouseModel.Companion.setBizType(2);
        PriceItem month = new PriceItem();
        month.setEnable(true);
        month.setPrice(2000f);
        // Both rows use expense item id 1, so the first save is refused as a duplicate.
        month.setList(new ArrayList<>(List.of(fee(1, "物业费", 100, 2), fee(1, "物业费", 80, 2))));
        EditHouseActivity plan = Robolectric.buildActivity(EditHouseActivity.class,
                new Intent().putExtra("title", "月付").putExtra("price", month)).setup().get();
        plan.findViewById(R.id.saveBtn).performClick();
        assertEquals("添加费用项不能重复", latestToast());

        // Nothing is stored under sp_preference yet, so adding a fee finds no configuration.
        row(plan.findViewById(R.id.recyclerView), "list").findViewById(R.id.addBtn).performClick();
        assertEquals("未找到费用项配置", latestToast());
        // Only the item with isShow true is expected in the picker. The OK button then adds 水费 as
        // the third row, after the two existing ones.
        store("sp_preference", "{\"fmContract\":{\"addFeeList\":[{\"id\":3,\"name\":\"水费\",\"isShow\":true},"
                + "{\"id\":4,\"name\":\"停用\",\"isShow\":false}]}}");
        row(plan.findViewById(R.id.recyclerView), "list").findViewById(R.id.addBtn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.okBtn).performClick();
        // The test expects the form to edit this same list, so the delete below shows in fees
        // without reading the element again.
        List<FeeItem> fees = this.<List<FeeItem>>element(plan.findViewById(R.id.recyclerView), "list").getValue();
        assertEquals("水费", fees.get(2).getExpenseItemName());

        android.view.ViewGroup rows = row(plan.findViewById(R.id.recyclerView), "list").findViewById(R.id.container);
        // Deletes the second duplicate, leaving the 100 fee and the new 水费 row. The new row has no
        // amount, so the next save stops there.
        rows.getChildAt(1).findViewById(R.id.deleteBtn).performClick();
        plan.findViewById(R.id.saveBtn).performClick();
        assertEquals("请输入水费金额", latestToast());
        // Three rows minus the deleted one.
        assertEquals(2, fees.size());
    }

    @Test
    public void pricesNeedOnePlanOnAndACustomDepositIsTyped() throws Exception {
        answer("PUT", "houses/price", "{}");
        // Starts from EditHouseTest's sample price and turns its first long-term plan off. The
        // expected toast shows that this leaves no plan enabled.
        PriceInfo price = EditHouseTest.price();
        price.getLongTermRentInfoList().get(0).setEnable(false);
        EditPriceActivity screen = Robolectric.buildActivity(EditPriceActivity.class,
                new Intent().putExtra("price", price)).setup().get();
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("请至少开启一种租金方案", latestToast());
        // The save is refused before any request, so no PUT is recorded.
        assertNull(backend.last("PUT", "/api/v1/houses/price"));

        price.getLongTermRentInfoList().get(0).setEnable(true);
        // 99 is the custom deposit type, whose amount is then typed into the deposit element. Both
        // values must reach the body unchanged.
        element(screen.findViewById(R.id.recyclerView), "depositType").setValue(99);
        element(screen.findViewById(R.id.recyclerView), "deposit").setValue(3500f);
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(screen::isFinishing);
        String body = backend.last("PUT", "/api/v1/houses/price").body;
        assertTrue(body, body.contains("\"depositType\":99") && body.contains("\"deposit\":3500.0"));
    }

    @Test
    public void houseFloorCannotBeAboveItsTotal() throws Exception {
        answer("PUT", "houses/3/info", "{}");
        HouseModel.Companion.setBizType(1);
        // Floor 12 over a total of 6 breaks the rule. Lowering the floor to 5 below lets the save
        // through.
        HouseInfo house = new HouseInfo();
        house.setHouseId(3);
        house.setBedrooms(2);
        house.setArea(80f);
        house.setFloor(12);
        house.setTotalFloor(6);
        EditHouseActivity screen = Robolectric.buildActivity(EditHouseActivity.class,
                new Intent().putExtra("title", "房屋信息").putExtra("house", house)).setup().get();
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("所在楼层不能高于总楼层", latestToast());

        element(screen.findViewById(R.id.recyclerView), "floor").setValue(5);
        screen.findViewById(R.id.saveBtn).performClick();
        waitFor(screen::isFinishing);
        String body = backend.last("PUT", "/api/v1/houses/3/info").body;
        // An empty specials array is expected in the body when none were set.
        assertTrue(body, body.contains("\"floor\":5") && body.contains("\"area\":80.0") && body.contains("\"specials\":[]"));
    }

    @Test
    public void departmentMustBeALastLevelOrAPerson() throws Exception {
        // Stored as levels: a root D1, one department D5 under it, and under D5 a sub-group D7 and
        // a person U12.
        store("sp_depart_no_limit", "[[{\"id\":\"D1\",\"name\":\"总部\"}],"
                + "[{\"id\":\"D5\",\"name\":\"销售部\",\"parentId\":\"D1\"}],"
                + "[{\"id\":\"D7\",\"name\":\"一组\",\"parentId\":\"D5\"},{\"id\":\"U12\",\"name\":\"张三\",\"parentId\":\"D5\"}]]");
        // Department 5 has children, so confirming it is refused.
        DepartmentActivity parent = Robolectric.buildActivity(DepartmentActivity.class,
                new Intent().putExtra("departmentId", 5)).setup().get();
        parent.findViewById(R.id.tv_sure).performClick();
        assertEquals("请选择最后一级部门或个人", latestToast());

        DepartmentActivity leaf = Robolectric.buildActivity(DepartmentActivity.class,
                new Intent().putExtra("departmentId", 7)).setup().get();
        leaf.findViewById(R.id.tv_sure).performClick();
        assertTrue(leaf.isFinishing());
        DepartmentBean picked = (DepartmentBean) shadowOf(leaf).getResultIntent().getSerializableExtra("result");
        // Reserve1 holds the id path from the root without the letter prefixes: D1, D5, D7 gives
        // 1-5-7.
        assertEquals("1-5-7", picked.getReserve1());
    }
}

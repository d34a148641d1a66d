/*
 * Checks how the detail page renders one room of a shared house and where its controls lead. ROOM
 * is the stubbed detail of room A (id 5) in house 3. It has a custom deposit of 3000, an enabled
 * monthly plan at 2000 with a 100 property fee, a disabled three-month plan, two room serials, and
 * a room with decorateStatus 1. The test reads the page's texts, taps the bottom button, then
 * opens the rent section's edit link.
 */
package com.brarato.modules.house;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.brarato.R;
import com.brarato.modules.house.detail.activity.EditPriceActivity;
import com.brarato.modules.house.detail.activity.HouseDetailActivity;
import com.brarato.modules.house.detail.bean.PriceInfo;
import com.brarato.ui.widget.BottomButton;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class HouseDetailTest extends HouseTest {
    static final String ROOM = "{\"houseBasicInfo\":{\"bizType\":2,\"houseId\":3,\"roomId\":5,\"houseInfoStr\":\"阳光小区 1栋101\","
            + "\"address\":\"西湖区文三路100号\",\"addressFull\":\"阳光小区1栋101-A\",\"isPublished\":true},"
            + "\"houseInfo\":{\"houseId\":3,\"bedrooms\":3,\"livingRooms\":1,\"toilets\":1,\"area\":90.0,\"departmentName\":\"销售部\"},"
            + "\"houseRentPriceInfo\":{\"depositType\":99,\"deposit\":3000,\"depositTypeStr\":\"自定义\",\"rentRange\":\"1个月~12个月\","
            + "\"payTiming\":\"账单开始前提前3天收租\",\"longTermRentInfoList\":[{\"enable\":true,\"months\":1,\"price\":2000,"
            + "\"list\":[{\"expenseItem\":1,\"expenseItemName\":\"物业费\",\"fee\":100,\"feeType\":2,\"cycle\":13}]},"
            + "{\"enable\":false,\"months\":3,\"price\":1900}]},"
            + "\"houseSource\":{\"wifiName\":\"yg-101\"},\"imagesInfos\":[],\"videoInfo\":[],"
            + "\"roomSerialInfos\":[{\"roomId\":5,\"serialNum\":\"A\"},{\"roomId\":6,\"serialNum\":\"B\"}],"
            + "\"singleRoomInfo\":{\"roomId\":5,\"serialNum\":\"A\",\"area\":15.0,\"decorateStatus\":1,"
            + "\"specials\":{\"totalName\":\"近地铁,朝南\"}}}";

    @Test
    public void roomDetailShowsPriceFeesFeaturesAndStateAndOpensTheEditScreens() throws Exception {
        grant("SPACE_E", "FMCONINFO_A");
        answer("GET", "houses/detail", ROOM);
        HouseDetailActivity screen = openRoute(HouseDetailActivity.class, "house_detail",
                Map.of("houseId", 3, "roomId", 5, "bizType", 2));
        // The rent section title appearing marks the detail reply as rendered.
        waitFor(() -> texts(screen.findViewById(R.id.houseRecycler)).contains("租金信息"));

        String shown = texts(screen.findViewById(R.id.houseRecycler));
        // With depositType 99 the custom deposit amount is shown as it stands, as ¥3000.
        assertTrue(shown, shown.contains("阳光小区 1栋101") && shown.contains("¥3000"));
        // Plan amounts are formatted with grouping and two decimals, so 2000 becomes ¥2,000.00 and
        // the fee 100 becomes ¥100.00.
        assertTrue(shown, shown.contains("月付") && shown.contains("租金¥2,000.00/月") && shown.contains("物业费¥100.00"));
        assertFalse("a plan that is off is not shown", shown.contains("季付"));
        // The room's features, its 配置中 state and the Wi-Fi name from houseSource all appear on the
        // page.
        assertTrue(shown, shown.contains("近地铁,朝南") && shown.contains("配置中") && shown.contains("yg-101"));
        assertEquals("bizType=2&houseId=3&roomId=5", backend.last("GET", "/api/v1/houses/detail").query);

        // 配置中: no contract can be added yet
        ((BottomButton) screen.findViewById(R.id.bottomBtn)).getMainButton().performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("配置中，不可添加合同和预定", ((TextView) tip.findViewById(R.id.msgTxt)).getText().toString());

        row(screen.findViewById(R.id.houseRecycler), "租金信息").findViewById(R.id.form_sub).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditPriceActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen gets the whole price sheet as an extra, and its first plan still carries
        // the monthly 2000.
        assertEquals(2000f, ((PriceInfo) edit.getSerializableExtra("price")).getLongTermRentInfoList().get(0).getPrice(), 0);
    }
}

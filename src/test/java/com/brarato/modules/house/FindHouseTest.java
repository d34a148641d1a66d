/*
 * Exercises the vacant-room list and the house search screen against stubbed replies. VACANT holds
 * a count of 2 and two records: a room in house 3 and the whole of house 4. listOf() finds the
 * vacant list among the window's several lists. The tests save a remark from a row's more dialog,
 * search by keyword, and check what a picked result leads to: it is returned to the caller, or it
 * starts a tenant contract once FMCONINFO_A is granted.
 */
package com.brarato.modules.house;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.R;
import com.brarato.ext.ViewExtKtKt;
import com.brarato.modules.RemarkActivity;
import com.brarato.modules.contract_tenant.activity.TenantContractActivity;
import com.brarato.modules.house.ui.activity.SearchHouseActivity;
import com.brarato.modules.house.ui.activity.VacantRoomActivity;
import com.brarato.modules.house.ui.adapter.VacantRoomAdapter;
import com.brarato.service.entity.response.SearchHouseResponse;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class FindHouseTest extends HouseTest {
    static final String VACANT = "{\"count\":2,\"data\":[{\"bizType\":2,\"houseId\":3,\"roomId\":5,\"houseAddressStr\":\"阳光小区1栋101-A\","
            + "\"houseInfoStr\":\"15㎡ 朝南\",\"decorate\":0,\"vacantDays\":3,\"flag\":1,\"liableUserName\":\"王五\"},"
            + "{\"bizType\":1,\"houseId\":4,\"houseAddressStr\":\"阳光小区2栋202\",\"decorate\":1}]}";

    /**
     * Searches the view tree depth first, testing each view before its children, and returns the
     * first RecyclerView whose adapter is an instance of the given class, or null when there is
     * none; a RecyclerView with another adapter is still searched inside.
     */
    static RecyclerView listOf(android.view.View view, Class<?> adapter) {
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listOf(((android.view.ViewGroup) view).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void vacantRoomsAreListedAndARemarkIsSaved() throws Exception {
        answer("GET", "houses/vacant", VACANT);
        answer("PUT", "houses/vacant/remark", "{}");
        VacantRoomActivity screen = openRoute(VacantRoomActivity.class, "vacant_room", Map.of());
        // The count label reading 2套 shows the reply's count of 2 has been applied, and the test
        // takes that as the list having loaded.
        waitFor(() -> "2套".contentEquals(((TextView) screen.findViewById(R.id.tvCount)).getText()));
        // the filter menu above holds lists of its own
        RecyclerView list = listOf(screen.getWindow().getDecorView(), VacantRoomAdapter.class);
        String shown = texts(list);
        assertTrue(shown, shown.contains("阳光小区1栋101-A") && shown.contains("空置3天") && shown.contains("配置中"));
        assertTrue(backend.last("GET", "/api/v1/houses/vacant").query.contains("bizType=0"));

        // The remark saved from this row is expected to carry roomId 5, so adapter position 1
        // holds the first record.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_more).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "备注");
        Intent remark = shadowOf(screen).getNextStartedActivity();
        assertEquals(RemarkActivity.class.getName(), remark.getComponent().getClassName());
        shadowOf(screen).receiveResult(remark, Activity.RESULT_OK, new Intent().putExtra("remark", "钥匙在前台"));
        // The save request follows the delivered result and may finish later, so the test waits
        // for it.
        waitFor(() -> backend.last("PUT", "/api/v1/houses/vacant/remark") != null);
        String body = backend.last("PUT", "/api/v1/houses/vacant/remark").body;
        assertTrue(body, body.contains("\"remark\":\"钥匙在前台\"") && body.contains("\"roomId\":5"));
    }

    @Test
    public void searchedHouseIsHandedBackToTheCaller() throws Exception {
        answer("GET", "houses/search", "{\"data\":[{\"bizType\":2,\"houseId\":3,\"roomId\":5,"
                + "\"addressFull\":\"阳光小区1栋101-A\",\"status\":4}]}");
        SearchHouseActivity screen = openRoute(SearchHouseActivity.class, "search_house", Map.of("searchType", 2));
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("101", false);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Status 4 is shown as the 已租 suffix after the full address.
        waitFor(() -> texts(list).contains("阳光小区1栋101-A（已租）"));
        // Comparing the whole query also fixes the parameter order: searchType first, then the
        // typed key.
        assertEquals("searchType=2&searchKey=101", backend.last("GET", "/api/v1/houses/search").query);

        // Zeroing the last click time keeps the debounce from swallowing this tap.
        ViewExtKtKt.setLastClick(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(screen.isFinishing());
        // The picked row goes back to the caller in the result intent under searchHouse and
        // carries roomId 5.
        SearchHouseResponse picked = (SearchHouseResponse) shadowOf(screen).getResultIntent().getSerializableExtra("searchHouse");
        assertEquals(5, picked.getRoomId());
    }

    @Test
    public void pickedHouseStartsATenantContractOnlyWithThePermission() throws Exception {
        answer("GET", "houses/search", "{\"data\":[{\"bizType\":1,\"houseId\":4,\"addressFull\":\"阳光小区2栋202\"}]}");
        // Search type 4 passes the tenant's details as JSON, and the contract screen is expected
        // to receive them.
        SearchHouseActivity screen = openRoute(SearchHouseActivity.class, "search_house",
                Map.of("searchType", 4, "json", "{\"fullName\":\"李四\",\"mobilePhone\":\"13900139000\"}"));
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery("202", false);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("阳光小区2栋202"));
        ViewExtKtKt.setLastClick(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Without FMCONINFO_A the tap ends in this toast.
        assertEquals("您没有添加租客合同的权限", latestToast());

        grant("FMCONINFO_A");
        ViewExtKtKt.setLastClick(0); // the row takes one tap a second
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent contract = shadowOf(screen).getNextStartedActivity();
        assertEquals(TenantContractActivity.class.getName(), contract.getComponent().getClassName());
        assertEquals(4, contract.getIntExtra("houseId", 0));
        assertEquals("李四", contract.getStringExtra("fullName"));
    }
}

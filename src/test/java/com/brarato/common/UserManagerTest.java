/*
 * Checks UserManager.refreshRequests, which fetches permission info, company preferences and the
 * auto-employee list, and the reads built on them. Each test stubs the three endpoints, refreshes,
 * and waits until all three shared-preference files hold text. It then asserts through UserManager
 * and ContractPermission. The first test also calls forgetUser to show that the same answers come
 * back from disk.
 */
package com.brarato.common;

import android.content.Context;
import com.brarato.AppTest;
import com.brarato.base.cache.UserCache;
import com.brarato.service.entity.litepal.IdentifiableModel;
import com.brarato.service.permission.ContractPermission;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's permission codes, company preferences and colleagues, fetched and kept on disk. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends AppTest {
    /**
     * Two deposits, one with isShow false, and two bills, one with status 0.
     */
    private static final String PREFERENCES = "{\"contractCheck\":{\"fmSpanFixed\":1},"
            + "\"fmContract\":{\"depositList\":[{\"id\":1,\"name\":\"常规押金\",\"isShow\":true},"
            + "{\"id\":2,\"name\":\"门卡押金\",\"isShow\":false}]},"
            + "\"billList\":[{\"id\":9,\"name\":\"水费\",\"type\":0,\"level\":2,\"status\":1},"
            + "{\"id\":10,\"name\":\"停用\",\"type\":0,\"level\":2,\"status\":0}]}";

    /** Read from the file, not the object, which would cache an empty list if asked too early. */
    private static boolean saved(String file) {
        // Each file stores its text under a key equal to its own name; a missing value reads as ""
        // and counts as unsaved.
        return !RuntimeEnvironment.getApplication().getSharedPreferences(file, Context.MODE_PRIVATE)
                .getString(file, "").isEmpty();
    }

    private void refresh() {
        UserManager.INSTANCE.refreshRequests();
        // All three files are awaited because the three requests finish independently.
        waitFor(() -> saved("sp_permissionCodes") && saved("sp_preference") && saved("sp_employees"));
    }

    @Test
    public void refreshKeepsPermissionsPreferencesAndEmployees() throws Exception {
        answer("GET", "users/pmsion-info", "{\"codeList\":[\"FMCONINFO_A\",\"BILLFM_FK\"],\"discountType\":4}");
        answer("GET", "settings/preferences", PREFERENCES);
        answer("GET", "users/0/auto_employee", "{\"data\":[{\"employeeId\":3,\"firstName\":\"张三\"},"
                + "{\"employeeId\":8,\"firstName\":\"李四\"}],\"count\":2}");
        // Set before refresh so the default employee is the one with id 8, not the first in the
        // list (id 3).
        UserCache.INSTANCE.setEmployeeId(8);
        refresh();

        assertFalse(UserManager.INSTANCE.hasPermission("SPACE_E"));
        // discountType from the permission answer comes back as is.
        assertEquals(4, UserManager.INSTANCE.discountPermission());
        assertEquals("李四", UserManager.INSTANCE.getDefaultEmployee().getFirstName());

        // With false, only the deposit whose isShow is true is returned; with true, these
        // preferences give an empty list.
        List<IdentifiableModel> deposits = UserManager.INSTANCE.depositList(false);
        assertEquals(1, deposits.size());
        assertEquals("常规押金", deposits.get(0).getName());
        assertTrue(UserManager.INSTANCE.depositList(true).isEmpty());
        // Only the bill with status 1 is kept.
        assertEquals(1, UserManager.INSTANCE.billList().size());

        // What was fetched is read back from disk once memory is forgotten.
        forgetUser();
        assertTrue(UserManager.INSTANCE.hasPermission("BILLFM_FK"));
        assertEquals("水费", UserManager.INSTANCE.billList().get(0).getName());
    }

    @Test
    public void contractPermissionsFollowTheCodes() throws Exception {
        // These three codes grant creating a tenant but not booking. payNowOrBookPayPermission
        // then hands back just the option asked for: 1 gives [1] and 2 gives [2].
        answer("GET", "users/pmsion-info", "{\"codeList\":[\"FMCONINFO_A\",\"BILLFM_FK\",\"BILLFL_YY\"]}");
        answer("GET", "settings/preferences", PREFERENCES);
        answer("GET", "users/0/auto_employee", "{\"data\":[{\"employeeId\":3}]}");
        refresh();

        assertTrue(ContractPermission.INSTANCE.hasCreateTenantPermission());
        assertFalse(ContractPermission.INSTANCE.hasBookPermission());
        assertEquals(List.of(1), ContractPermission.INSTANCE.payNowOrBookPayPermission(1));
        assertEquals(List.of(2), ContractPermission.INSTANCE.payNowOrBookPayPermission(2));
    }

    @Test
    public void superPermissionGrantsEveryCode() throws Exception {
        answer("GET", "users/pmsion-info", "{\"codeList\":[\"SUPER\"]}");
        // An empty preferences object is still saved as non-empty text, so the refresh wait can
        // finish.
        answer("GET", "settings/preferences", "{}");
        answer("GET", "users/0/auto_employee", "{\"data\":[{\"employeeId\":3}]}");
        refresh();

        assertTrue(UserManager.INSTANCE.isSuperPermission());
        assertTrue(UserManager.INSTANCE.hasPermission("ANY_CODE"));
        // With SUPER, asking for option 1 returns both options.
        assertEquals(List.of(1, 2), ContractPermission.INSTANCE.payNowOrBookPayPermission(1));
    }
}

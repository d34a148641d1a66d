package com.brarato.modules.device;

import android.content.Context;
import com.brarato.AppTest;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's permission codes and colleagues, as UserManager keeps them on disk. */
public final class Staff {
    private Staff() {
    }

    /** Grants [codes] (JSON strings, e.g. "\"LOCK_D\"") and makes [employees] (a JSON array) the colleagues. */
    public static void set(String codes, String employees) throws Exception {
        AppTest.forgetUser();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("sp_permissionCodes", Context.MODE_PRIVATE).edit()
                .putString("sp_permissionCodes", "{\"codeList\":[" + codes + "]}").commit();
        context.getSharedPreferences("sp_employees", Context.MODE_PRIVATE).edit()
                .putString("sp_employees", employees).commit();
    }
}

package com.brarato.modules.device;

import android.content.Context;
import com.brarato.common.UserManager;
import java.lang.reflect.Field;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's permission codes and colleagues, as UserManager keeps them on disk. */
public final class Staff {
    private Staff() {
    }

    /** Grants [codes] (JSON strings, e.g. "\"LOCK_D\"") and makes [employees] (a JSON array) the colleagues. */
    public static void set(String codes, String employees) throws Exception {
        forget();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("sp_permissionCodes", Context.MODE_PRIVATE).edit()
                .putString("sp_permissionCodes", "{\"codeList\":[" + codes + "]}").commit();
        context.getSharedPreferences("sp_employees", Context.MODE_PRIVATE).edit()
                .putString("sp_employees", employees).commit();
    }

    /** UserManager keeps what it read in memory; forget it so the next read is from disk. */
    public static void forget() throws Exception {
        for (String name : new String[]{"permissionCodes", "employees"}) {
            Field field = UserManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}

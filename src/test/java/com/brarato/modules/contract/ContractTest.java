package com.brarato.modules.contract;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.form.helper.Form;
import com.brarato.form.model.Element;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Base of the contract tests: the company's preferences they need, and the forms of the screens. */
public abstract class ContractTest extends AppTest {
    /** Tenant contracts paid every 3 months; the regular deposit; owner cycles and payment kinds. */
    protected static final String PREFERENCES = "{\"comm\":{\"bestSign\":1},"
            + "\"fmContract\":{\"cycleList\":[{\"id\":3,\"name\":\"付3\",\"isShow\":true}]},"
            + "\"flContract\":{\"cycleList\":[{\"id\":1,\"name\":\"付1\",\"isShow\":true,\"isHobby\":true}],"
            + "\"depositList\":[{\"id\":1,\"name\":\"常规押金\",\"isShow\":true},{\"id\":2,\"name\":\"门卡押金\",\"isShow\":true}],"
            + "\"addFeeList\":[{\"id\":5,\"name\":\"管理费\",\"feeType\":5,\"isShow\":true}],"
            + "\"advanceList\":[{\"id\":2,\"name\":\"每月\",\"isShow\":true,\"isHobby\":true,\"advance\":5}]},"
            + "\"receType\":{\"flReceTypeList\":[{\"id\":1,\"name\":\"现金\",\"isShow\":true,\"isHobby\":true}]},"
            + "\"billList\":[{\"id\":9,\"name\":\"水费\",\"type\":0,\"level\":2,\"status\":1},"
            + "{\"id\":10,\"name\":\"网费\",\"type\":0,\"level\":2,\"status\":1}]}";

    @Before
    public void preferences() throws Exception {
        forgetUser();
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_preference", Context.MODE_PRIVATE)
                .edit().putString("sp_preference", PREFERENCES).commit();
    }

    /**
     * Lets answers still on their way (a phone looked up as it was shown) reach the screen now
     * rather than during the next test.
     */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    protected static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    /** The form shown in [list], once it has rows. */
    protected static Form form(RecyclerView list) {
        waitFor(() -> list.getAdapter() instanceof Form && list.getAdapter().getItemCount() > 0);
        return (Form) list.getAdapter();
    }

    @SuppressWarnings("unchecked")
    protected static <T> Element<T> element(Form form, String tag) {
        return (Element<T>) form.getElementByTag(tag);
    }

    /** The row now showing the element with [tag], scrolled into view. */
    protected static View row(Form form, String tag) {
        int position = form.elementPosition(tag);
        form.getRecyclerView().scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        form.getRecyclerView().measure(0, 0);
        form.getRecyclerView().layout(0, 0, 1080, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        return form.getRecyclerView().findViewHolderForAdapterPosition(position).itemView;
    }
}

package com.brarato.modules.billcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.filter.DropDownMenu;
import com.brarato.filter.elements.FilterView;
import com.brarato.modules.billcenter.ui.activity.BillDetailActivity;
import com.google.gson.Gson;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the bill and approval tests: a signed-in user's permissions and settings, and reading screens. */
public abstract class BillTestBase extends AppTest {

    protected static final String BILL = "{\"id\":7,\"contractId\":3,\"paymentType\":1,\"billType\":1,\"hasPay\":1,\"status\":2,"
            + "\"typeName\":\"租金\",\"firstName\":\"张三\",\"address\":\"阳光花园1-101\",\"payment\":1500,\"recePayment\":500,"
            + "\"leftPayment\":1000,\"rentAmount\":1500,\"deadLine\":\"2024-05-01\",\"canSplit\":1,\"recordList\":[{\"id\":11,"
            + "\"typeName\":\"房租\",\"hasPay\":1,\"amount\":1500,\"leftPayment\":1000,\"recePayment\":500,"
            + "\"rentStart\":\"2024-05-01\",\"rentEnd\":\"2024-05-31\"}]}";

    /** Opens the details as the bill lists do, once they have loaded. */
    protected BillDetailActivity openBill() throws IOException {
        answer("GET", "payments/7", BILL);
        answer("GET", "payments/7/pays", "{\"data\":[{\"hasPay\":1,\"amount\":500,\"payDateStr\":\"2024-04-20\","
                + "\"receTypeStr\":\"微信\",\"statusStr\":\"待审批\"}]}");
        BillDetailActivity screen = openRoute(BillDetailActivity.class, "bill_detail", java.util.Map.of("paymentId", 7));
        waitFor(() -> screen.getInfo() != null);
        return screen;
    }

    /**
     * Screens are touched, as on a phone: no view takes the focus by itself, so the rows that
     * refresh when an input loses it do not pass it round.
     */
    @Before
    public void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** The user holds the permission [codes]; the company's settings are [preferences]. */
    protected static void signedIn(String preferences, String... codes) {
        save("sp_permissionCodes", "{\"codeList\":" + new Gson().toJson(codes) + "}");
        save("sp_preference", preferences);
    }

    private static void save(String key, String json) {
        RuntimeEnvironment.getApplication().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** Every text shown under [view], a list laid out in full. */
    protected static String texts(View view) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 20000);
        }
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Taps the view under [root] that shows [text]. */
    protected static void click(View root, String text) {
        texts(root);
        View found = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), found);
        View clicked = found;
        while (!clicked.hasOnClickListeners() && clicked.getParent() instanceof View) clicked = (View) clicked.getParent();
        (clicked.hasOnClickListeners() ? clicked : found).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of [list] that shows [text]. */
    protected static View row(RecyclerView list, String text) {
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** The list under [root] whose adapter is an [adapter]; the filter menu holds lists of its own. */
    protected static RecyclerView list(View root, Class<?> adapter) {
        if (root instanceof RecyclerView && adapter.isInstance(((RecyclerView) root).getAdapter())) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i), adapter);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The filter views under [root], in the order of their tabs. */
    protected static List<FilterView<?>> filters(View root, List<FilterView<?>> found) {
        if (root instanceof FilterView) found.add((FilterView<?>) root);
        else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) filters(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    /** Opens the tab [tab] of [menu] and picks its option at [position]. */
    protected static void choose(DropDownMenu menu, int tab, int position) {
        menu.getTabMenuImageView(tab).performClick();
        RecyclerView options = filters(menu, new ArrayList<>()).get(tab).findViewById(R.id.recyclerView);
        texts(options);
        options.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the screen until it has shown the toast [text]. */
    protected static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Types [value] into [edit] and leaves it, as the user moving on would. */
    protected static void type(View edit, String value) {
        ((TextView) edit).setText(value);
        if (edit.getOnFocusChangeListener() != null) edit.getOnFocusChangeListener().onFocusChange(edit, false);
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Confirms the dialog shown last. */
    protected static void confirm() {
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveBtn).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected static Intent next(Activity screen) {
        shadowOf(getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}

/*
 * Builds a DropDownMenu in a Robolectric activity with two bill filter views wired through
 * DropDownMenuHelper, then drives it by tapping tabs and list rows. The listener merges each
 * emitted value map into got. The test then checks whether the menu is open, which tab is current,
 * the tab's text and what the listener received.
 */
package com.brarato.filter;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.filter.elements.FilterView;
import com.brarato.modules.filtermenu.ui.view.FilterViewsBill;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DropDownMenuTest extends AppTest {

    /** Taps the row at [position] of the list in [view], after laying it out. */
    private static void choose(FilterView<?> view, int position) {
        // Idling the main looper lets the RecyclerView lay out; before that the view holder lookup
        // finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = view.findViewById(com.brarato.R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String tabText(DropDownMenu menu, int tab) {
        // The tab title is the first child of the LinearLayout that also holds the tab's image.
        return ((TextView) ((LinearLayout) menu.getTabMenuImageView(tab).getParent()).getChildAt(0)).getText().toString();
    }

    @Test
    public void choosingAnItemClosesTheMenuAndHandsTheChoiceToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DropDownMenu menu = new DropDownMenu(activity);
        activity.setContentView(menu);
        FilterViewsBill bill = new FilterViewsBill(activity);
        FilterView<?> billType = bill.createFilterViewBillType("账单类型", "paymentType");
        FilterView<?> time = bill.createFilterViewTime("时间", "rentStart", "rentEnd");
        Map<String, Object> got = new HashMap<>();
        // putAll keeps keys whose value is null, which the clearing check further down needs.
        DropDownMenuHelper.Companion.createInstance(menu)
                .addFilterView(billType).addFilterView(time)
                .valueChange(got::putAll)
                .build();
        assertEquals("账单类型", tabText(menu, 0));

        // Tapping the image of tab 0 opens the menu on that tab.
        menu.getTabMenuImageView(0).performClick();
        assertTrue(menu.isShowing());
        assertEquals(0, menu.getCurrentTabPosition());
        // Row 2 gives paymentType 2, closes the menu and shows its label on the tab.
        choose(billType, 2);
        assertFalse(menu.isShowing());
        assertEquals(2, got.get("paymentType"));
        assertEquals("押金", tabText(menu, 0));

        // "全部" sends null for the key, so the filter is cleared; the tab shows its title again.
        menu.getTabMenuImageView(0).performClick();
        choose(billType, 0);
        // The key is present with null, not just absent.
        assertTrue(got.containsKey("paymentType"));
        assertNull(got.get("paymentType"));
        assertEquals("账单类型", tabText(menu, 0));

        // A tab made unclickable through its image does not open.
        menu.getTabMenuImageView(1).setClickable(false);
        ((LinearLayout) menu.getTabMenuImageView(1).getParent()).performClick();
        assertFalse(menu.isShowing());
    }
}

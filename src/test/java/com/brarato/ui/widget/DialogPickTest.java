/*
 * Checks three widgets hosted by a bare FragmentActivity: the confirm action of WarningDialog, the
 * index that BottomSheet's pick list hands back, and the start date chosen through
 * CustomDateRange's picker. Each test opens the widget, finds its dialog through ShadowDialog or
 * the fragment manager, and clicks its views. It then checks the callback values or the widget's
 * state. Kotlin function parameters are given as Java lambdas that return Unit.INSTANCE.
 */
package com.brarato.ui.widget;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.R;
import com.brarato.ui.widget.dialog.BottomSheet;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import unnamed.WarningDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogPickTest extends AppTest {

    @Test
    public void warningDialogRunsTheActionOnlyOnConfirm() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A mutable counter that the lambda can capture.
        AtomicInteger confirmed = new AtomicInteger();
        WarningDialog.Companion.show(activity, "确定删除该账单？", () -> { confirmed.incrementAndGet(); return Unit.INSTANCE; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog without running the action, so the count stays 0.
        dialog.findViewById(R.id.negativeBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, confirmed.get());

        // A second dialog is shown for the confirm case, and getLatestDialog now returns the new
        // one.
        WarningDialog.Companion.show(activity, "确定删除该账单？", () -> { confirmed.incrementAndGet(); return Unit.INSTANCE; });
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveBtn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed.get());
    }

    @Test
    public void bottomSheetHandsBackThePickedIndexWithoutTheTitleRow() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // -1 stands for "nothing picked yet".
        AtomicInteger picked = new AtomicInteger(-1);
        BottomSheet.Companion.showPick(activity, "选择操作", Arrays.asList("编辑", "删除", "分享"),
                index -> { picked.set(index); return Unit.INSTANCE; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Running the looper lets the RecyclerView lay out its rows so that the view holders
        // exist.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        // Adapter position 0 is the title row; clicking it hands back nothing.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(-1, picked.get());
        // Position 3 is the third option, handed back as index 2 because the title row is not
        // counted, and the pick also closes the sheet.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(2, picked.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dateRangeKeepsThePickedStartDate() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The cdr_endDate attribute becomes the picker's maximum date, as the next assertion
        // shows.
        CustomDateRange range = new CustomDateRange(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.cdr_endDate, "2024-03-31").build());
        activity.setContentView(range);
        range.findViewById(R.id.txt_start_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("date_range");
        assertEquals("2024-03-31", new SimpleDateFormat("yyyy-MM-dd").format(picker.getMaxDate().getTime()));
        // Months are zero-based here, so (2024, 0, 15) is 15 January 2024.
        picker.onDayOfMonthSelected(2024, 0, 15);
        // Only the OK click commits the selection to the range widget, both to its start date and
        // to its label.
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals("2024-01-15", new SimpleDateFormat("yyyy-MM-dd").format(range.getStartDate()));
        assertEquals("2024-01-15", ((TextView) range.findViewById(R.id.txt_start_date)).getText().toString());
    }
}

/*
 * Tests the form package in a Robolectric activity. Form binds Element models to a RecyclerView,
 * checks their rules and collects values keyed by tag. The tests cover a five-element form's rows,
 * validation and values; rules alone; date display and server formats with DateUtils month spans;
 * and an image preview plus an amount-with-date row driven through its views and a date picker.
 * Rows are read after idling the main looper so the adapter has bound them.
 */
package com.brarato.form;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.brarato.AppTest;
import com.brarato.form.ext.FormExtKt;
import com.brarato.form.helper.Form;
import com.brarato.form.model.DateAndTimePickerElement;
import com.brarato.form.model.DatePickerElement;
import com.brarato.form.model.EditElement;
import com.brarato.form.model.Element;
import com.brarato.form.model.PickerElement;
import com.brarato.form.model.TextElement;
import com.brarato.form.model.helpers.DoubleDate;
import com.brarato.form.rule.RequiredRule;
import com.brarato.form.rule.Rule;
import com.brarato.form.utils.DateUtils;
import com.brarato.ui.form.DateInputBean;
import com.brarato.ui.form.DateInputImageElement;
import com.brarato.ui.form.ImagePreviewSelectorElement;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import faraday.utils.FaradayMedia;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormTest extends AppTest {

    private static Date day(int year, int month, int dayOfMonth) {
        // The time is midnight and the month 1-based, hence the minus one.
        return new GregorianCalendar(year, month - 1, dayOfMonth).getTime();
    }

    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void formShowsElementsRefusesAnEmptyRequiredOneAndHandsBackTheValues() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        screen.setContentView(list);
        Form form = new Form(screen, list);
        // Options are Integers; setOptionToString supplies their shown text.
        PickerElement<Integer> type = PickerElement.createInstance("type").setOptions(Arrays.asList(1, 2));
        type.setOptionToString(option -> option == 1 ? "月付" : "季付");
        List<Element<?>> elements = new ArrayList<>();
        elements.add(EditElement.eText("name").setTitle("姓名").addRule(Rule.required("请填写姓名")));
        // minFloat takes the below-minimum message first and the empty-value message second.
        elements.add(EditElement.eFloat("amount").setTitle("金额").addRule(Rule.minFloat(0f, "金额需大于0", "请填写金额")));
        elements.add(type.setTitle("付款方式").setValue(1));
        elements.add(DatePickerElement.createInstance("start").setTitle("开始").setValue(day(2024, 3, 5)));
        // The note is hidden unless type is 2; passing "type" lists the tag whose changes make the
        // form check this again.
        elements.add(TextElement.createInstance("note").setValue("季付说明")
                .hidden(f -> !Integer.valueOf(2).equals(f.getElementByTag("type").getValue()), "type"));
        form.replaceElements(elements);

        // Four rows are shown; the note is hidden while the type is 1.
        assertEquals(4, form.getItemCount());
        assertEquals("姓名", ((TextView) row(list, 0).findViewById(R.id.elementTitle)).getText().toString());
        // Option 1 shows through optionToString as its text.
        assertEquals("月付", ((TextView) row(list, 2).findViewById(R.id.elementValue)).getText().toString());
        assertEquals("2024-03-05", ((TextView) row(list, 3).findViewById(R.id.elementValue)).getText().toString());

        // Typed input is taken; the empty required name is refused with its rule's message.
        ((EditText) row(list, 1).findViewById(R.id.elementEdit)).setText("1,200.5");
        // The name is still empty, so validation fails and shows the first failing rule's message
        // as a toast. isValidForm returns all the messages.
        assertTrue(FormExtKt.extIsNotValid(form));
        assertEquals("请填写姓名", latestToast());
        assertEquals(Collections.singletonList("请填写姓名"), form.isValidForm());

        ((EditText) row(list, 0).findViewById(R.id.elementEdit)).setText("小王");
        assertFalse(FormExtKt.extIsNotValid(form));
        // false leaves out hidden elements, while true includes them. The picker sends the option
        // itself, and the date is sent as yyyy-MM-dd text.
        HashMap<String, Object> values = form.getValues(false);
        assertEquals("小王", values.get("name"));
        assertEquals(1200.5f, values.get("amount"));
        assertEquals(1, values.get("type"));
        assertEquals("2024-03-05", values.get("start"));
        assertFalse(values.containsKey("note"));
        assertEquals("季付说明", form.getValues(true).get("note"));

        // Changing the type shows the note row and sends it.
        type.setValue(2);
        // Idling lets the hidden check run and the rows update.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, form.getItemCount());
        assertEquals("季付说明", form.getValues(false).get("note"));
    }

    @Test
    public void rulesGiveTheirMessageForABadValueAndNullForAGoodOne() {
        Rule<Object> required = RequiredRule.required("必填");
        // null, blank text and an empty list all count as missing.
        assertEquals("必填", required.isValid(null));
        assertEquals("必填", required.isValid("  "));
        assertEquals("必填", required.isValid(new ArrayList<>()));
        assertNull(required.isValid("x"));

        Rule<Number> min = Rule.minFloat(0.1f, "月租金必须大于0.1", "请填写月租金");
        // null gets the empty message. 0.1 fails against a minimum of 0.1, so the value must be
        // greater than the bound.
        assertEquals("请填写月租金", min.isValid(null));
        assertEquals("月租金必须大于0.1", min.isValid(0.1f));
        assertNull(min.isValid(2000f));
        // The maximum is inclusive, since 100 passes and 100.5 fails; with false as the last
        // argument, null fails too.
        Rule<Number> max = Rule.maxFloat(100.0, "不能大于待处理金额", false);
        assertEquals("不能大于待处理金额", max.isValid(100.5f));
        assertEquals("不能大于待处理金额", max.isValid(null));
        assertNull(max.isValid(100));

        // With true, an empty phone passes; otherwise an 11-digit number is needed.
        assertNull(Rule.phone("手机号无效", true).isValid(""));
        assertEquals("手机号无效", Rule.phone("手机号无效", false).isValid("1380013800"));
        assertNull(Rule.phone("手机号无效", false).isValid("13800138000"));
        assertNull(Rule.idIdentityCard(true).isValid("11010519491231002X"));
        // The same checksum rule as in the identity-card helper applies, with a fixed message.
        assertEquals("请输入有效的证件号码", Rule.idIdentityCard(true).isValid("110105194912310021"));

        // Both ends are required, and the start is reported first.
        Rule<DoubleDate> range = Rule.doubleDateRule("请选择开始时间", "请选择结束时间");
        assertEquals("请选择开始时间", range.isValid(new DoubleDate(null, new Date())));
        assertEquals("请选择结束时间", range.isValid(new DoubleDate(new Date(), null)));
        assertNull(range.isValid(new DoubleDate(new Date(), new Date())));
    }

    @Test
    public void datesAreShownAndSentInTheirFormatsAndSpansEndTheDayBefore() {
        DatePickerElement date = DatePickerElement.createInstance("date");
        // With no value, the placeholder text is shown.
        assertEquals("请选择", date.getDisplayValue());
        date.setValue(day(2024, 12, 31));
        assertEquals("2024-12-31", date.getDisplayValue());
        assertEquals(Collections.singletonMap("date", "2024-12-31"), date.getServerValue());

        Calendar time = new GregorianCalendar(2024, 0, 2, 9, 5, 7);
        DateAndTimePickerElement payDate = DateAndTimePickerElement.newInstance("payDate");
        payDate.setValue(time.getTime());
        // Minutes are shown, while the server value carries seconds.
        assertEquals("2024-01-02 09:05", payDate.getDisplayValue());
        assertEquals(Collections.singletonMap("payDate", "2024-01-02 09:05:07"), payDate.getServerValue());

        // A span of n months ends the day before the same date n months on: January 15 plus 12
        // gives January 14 next year, and February 1 plus 1 gives February 29. A negative n walks
        // back to the start; 0 leaves the date as it is.
        assertEquals(day(2025, 1, 14), DateUtils.getDateStrLastMonthDate(day(2024, 1, 15), 12));
        assertEquals(day(2024, 1, 15), DateUtils.getDateStrLastMonthDate(day(2025, 1, 14), -12));
        assertEquals(day(2024, 2, 29), DateUtils.getDateStrLastMonthDate(day(2024, 2, 1), 1));
        assertEquals(day(2024, 3, 1), DateUtils.getDateStrLastMonthDate(day(2024, 3, 1), 0));
    }

    @Test
    public void readOnlyImagesOpenOnTheShownOneAndTheAmountRowKeepsItsDateAndPlainNumber() {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        screen.setContentView(list);
        Form form = new Form(screen, list);
        ImagePreviewSelectorElement images = new ImagePreviewSelectorElement("images").setEditable(false);
        // The server value is a JSON array of image URLs.
        images.setValue(FaradayMedia.Companion.fromServer("[\"https://img.test/a.jpg\",\"https://img.test/b.jpg\"]"));
        DateInputImageElement amount = DateInputImageElement.Companion.newInstance("amount");
        amount.setValue(new DateInputBean("2024-03-05", "100"));
        form.replaceElements(Arrays.asList(images, amount));

        // Tapped before the banner moves, the preview opens on the first image.
        row(list, 0).performClick();
        // The preview is the latest popup; its indicator shows position over count, here the first
        // of two.
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("1/2", ((TextView) preview.getContentView().findViewById(R.id.indicatorTxt)).getText().toString());
        // Dismissed so it does not stay open over the later steps.
        preview.dismiss();

        // Leaving the amount keeps the value's date, not today's.
        EditText field = row(list, 1).findViewById(R.id.valueTxt);
        // Focusing and then clearing focus triggers the row's leave handling, which stores the
        // typed amount.
        field.requestFocus();
        field.setText("200");
        field.clearFocus();
        assertEquals(new DateInputBean("2024-03-05", "200"), amount.getValue());

        // A picked date takes the amount without its grouping commas, so the row can show it again.
        ((EditText) row(list, 1).findViewById(R.id.valueTxt)).setText("1,234.5");
        row(list, 1).findViewById(R.id.dateTxt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker fragment is shown under the tag "time". The month passed next is 0-based, so
        // 2024, 3, 1 is April 1.
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("time");
        picker.onDayOfMonthSelected(2024, 3, 1);
        // The value changes only once OK is tapped.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        assertEquals(new DateInputBean("2024-04-01", "1234.5"), amount.getValue());
        // The row shows the stored plain number again, formatted to two decimals.
        assertEquals("1234.50", ((EditText) row(list, 1).findViewById(R.id.valueTxt)).getText().toString());
    }
}

/*
 * Checks the app's InputFilter classes by simulating one keystroke at the end of a field, and
 * checks MapRemoveNullUtil on a request map. The class runs under Robolectric without AppTest
 * because it needs only Android text classes.
 */
package com.brarato.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** What the input filters let into a field, and the cleaning of request maps. */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {
    /** The field's text after typing [typed] at the end of [text]. */
    private static String type(InputFilter filter, String text, String typed) {
        SpannableStringBuilder field = new SpannableStringBuilder(text);
        // The destination range is empty and sits at the end (start = end = length), which models
        // appending the typed text. A null return means the input is accepted unchanged; otherwise
        // the returned text replaces it.
        CharSequence kept = filter.filter(typed, 0, typed.length(), field, text.length(), text.length());
        // For example, "123.4" plus "5" is accepted, giving "123.45".
        return field.append(kept == null ? typed : kept).toString();
    }

    @Test
    public void decimalsKeepTheirDigitLimits() {
        // With (6, 2), the cases show at most two decimals ("123.45" + "6" is refused) and at most
        // six digits without a point ("123456" + "7" is refused).
        DecimalFilter money = new DecimalFilter(6, 2);
        assertEquals("123.45", type(money, "123.4", "5"));
        assertEquals("123.45", type(money, "123.45", "6"));
        assertEquals("123456", type(money, "123456", "7"));
        // Letters and the minus sign are refused; with 0 as the second argument the decimal point
        // is refused too.
        assertEquals("12", type(money, "12", "a"));
        assertEquals("12", type(money, "12", "-"));
        assertEquals("12", type(new DecimalFilter(6, 0), "12", "."));
    }

    @Test
    public void symbolsEmojiAndSpacesAreDropped() {
        // Symbols and spaces are dropped while letters stay, so "-X " keeps only X, and the middle
        // dot before "Li" goes as well.
        assertEquals("330106X", type(new SymbolFilter(), "330106", "-X "));
        assertEquals("张三Li", type(new SymbolFilter(), "张三", "·Li"));
        // Both the surrogate-pair emoji and the single-char ☺ are removed.
        assertEquals("好的", type(new EmojiFilter(), "好", "\uD83D\uDE00的☺"));
        // BlankFilter drops the ASCII space and the ideographic space U+3000 but keeps the
        // newline.
        assertEquals("a\nb", type(new BlankFilter(), "a", " \n\u3000b"));
        assertEquals("ok", type(new BlankFilter(), "o", "k"));
    }

    @Test
    public void nullValuesAreRemovedFromRequestMaps() {
        Map<String, Object> map = new HashMap<>();
        map.put("houseId", 3);
        map.put("roomId", null);
        map.put("remark", "");
        // Only the null entry goes, so 3 entries become 2; an empty string is not treated as null.
        MapRemoveNullUtil.INSTANCE.removeNullValue(map);
        assertEquals(2, map.size());
        assertEquals("", map.get("remark"));
    }
}

/*
 * Checks the static helpers under base.utils against fixed inputs: identity-card validation and
 * birthday/sex extraction, number formatting and parsing, phone-number matching, MD5 hex digests
 * and the empty checks. Each test calls the helpers directly and asserts on their return values,
 * keeping no state of its own.
 */
package com.brarato.base;

import com.brarato.AppTest;
import com.brarato.base.utils.EmptyUtils;
import com.brarato.base.utils.IdCardUtils;
import com.brarato.base.utils.MD5;
import com.brarato.base.utils.NumberUtils;
import com.brarato.base.utils.PhoneJudgeUtils;
import com.brarato.base.utils.StringUtils;
import java.util.Collections;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseUtilsTest extends AppTest {

    @Test
    public void idCardNeedsItsChecksumAndLength() {
        assertTrue(IdCardUtils.validateCard("11010519491231002X"));
        // A lower-case x is accepted as the check character as well as an upper-case X.
        assertTrue(IdCardUtils.validateCard("11010519491231002x"));
        assertTrue(IdCardUtils.validateCard("320106198808081232"));
        // Only the last character differs from the number accepted just above, so validation
        // recomputes the check character from the first 17 rather than only checking the format.
        assertFalse("wrong check character", IdCardUtils.validateCard("320106198808081233"));
        assertFalse("wrong check character", IdCardUtils.validateCard("110105194912310021"));
        // The date part reads as February 30, which is refused, so the birthday is checked against
        // the calendar.
        assertFalse("no such day", IdCardUtils.validateCard("110105194902300028"));
        // Old 15-digit numbers pass without a check character, while 17 and 19 characters fail, so
        // only 15 and 18 are valid lengths.
        assertTrue("15 digits", IdCardUtils.validateCard("110105491231002"));
        assertFalse("17 characters", IdCardUtils.validateCard("11010519491231002"));
        assertFalse("19 characters", IdCardUtils.validateCard("11010519491231002X1"));
        assertFalse(IdCardUtils.validateCard(null));

        // The result is a map keyed by "birthday" and "sexCode"; "19880808" inside the number
        // comes back as "1988-08-08". The expected sexes match the 17th digit's parity: 3 is odd
        // and gives M, 2 is even and gives F.
        Map<String, String> person = StringUtils.getBirAgeSex("320106198808081232");
        assertEquals("1988-08-08", person.get("birthday"));
        assertEquals("M", person.get("sexCode"));
        assertEquals("F", StringUtils.getBirAgeSex("11010519491231002X").get("sexCode"));
    }

    @Test
    public void formatNumKeepsAtMostTwoDecimals() {
        // Trailing zeros are dropped and at most two decimals kept, with no grouping: 12.50 gives
        // "12.5", 3.0 gives "3", and 1234.567 rounds to "1234.57".
        assertEquals("12.5", NumberUtils.INSTANCE.formatNum(12.50));
        assertEquals("3", NumberUtils.INSTANCE.formatNum(3.0));
        assertEquals("1234.57", NumberUtils.INSTANCE.formatNum(1234.567));
        // A float is accepted and prints as "0.1", and an int prints without a decimal point.
        assertEquals("0.1", NumberUtils.INSTANCE.formatNum(0.1f));
        assertEquals("100", NumberUtils.INSTANCE.formatNum(100));
        assertEquals("0", NumberUtils.INSTANCE.formatNum(null));
        // parse skips the currency sign and keeps the minus, and null parses to a zero value
        // rather than failing.
        assertEquals(-12.5, NumberUtils.INSTANCE.parse("¥-12.50").doubleValue(), 0);
        assertEquals(0, NumberUtils.INSTANCE.parse(null).signum());
    }

    @Test
    public void phoneNumbersAreElevenDigitsFromOne() {
        // A match needs exactly 11 characters, all digits, starting with 1; null gives false.
        assertTrue(PhoneJudgeUtils.INSTANCE.isPhoneNum("13800138000"));
        assertFalse(PhoneJudgeUtils.INSTANCE.isPhoneNum("23800138000"));
        assertFalse(PhoneJudgeUtils.INSTANCE.isPhoneNum("1380013800"));
        assertFalse(PhoneJudgeUtils.INSTANCE.isPhoneNum("1380013800a"));
        assertFalse(PhoneJudgeUtils.INSTANCE.isPhoneNum(null));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // Digests are 32 lower-case hex characters. The non-ASCII case pins which byte encoding
        // the text is hashed in.
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5.getMD5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
        assertEquals("bce3c80f5297476ad6f0d7fc0b1a7949", MD5.getMD5("寓小二"));
    }

    @Test
    public void emptyMeansNullOrNothingInside() {
        // null, empty strings, empty collections, maps and arrays all count as empty. A single
        // space does not, so no trimming happens, and a non-null number such as 0 is never empty.
        assertTrue(EmptyUtils.isEmpty(null));
        assertTrue(EmptyUtils.isEmpty(""));
        assertTrue(EmptyUtils.isEmpty(Collections.emptyList()));
        assertTrue(EmptyUtils.isEmpty(Collections.emptyMap()));
        assertTrue(EmptyUtils.isEmpty(new String[0]));
        assertFalse(EmptyUtils.isEmpty(" "));
        assertTrue(EmptyUtils.isNotEmpty("a"));
        assertTrue(EmptyUtils.isNotEmpty(Collections.singletonList(1)));
        assertTrue(EmptyUtils.isNotEmpty(0));
    }
}

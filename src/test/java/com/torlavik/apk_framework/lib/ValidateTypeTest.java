/*
 * Checks ValidateType.check against pass and fail samples for each kind of value, and checks
 * IDCard parsing. The two helpers run one assertion per sample and label it with the type and
 * value, so a failure names the exact case. The tests pin format rules such as leading zeros,
 * digit counts, ranges and case, so editing a pattern in ValidateType will show up here first.
 */
package com.torlavik.apk_framework.lib;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ValidateTypeTest {

    private static void pass(ValidateType type, Object... values) {
        for (Object value : values) {
            assertTrue(type + " " + value, type.check(value));
        }
    }

    /**
     * Shadows JUnit's fail in this class: it asserts that each value is rejected and throws
     * nothing itself.
     */
    private static void fail(ValidateType type, Object... values) {
        for (Object value : values) {
            assertFalse(type + " " + value, type.check(value));
        }
    }

    @Test
    public void everyExampleThatAnEnumCarriesPasses() {
        for (ValidateType type : ValidateType.values()) {
            // Every type that carries a non-null example must accept that example.
            if (type.getExample() != null) {
                pass(type, type.getExample());
            }
        }
    }

    @Test
    public void emptyAndNumbers() {
        pass(ValidateType.NULL, null, "", " \t");
        // The number 0 is not treated as empty.
        fail(ValidateType.NULL, "a", 0);
        pass(ValidateType.NUMBER, "0", "-1.5", "0.25", "123", 1.5e300);
        // NUMBER rejects a leading zero before other digits, a trailing dot, "-0" and a 20-digit
        // string, yet accepts a Double object.
        fail(ValidateType.NUMBER, "01.5", "1.", "-0", "12345678901234567890", " ");
        // This type allows leading zeros such as "007" but rejects fractions and negatives.
        pass(ValidateType.NUMBER_GT_EQ_0, "0", "007");
        fail(ValidateType.NUMBER_GT_EQ_0, "-1", "1.5");
        pass(ValidateType.INTEGER, "0", "2147483647", "-123");
        // The int range is enforced, so 2147483647 passes and 2147483648 fails.
        fail(ValidateType.INTEGER, "2147483648", "01", "-0", "1.0");
        pass(ValidateType.LONG, "9223372036854775807");
        fail(ValidateType.LONG, "92233720368547758070", "1e3");
        pass(ValidateType.DOUBLE, "3.14");
        // Money allows at most two decimals, and a bare trailing dot such as "100." passes.
        pass(ValidateType.MONEY, "100.00", "-3.5", "100.", "0.5");
        fail(ValidateType.MONEY, "1.234", "abc");
    }

    @Test
    public void contactsNamesAndExpressions() {
        pass(ValidateType.MOBILE, "13800000000");
        // A mobile number needs exactly 11 digits starting with 1.
        fail(ValidateType.MOBILE, "23800000000", "1380000000");
        pass(ValidateType.PHONE, "010-12345678", "075512345678", "13800000000");
        fail(ValidateType.PHONE, "12345");
        pass(ValidateType.EMAIL, "a.b-c@mail.example.com");
        fail(ValidateType.EMAIL, "a@b", "@example.com");
        // URL only rejects blank text; any other word passes.
        pass(ValidateType.URL, "anything");
        fail(ValidateType.URL, " ");
        pass(ValidateType.CHARS_NUMS_UNDERLINE, "a_1");
        fail(ValidateType.CHARS_NUMS_UNDERLINE, "a-1");
        pass(ValidateType.CHARS_NUMS_M_UNDERLINE, "a-1_b");
        fail(ValidateType.CHARS_NUMS_M_UNDERLINE, "a 1");
        pass(ValidateType.VAR_NAME, "_Abc1");
        fail(ValidateType.VAR_NAME, "1abc");
        pass(ValidateType.OBJ_ATTR_NAME, "obj.attr", "name");
        // OBJ_ATTR_NAME allows at most one dot, and function calls follow the same limit.
        fail(ValidateType.OBJ_ATTR_NAME, "a.b.c");
        pass(ValidateType.FUNCTION_CALL, "obj.fn(a, b)");
        fail(ValidateType.FUNCTION_CALL, "a.b.c()");
        pass(ValidateType.ARRAY_ITEM, "list[0]", "obj.list[key]");
        fail(ValidateType.ARRAY_ITEM, "list[]");
        pass(ValidateType.ARRAY_ADD_NAME, "list[]");
        // The field name must be in brackets; spaces around the whole expression are allowed.
        pass(ValidateType.DB_FIELD_ADD_SUB, "[count] + 1", " [total]-2.5 ");
        fail(ValidateType.DB_FIELD_ADD_SUB, "count + 1");
        pass(ValidateType.JSON, "{a:1}", "{ }", new StringBuffer("{a:1}"));
        // JSON here accepts only objects with unquoted keys and also takes a StringBuffer; quoted
        // keys and arrays fail.
        fail(ValidateType.JSON, "{\"a\":1}", "[1]");
        pass(ValidateType.IP, "127.0.0.1", "255.255.255.0");
        // Each of four octets must be 0 to 255.
        fail(ValidateType.IP, "256.1.1.1", "1.2.3");
        pass(ValidateType.IMG, "/upload/a.jpg");
    }

    @Test
    public void datesTimesAndBooleans() {
        // DATE checks form only: February 31 passes, while month 13 and a two-digit year fail.
        pass(ValidateType.DATE, "2018-3-5", "2018-02-31");
        fail(ValidateType.DATE, "2018-13-01", "18-01-01");
        pass(ValidateType.TIME_HMS, "23:59:59");
        // Hours need two digits and stop at 23.
        fail(ValidateType.TIME_HMS, "24:00:00", "8:00:00");
        pass(ValidateType.DATE_TIME, "2018-03-12 08:20:32");
        pass(ValidateType.TIME, "2018-03-12 08:20:32", "08:20:32");
        // TIME takes a full date-time or a time alone, but not a date alone.
        fail(ValidateType.TIME, "2018-03-12");
        pass(ValidateType.BOOL, "TRUE", "False");
        fail(ValidateType.BOOL, "1");
        assertEquals(ValidateType.DOUBLE, ValidateType.from("Float"));
        // Float maps to DOUBLE, and Date maps to STRING.
        assertEquals(ValidateType.STRING, ValidateType.from("Date"));
    }

    @Test
    public void idCardChecksItsSumAndReadsAgeSexAndArea() {
        IDCard card = IDCard.build("11010519491231002X");
        assertTrue(card.validate());
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - 1949;
        // The birthday is 12-31, so age drops by one before that day: on 06-15 of a later year,
        // 615 < 1231 and the age is that year minus 1949, minus 1.
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DATE) < 1231) {
            age--;
        }
        assertEquals(Integer.valueOf(age), card.getAge());
        assertEquals(Integer.valueOf(2), card.getSex());
        assertEquals("110105", card.getArea());
        // A lowercase check letter is accepted.
        assertTrue(IDCard.build("11010519491231002x").validate());
        pass(ValidateType.ID_CARD, "11010519491231002X");

        // Changing only the last character breaks the check sum.
        assertFalse(IDCard.build("110105194912310021").validate());
        IDCard shortCard = IDCard.build("1101051949123100");
        assertFalse(shortCard.validate());
        // A 16-character number fails validation and yields no age.
        assertNull(shortCard.getAge());
        fail(ValidateType.ID_CARD, "110105194912310021", null);
    }
}

/*
 * Checks Tools, a bag of static helpers for key-value text, merging objects into maps, numbers,
 * HTML stripping, calendar math, random strings, date parsing and enum lookups. Each test pins
 * exact outputs for normal, blank and malformed input. The date test expects fixed epoch values
 * for a GMT+8 clock, and the enum test relies on the numeric values and labels that ValidateType
 * carries.
 */
package com.torlavik.apk_framework.lib;

import com.torlavik.apk_framework.photo.CropType;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ToolsTest {

    @Test
    public void keyValueTextAndMaps() {
        // Pairs split on "&" and then at the first "=": "b=" (empty value), "=c" (empty key) and
        // the empty tail after the last "&" are dropped, which leaves a and d.
        Map<String, Object> map = Tools.kvToMap("a=1&b=&=c&d=x=y&");
        assertEquals(2, map.size());
        assertEquals("1", map.get("a"));
        assertEquals("x=y", map.get("d"));
        // When no pair survives, the result is null rather than an empty map.
        assertNull(Tools.kvToMap("a=&=b"));
        assertNull(Tools.kvToMap(" "));

        Map<String, Object> ordered = new LinkedHashMap<>();
        ordered.put("a", 1);
        ordered.put("b", "x");
        // Pairs are joined in the map's iteration order, which is why a LinkedHashMap is used
        // here.
        assertEquals("a=1&b=x", Tools.mapToKv(ordered));
        assertEquals("", Tools.mapToKv(new HashMap<String, Object>()));
        assertEquals("", Tools.mapToKv(null));

        // Items are split on "," and then at the first ":" with leading space trimmed; "b:" and
        // ":z" are dropped, leaving 2 entries.
        Map<String, Object> round = Tools.roundStrToMap(" a:1,b:,c:x:y,:z");
        assertEquals(2, round.size());
        assertEquals("1", round.get("a"));
        assertEquals("x:y", round.get("c"));
        // The array keeps one slot per item: an item with no colon, or an empty item, becomes "".
        assertArrayEquals(new String[]{"a", "", "", "c"}, Tools.roundStrToArray("a:1,bad,,c:3"));

        // Keys without quotes are accepted, and the number stays an Integer.
        Map<String, Object> json = Tools.jsonToMap("{a:1,b:\"x\"}");
        assertEquals(1, json.get("a"));
        assertEquals("x", json.get("b"));
        // Text holding a JSON array, not an object, gives null.
        assertNull(Tools.jsonToMap("[1,2]"));
    }

    @Test
    public void mergeLetsTheLaterObjectWin() {
        Map<String, Object> first = new HashMap<>();
        first.put("name", "first");
        first.put("only", 1);
        ModelXTest.Bean bean = new ModelXTest.Bean();
        bean.setName("bean");
        // Later arguments overwrite earlier ones and a null argument is skipped, so the bean's
        // name wins and "only" survives from the first map.
        Map<String, Object> merged = Tools.mergeObjToMap(first, null, bean);
        assertEquals("bean", merged.get("name"));
        assertEquals(1, merged.get("only"));
        assertNull(Tools.mergeObjToMap());
    }

    @Test
    public void textNumbersAndHtml() {
        assertEquals(7L, Tools.parseLong("x", 7L));
        // A piece that will not parse becomes 0 rather than ending the whole conversion.
        assertArrayEquals(new int[]{1, 0, 3}, Tools.toIntArray("1,x,3"));
        assertNull(Tools.toIntArray(""));
        assertNull(Tools.toIntArray(new String[0]));
        // script and style blocks are removed together with their content, whatever the tag case,
        // and the result has a single separator between the words and none at either end.
        assertEquals("a b", Tools.clearHtmlTag("<p>a<script>x()</script><STYLE>p{}</STYLE><b>b</b></p>", " "));
        assertEquals("ab", Tools.clearHtmlTag("<p>a<b>b</b></p>"));
        // 3725 seconds is 1 h 2 min 5 s; the seconds are dropped, and 90000 seconds reads as 25:00
        // with no wrap at 24 hours.
        assertEquals("01:02", Tools.daySecondToString(3725));
        assertEquals("25:00", Tools.daySecondToString(90000));
        // W pads with zeros up to the width but never shortens a longer number.
        assertEquals("007", Tools.W(7, 3));
        assertEquals("1234", Tools.W(1234, 2));
        // cutstr keeps the first 3 characters and adds an ellipsis; shorter text is returned as it
        // is.
        assertEquals("abc…", Tools.cutstr("abcdef", 3));
        assertEquals("ab", Tools.cutstr("ab", 3));
    }

    @Test
    public void monthDaysFollowTheGregorianRule() {
        // Leap years follow the 400/100/4 rule: 2000 and 2024 are leap years, 1900 is not, and an
        // invalid month such as 13 gives 0.
        assertEquals(29, Tools.getMonthDays(2000, 2));
        assertEquals(28, Tools.getMonthDays(1900, 2));
        assertEquals(29, Tools.getMonthDays(2024, 2));
        assertEquals(30, Tools.getMonthDays(2023, 4));
        assertEquals(31, Tools.getMonthDays(2023, 12));
        assertEquals(0, Tools.getMonthDays(2023, 13));
    }

    @Test
    public void randomStaysInItsBoundsAndAlphabet() {
        boolean low = false, high = false;
        // Both bounds are inclusive, and with 500 draws the chance of never hitting 1, or never 3,
        // is (2/3)^500, so the final check fails only if a bound is unreachable.
        for (int i = 0; i < 500; i++) {
            int n = Tools.random(1, 3);
            assertTrue(n >= 1 && n <= 3);
            low |= n == 1;
            high |= n == 3;
        }
        assertTrue(low && high);
        assertTrue(Tools.random(40).matches("[A-Z0-9]{40}"));
        assertTrue(Tools.random(40, true).matches("[0-9]{40}"));
    }

    @Test
    public void datesParseInGmt8() {
        // Midnight on 2018-08-01 at GMT+8 is 1533081600 s UTC minus 28800 s, giving 1533052800 s;
        // adding 10:20:30 (37230 s) gives 1533090030.
        assertEquals(1533052800000L, Tools.getDateTimeMilliSecond("2018-08-01"));
        assertEquals(1533090030000L, Tools.getDateTimeMilliSecond("2018-08-01 10:20:30"));
        // Fractional seconds are ignored, and text that cannot be parsed, blank included, gives 0.
        assertEquals(1533090030000L, Tools.getDateTimeMilliSecond("2018-08-01 10:20:30.5"));
        assertEquals(0L, Tools.getDateTimeMilliSecond("not a date"));
        assertEquals(0L, Tools.getDateTimeMilliSecond(" "));

        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DATE),
                Tools.parseUploadDirFormat(null));
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), Tools.parseUploadDirFormat("y-m"));
    }

    @Test
    public void enumsFoundByValueAndMadeIntoSelects() {
        assertSame(ValidateType.MOBILE, Tools.findENumX(ValidateType.class, 3));
        assertNull(Tools.findENumX(ValidateType.class, 999));
        // CropType yields nothing for value 1, so the lookup gives null.
        assertNull(Tools.findENumX(CropType.class, 1));
        assertEquals("email", Tools.toENumXName(ValidateType.class, 5));
        assertEquals("", Tools.toENumXName(ValidateType.class, 999));
        String select = Tools.toCtrlSelect(ValidateType.class, "type", 3);
        // The first option has value 0 and is always present; only the option matching the given
        // value is marked selected.
        assertTrue(select.startsWith("<select name=\"type\"><option value=\"0\">空</option>"));
        assertTrue(select.contains("<option value=\"3\" selected=\"selected\">手机号</option>"));
        assertTrue(select.contains("<option value=\"4\">固话</option>"));
        assertEquals(Tools.toCtrlSelect(ValidateType.class, "type", null), Tools.toCtrlSelect(ValidateType.class, "type"));
    }
}

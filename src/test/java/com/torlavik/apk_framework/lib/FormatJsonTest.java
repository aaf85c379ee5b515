/*
 * Checks how Format turns loose values into numbers and booleans and how Json reads, merges and
 * writes org.json data. Each test calls the static helpers with good, blank and unparseable input
 * and pins the result, so it shows which input falls back to null, to a default or to zero. The
 * encode test reuses ModelXTest.Bean, so a change to how beans become maps also shows up here.
 */
package com.torlavik.apk_framework.lib;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class FormatJsonTest {

    @Test
    public void formatValueOfTakesStringsNumbersAndGivesNullForBlanksAndJunk() {
        assertEquals(Long.valueOf(12), Format.valueOfLong("12"));
        assertEquals(Long.valueOf(5), Format.valueOfLong(5));
        // A number converts by truncating toward zero, not rounding: 2.7 gives 2, and 3.9 gives 3
        // for valueOfInt below.
        assertEquals(Long.valueOf(2), Format.valueOfLong(2.7));
        // A boolean maps to 1 or 0, as false gives 0 for valueOfInt further down.
        assertEquals(Long.valueOf(1), Format.valueOfLong(true));
        assertNull(Format.valueOfLong(" "));
        assertNull(Format.valueOfLong("x"));

        assertEquals(Integer.valueOf(42), Format.valueOfInt(" 42 "));
        assertEquals(Integer.valueOf(5), Format.valueOfInt(5L));
        // A long outside int range yields null instead of a wrapped value.
        assertNull(Format.valueOfInt(Long.MAX_VALUE));
        assertEquals(Integer.valueOf(3), Format.valueOfInt(3.9));
        assertEquals(Integer.valueOf(0), Format.valueOfInt(false));
        assertNull(Format.valueOfInt("4x"));
        assertNull(Format.valueOfInt(null));

        assertEquals(Float.valueOf(1.5f), Format.valueOfFloat("1.5"));
        // A double narrows to the nearest float, so 0.1d compares equal to 0.1f.
        assertEquals(Float.valueOf(0.1f), Format.valueOfFloat(0.1d));
        assertNull(Format.valueOfFloat("x"));
        assertEquals(Double.valueOf(2.25), Format.valueOfDouble("2.25"));
        assertEquals(Double.valueOf(3), Format.valueOfDouble(3));
        assertNull(Format.valueOfDouble(""));
    }

    @Test
    public void formatParseFallsBackToTheDefault() {
        assertEquals(7, Format.parseInt("x", 7));
        // The one-argument parse forms fall back to zero, here 0, and 0.0 for the blank double
        // further down.
        assertEquals(0, Format.parseInt(null));
        assertEquals(7L, Format.parseLong("x", 7L));
        assertEquals(12L, Format.parseLong("12"));
        assertEquals(1.5, Format.parseDouble("1.5"), 0);
        assertEquals(9.0, Format.parseDouble("x", 9), 0);
        assertEquals(0.0, Format.parseDouble(" "), 0);
        assertEquals(2.5f, Format.parseFloat("2.5"), 0);
        assertEquals(4f, Format.parseFloat("x", 4f), 0);
    }

    @Test
    public void formatParseBooleanRules() {
        assertFalse(Format.parseBoolean("0"));
        assertFalse(Format.parseBoolean(" false "));
        // Of the strings shown, only "0" and "false" (spaces trimmed) read as false; "no" and even
        // "" read as true.
        assertTrue(Format.parseBoolean("no"));
        assertTrue(Format.parseBoolean(""));
        // For numbers, null and zero are false, while any other value, negative included, is true.
        assertFalse(Format.parseBoolean((Integer) null));
        assertFalse(Format.parseBoolean(0));
        assertTrue(Format.parseBoolean(2));
        assertFalse(Format.parseBoolean(0L));
        assertTrue(Format.parseBoolean(-1L));
    }

    @Test
    public void jsonGetValueFollowsADottedPath() throws Exception {
        JSONObject data = new JSONObject("{\"a\":{\"b\":{\"c\":\"12\"}},\"s\":\"1.5\",\"list\":[{\"x\":1}],\"n\":3.5}");
        assertEquals("12", Json.getValue(data, "a.b.c"));
        assertNull(Json.getValue(data, "a.x"));
        // A path segment does not step into a JSON array, so "list.x" finds nothing.
        assertNull(Json.getValue(data, "list.x"));
        // An empty segment between two dots makes the whole lookup fail.
        assertNull(Json.getValue(data, "a..c"));
        assertNull(Json.getValue(null, "a"));

        assertEquals(Integer.valueOf(12), Json.getItemValue(Integer.class, data, "a.b.c"));
        assertEquals(Long.valueOf(12), Json.getItemValue(Long.class, data, "a.b.c"));
        assertEquals(Double.valueOf(12), Json.getItemValue(Double.class, data, "a.b.c"));
        assertEquals("3.5", Json.getItemValue(String.class, data, "n"));
        assertSame(data.get("list"), Json.getItemValue(JSONArray.class, data, "list"));
        // A number is not turned into a Boolean; the mismatch gives null.
        assertNull(Json.getItemValue(Boolean.class, data, "n"));
        // A null target class returns the raw stored value, here the Double 3.5.
        assertEquals((Object) 3.5, Json.getItemValue(null, data, "n"));
        // JSON text is accepted in place of a JSONObject and parsed first.
        assertEquals(Integer.valueOf(12), Json.getItemValue(Integer.class, data.toString(), "a.b.c"));
        // "1.5" does not parse as a long, so the value falls back to 0 rather than truncating.
        assertEquals(0, Json.getLongValue(data, "s"));
    }

    @Test
    public void jsonMergeKeepsOldThenNewAndDropsNonObjects() throws Exception {
        JSONArray old = new JSONArray("[{\"a\":1},2]");
        JSONArray fresh = new JSONArray("[{\"b\":2}]");
        // Objects from the old array come first, then those from the new one; the bare number 2 is
        // dropped, leaving 2 entries.
        JSONArray merged = Json.merge(old, fresh, true);
        assertEquals(2, merged.length());
        assertEquals(1, merged.getJSONObject(0).getInt("a"));
        assertEquals(2, merged.getJSONObject(1).getInt("b"));
        // With no old array the new instance itself comes back, and with an empty new array the
        // old one does.
        assertSame(fresh, Json.merge(null, fresh, true));
        assertSame(old, Json.merge(old, new JSONArray(), true));
    }

    @Test
    public void jsonEncode() throws Exception {
        assertEquals("text", Json.encode("text"));
        // Blank text encodes as "null", while a null argument gives "{}".
        assertEquals("null", Json.encode(" "));
        assertEquals("{}", Json.encode(null));
        assertEquals("[1,2]", Json.encode(new int[]{1, 2}));
        assertEquals("[\"a\",\"b\"]", Json.encode(new String[]{"a", "b"}));
        assertEquals("[1,2]", Json.encode(Arrays.asList(1, 2)));
        ModelXTest.Bean bean = new ModelXTest.Bean();
        bean.setName("n");
        bean.setAge(5);
        JSONObject encoded = new JSONObject(Json.encode(bean));
        assertEquals("n", encoded.getString("name"));
        // The Integer age is written as the text "5", matching the text values that beanToMap
        // produces.
        assertEquals("5", encoded.getString("age"));
    }
}

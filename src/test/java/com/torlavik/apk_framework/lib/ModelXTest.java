/*
 * Checks how ModelX moves data between beans, maps and JSON objects, how KVExtra holds extra keys
 * next to declared fields, and how KV splits text into a key and a value. The nested Bean has a
 * private secret field with no accessors, which lets the tests tell getter and setter access apart
 * from direct field writes. ExtraBean adds a real field on top of KVExtra so a key can sit in both
 * places. The getArrayItem test pins the exact exception messages, so rewording them in ModelX
 * breaks these assertions.
 */
package com.torlavik.apk_framework.lib;

import com.torlavik.apk_framework.exception.BeanException;
import com.torlavik.apk_framework.exception.ValidateException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ModelXTest {

    /**
     * Shared with the Format/Json and Tools tests; secret has neither a getter nor a setter on
     * purpose.
     */
    public static class Bean {
        private String name;
        private Integer age;
        private String secret;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAge() {
            return age;
        }

        public void setAge(Integer age) {
            this.age = age;
        }
    }

    /**
     * name exists both as a field and, once pushed, as an extra, which lets the tests see which
     * source wins.
     */
    public static class ExtraBean extends KVExtra {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void beanToMapTakesGetterFieldsAsTextAndExtrasFieldsFirst() {
        Bean bean = new Bean();
        bean.setName("n");
        bean.setAge(5);
        Map<String, Object> map = ModelX.beanToMap(bean);
        assertEquals(2, map.size());
        // Getter values come back as text: the Integer 5 becomes "5".
        assertEquals("5", map.get("age"));
        assertNull(ModelX.beanToMap(null));

        ExtraBean extra = new ExtraBean();
        extra.setName("field");
        extra.push("name", "extra");
        extra.push("more", 1);
        Map<String, Object> extraMap = ModelX.beanToMap(extra);
        // The declared field wins over the extra pushed under the same key.
        assertEquals("field", extraMap.get("name"));
        assertEquals(1, extraMap.get("more"));
        // toMapList gives one toMap result per bean, in list order.
        assertEquals(Arrays.asList(extra.toMap()), KVExtra.toMapList(Arrays.asList(extra)));
    }

    @Test
    public void mapToBeanConvertsThroughSettersAndWritesTheRest() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("name", 12);
        map.put("age", "7");
        map.put("secret", "s");
        Bean bean = ModelX.mapToBean(Bean.class, map);
        // The setter's type drives the conversion: 12 becomes "12" for the String name, and "7"
        // becomes 7 for the Integer age.
        assertEquals("12", bean.getName());
        assertEquals(Integer.valueOf(7), bean.getAge());
        // secret has no setter yet is still filled, so keys without a setter are written straight
        // to the field.
        assertEquals("s", bean.secret);
        assertNull(ModelX.mapToBean(Bean.class, null));

        map.put("more", true);
        ExtraBean extra = ModelX.mapToBean(ExtraBean.class, map);
        assertEquals("12", extra.getName());
        assertEquals(true, extra.get("more"));
        // The map now holds four keys, and the extras report the same count of 4.
        assertEquals(4, extra.size());

        Bean fromJson = ModelX.jsonObjectToBean(Bean.class, new JSONObject("{\"name\":\"j\",\"age\":3,\"secret\":\"x\"}"));
        assertEquals("j", fromJson.getName());
        assertEquals(Integer.valueOf(3), fromJson.getAge());
        assertEquals("x", fromJson.secret);
    }

    @Test
    public void getValueAndHasReadAndWriteMapsBeansAndJson() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("kv", new KV("key", "value"));
        // Reading a KV held in a map gives its key, "key".
        assertEquals("key", ModelX.getValue(map, "kv"));
        Bean bean = new Bean();
        ModelX.has(bean, "age", "9");
        // has converted "9" to match the Integer age, so the read-back value equals 9.
        assertEquals(9, ModelX.getValue(bean, "age"));
        assertNull(ModelX.getValue(null, "age"));
        assertNull(ModelX.getValue(bean, "secret"));
        try {
            // Unlike mapToBean, has refuses a property without accessors and throws BeanException.
            ModelX.has(bean, "secret", "s");
            fail();
        } catch (BeanException expected) {
        }

        ModelX.has(map, "k", 1);
        assertEquals(1, map.get("k"));
        JSONObject json = new JSONObject("{\"a\":1}");
        // On a JSONObject, has overwrites an existing key and adds a missing one.
        ModelX.has(json, "a", 2);
        ModelX.has(json, "b", 3);
        assertEquals(2, json.getInt("a"));
        assertEquals(3, json.getInt("b"));
    }

    @Test
    public void getArrayItemReadsArraysAndRejectsTheRest() throws Exception {
        assertEquals(2, ModelX.getArrayItem(new JSONArray("[1,2]"), 1));
        assertEquals("b", ModelX.getArrayItem(Arrays.asList("a", "b"), 1));
        assertEquals("y", ModelX.getArrayItem(new Object[]{"x", "y"}, 1));
        // A string is read as characters, each returned as a one-character String.
        assertEquals("b", ModelX.getArrayItem("abc", 1));
        assertRejected(null, 0, "为空");
        assertRejected(new Object[]{"x"}, 1, "Object[] 索引溢出");
        // Running past the end of a string raises the same message as for Object[].
        assertRejected("abc", 3, "Object[] 索引溢出");
        assertRejected(5, 0, "不是一个数组格式或字符串格式");
    }

    /**
     * Passes only if getArrayItem throws ValidateException with exactly the given message; any
     * other exception escapes and fails the test.
     */
    private static void assertRejected(Object array, int index, String message) {
        try {
            ModelX.getArrayItem(array, index);
            fail();
        } catch (ValidateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void kvParseSplitsAtTheFirstSeparator() {
        // The text splits at the first separator and both sides are trimmed, so " a = 12=3" gives
        // "a" and "12=3".
        KV kv = KV.parse(" a = 12=3", '=');
        assertEquals("a", kv.getKey());
        assertEquals("12=3", kv.getValue());
        assertEquals(12, KV.parse("a=12", '=').getIntValue());
        // An empty value becomes null, while an empty key or a missing separator makes parse
        // return null.
        assertNull(KV.parse("a=", '=').getValue());
        assertNull(KV.parse("=1", '='));
        assertNull(KV.parse("none", '='));
        assertNull(KV.parse(null, '='));
        assertTrue(kv.equalKey("a"));
        // Key comparison is case-sensitive.
        assertFalse(kv.equalKey("A"));
    }
}

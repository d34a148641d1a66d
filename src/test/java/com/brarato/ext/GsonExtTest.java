/*
 * Exercises GsonExtKt: conversions between objects, JSON text and Gson trees, its nullable typed
 * getters, the isJson check, and GsonType as a generic Type handed to Gson. It runs as plain JUnit
 * without a runner or app setup.
 */
package com.brarato.ext;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The JSON helpers that the caches and the Flutter bridge read and write with. */
public class GsonExtTest {
    @Test
    public void objectsBecomeJsonAndBack() {
        // A LinkedHashMap keeps insertion order, so the expected JSON text is fixed.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", 7);
        map.put("name", "小王");
        assertEquals("{\"id\":7,\"name\":\"小王\"}", GsonExtKt.toJsonString(map));

        JsonObject object = GsonExtKt.toJsonObject(map);
        // Getters return boxed values, so a missing key can read as null.
        assertEquals(Integer.valueOf(7), GsonExtKt.getInt(object, "id"));
        // A String is parsed as JSON text, not written as a JSON string.
        assertEquals("a", GsonExtKt.getString(GsonExtKt.toJsonObject("{\"k\":\"a\"}"), "k"));
        assertEquals("[1,2]", GsonExtKt.toJsonArray(Arrays.asList(1, 2)).toString());
    }

    @Test
    public void missingKeysAndJsonNullReadAsNull() {
        // JSON null reads as null just like a missing key; getJsonObject reaches the nested object
        // for getLong.
        JsonObject object = GsonExtKt.toJsonObject("{\"a\":null,\"n\":2.5,\"o\":{\"x\":1}}");
        assertNull(GsonExtKt.getString(object, "a"));
        assertNull(GsonExtKt.getInt(object, "missing"));
        assertEquals(Double.valueOf(2.5), GsonExtKt.getDouble(object, "n"));
        assertEquals(Long.valueOf(1), GsonExtKt.getLong(GsonExtKt.getJsonObject(object, "o"), "x"));
        assertTrue(GsonExtKt.isNull(JsonNull.INSTANCE));
        // isNull is true for both Gson's JsonNull and a plain Java null.
        assertTrue(GsonExtKt.isNull(null));
    }

    @Test
    public void jsonIsRecognisedByItsBrackets() {
        assertTrue(GsonExtKt.isJson("{\"a\":1}"));
        assertTrue(GsonExtKt.isJson("[]"));
        assertFalse(GsonExtKt.isJson("http://host/a.png"));
        // "[1" starts with a bracket yet is refused, so brackets alone are not enough.
        assertFalse(GsonExtKt.isJson("[1"));
    }

    @Test
    public void gsonTypeDescribesNestedLists() {
        // Describes ArrayList of ArrayList of Integer, so Gson builds Integer elements instead of
        // the Doubles it gives for untyped numbers.
        GsonType type = new GsonType(java.util.ArrayList.class, new java.lang.reflect.Type[]{
                new GsonType(java.util.ArrayList.class, new java.lang.reflect.Type[]{Integer.class})});
        java.util.List<java.util.List<Integer>> lists = new com.google.gson.Gson().fromJson("[[1,2],[3]]", type);
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3)), lists);
    }
}

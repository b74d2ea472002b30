/*
 * Checks the static helpers of CommonTools, one group per test: reflective construction, UUID and
 * MD5 text, bounded random numbers, numeric checks, decimal arithmetic cut to a scale, splitting,
 * query-string parsing, substring search, quoting and placeholder filling. The tests share no
 * state and can run in any order.
 */
package com.af.plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * 工具类测试
 */
class CommonToolsTest {

    @Test
    void getInstanceMapsBoxedNumbersToPrimitives() {
        // The JSON integers 3 and 4 have to reach Point's int constructor, and Point's toString
        // shows that both landed in the fields.
        assertEquals("java.awt.Point[x=3,y=4]",
                CommonTools.getInstance("java.awt.Point", new JSONArray("[3, 4]")).toString());
        assertTrue(CommonTools.getInstance("java.util.ArrayList") instanceof ArrayList);
        // An unknown class name surfaces as an unchecked RuntimeException.
        assertThrows(RuntimeException.class, () -> CommonTools.getInstance("no.such.Clazz"));
    }

    @Test
    void getUUID() {
        assertTrue(CommonTools.getUUID().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        // By default the UUID keeps its dashes in 8-4-4-4-12 groups; passing true drops them,
        // leaving 32 lowercase hex digits.
        assertTrue(CommonTools.getUUID(true).matches("[0-9a-f]{32}"));
    }

    @Test
    void md5() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonTools.md5("abc"));
    }

    @Test
    void getRandomNumberIncludesBothBounds() {
        Set<Integer> seen = new HashSet<>();
        // With 300 draws over three values, the chance of missing any one is negligible, so the
        // set shows that both bounds 1 and 3 can come out.
        for (int i = 0; i < 300; i++) {
            seen.add(CommonTools.getRandomNumber(1, 3));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2, 3)), seen);
    }

    @Test
    void isNumeric() {
        assertTrue(CommonTools.isNumeric("-1.5e3"));
        assertFalse(CommonTools.isNumeric("12a"));
    }

    @Test
    void arithmeticIsExactAndCutToScale() {
        // The sum is exactly 0.3, unlike double addition, which gives 0.30000000000000004.
        assertEquals(new BigDecimal("0.3"), CommonTools.add(0.1, 0.2));
        assertEquals(new BigDecimal("0.1"), CommonTools.sub(1, "0.9"));
        // Scaling cuts digits rather than rounding: 1.25 × 1.5 = 1.875 becomes 1.8, 3.999 becomes
        // 3.99, and 2/3 becomes 0.66.
        assertEquals(new BigDecimal("1.8"), CommonTools.mul("1.25", "1.5", 1));
        assertEquals(new BigDecimal("3.99"), CommonTools.add("1.999", 2, 2));
        assertEquals(new BigDecimal("0.99"), CommonTools.sub(2.999, "2", 2));
        // Without a scale, division keeps ten decimal places.
        assertEquals(new BigDecimal("0.3333333333"), CommonTools.div(1, 3));
        assertEquals(new BigDecimal("2.5"), CommonTools.div("10", 4, 1));
        assertEquals(new BigDecimal("0.66"), CommonTools.div(2, 3, 2));
        assertEquals(new BigDecimal("0.66"), CommonTools.div("2", 3, 2));
    }

    @Test
    void negativeScaleThrows() {
        // A negative scale is rejected for all four operations; the message is checked once, for
        // add.
        assertEquals("精度不能小于0", assertThrows(IllegalArgumentException.class, () -> CommonTools.add(1, 2, -1)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> CommonTools.sub(1, 2, -1));
        assertThrows(IllegalArgumentException.class, () -> CommonTools.mul(1, 2, -1));
        assertThrows(IllegalArgumentException.class, () -> CommonTools.div(1, 2, -1));
    }

    @Test
    void split() {
        assertEquals("[\"a\",\"b\",\"c\"]", CommonTools.split("a,b,c", ",").toString());
    }

    @Test
    void url2json() {
        // An empty value stays an empty string, and only the first '=' splits key from value, so c
        // keeps x=y.
        assertTrue(new JSONObject("{\"a\":\"1\",\"b\":\"\",\"c\":\"x=y\"}").similar(CommonTools.url2json("a=1&b=&c=x=y")));
    }

    @Test
    void isContains() {
        assertTrue(CommonTools.isContains("abcdef", "cde"));
        // The second string must appear as one unbroken run; a, c and e occur in order but not
        // together, so the result is false.
        assertFalse(CommonTools.isContains("abcdef", "ace"));
    }

    @Test
    void unionQuotesValues() {
        // Each item is put in single quotes, a quote inside is doubled, numbers become quoted
        // text, and items are joined by commas.
        assertEquals("'a','b''c','3'", CommonTools.union(new JSONArray("[\"a\", \"b'c\", 3]")));
        // With a key name, the named field of each object is quoted instead of the object.
        assertEquals("'x','y'", CommonTools.union(new JSONArray("[{\"id\":\"x\"}, {\"id\":\"y\"}]"), "id"));
    }

    @Test
    void parametricStrStopsAtFirstMissingName() {
        Map<String, String> map = new HashMap<>();
        map.put("a", "1");
        map.put("b", "2");
        assertEquals("1-2", CommonTools.parametricStr("{a}-{b}", map));
        // When {c} has no entry, filling stops, so the later {b} is left unfilled too.
        assertEquals("1-{c}-{b}", CommonTools.parametricStr("{a}-{c}-{b}", map));
    }
}

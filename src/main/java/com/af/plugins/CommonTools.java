package com.af.plugins;

import cn.hutool.core.lang.UUID;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.RandomUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.crypto.digest.MD5;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 工具类
 */
public class CommonTools {

    /**
     * 获取对象实例
     * @param className 类名
     * @param param 参数
     * @return 实例
     */
    public static Object getInstance(String className, JSONArray param) {
        // A class that cannot be found or loaded is rethrown unchecked, so callers never see a
        // checked ClassNotFoundException.
        Class<?> classInstance;
        try {
            classInstance = Class.forName(className);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A null or empty param list selects the no-argument constructor.
        if (param != null && param.length() > 0) {
            Object[] objects = new Object[param.length()];
            Class<?>[] paramClasses = new Class[param.length()];
            for (int i = 0; i < param.length(); i++) {
                objects[i] = param.get(i);
                Class<?> clazz = objects[i].getClass();
                try {
                    // Wrapper classes such as Integer or Boolean expose a static TYPE field
                    // holding the primitive class, so an Integer argument matches an int
                    // parameter. Any other argument matches only its exact runtime class, never a
                    // supertype or interface.
                    Field f = clazz.getDeclaredField("TYPE");
                    paramClasses[i] = (Class) f.get(null);
                } catch (NoSuchFieldException e) {
                    paramClasses[i] = clazz;
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            try {
                Constructor<?> constructor = classInstance.getDeclaredConstructor(paramClasses);
                // Lets private and package-private constructors be used as well.
                constructor.setAccessible(true);
                return constructor.newInstance(objects);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                Constructor<?> constructor = classInstance.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static Object getInstance(String className) {
        return getInstance(className, null);
    }

    /**
     * 获取UUID
     * @param isSimple 是否简单
     * @return UUID
     */
    public static String getUUID(Boolean isSimple) {
        return UUID.fastUUID().toString(isSimple);
    }

    public static String getUUID() {
        return getUUID(false);
    }

    /**
     * md5加密
     * @param param 参数
     * @return md5加密后的字符串
     */
    public static String md5(String param) {
        return MD5.create().digestHex(param);
    }

    /**
     * 获取随机两个数中间的数字
     * @param min 最小数字
     * @param max 最大数字
     * @return 随机两个数中间的数字
     */
    public static int getRandomNumber(Integer min, Integer max) {
        // The upper bound of randomInt is exclusive, so adding 1 makes max reachable; (1, 6)
        // yields 1 to 6 inclusive.
        return RandomUtil.randomInt(min, max + 1);
    }

    /**
     * 判断字符串是否为数字
     * @param str 字符串
     * @return 字符串是否为数字
     */
    public static boolean isNumeric(String str) {
        try {
            // Accepts anything BigDecimal parses, such as "+3", "-0.5" or "1e5", but not
            // surrounding spaces. Null also returns false because the NullPointerException is
            // caught.
            new BigDecimal(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 加法
     * @param o1 第一个数
     * @param o2 第二个数
     * @return 两数相加后的值
     */
    public static BigDecimal add(Object o1, Object o2) {
        // If either side is a String, both go through String.valueOf, so add("1.5", 2) gives 3.5.
        // Otherwise both must be Number or a ClassCastException is thrown.
        if (o1 instanceof String || o2 instanceof String) {
            return NumberUtil.add(String.valueOf(o1), String.valueOf(o2));
        } else {
            return NumberUtil.add((Number) o1, (Number) o2);
        }
    }

    /**
     * 加法
     * @param o1 第一个数
     * @param o2 第二个数
     * @param scale 精度
     * @return 两数相加后的值
     */
    public static BigDecimal add(Object o1, Object o2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("精度不能小于0");
        }
        BigDecimal result = add(o1, o2);
        // ROUND_DOWN truncates toward zero: 1.239 at scale 2 becomes 1.23 and -1.239 becomes
        // -1.23.
        return result.setScale(scale, BigDecimal.ROUND_DOWN);
    }

    /**
     * 减法
     * @param o1 第一个数
     * @param o2 第二个数
     * @return 两数相减后的值
     */
    public static BigDecimal sub(Object o1, Object o2) {
        if (o1 instanceof String || o2 instanceof String) {
            return NumberUtil.sub(String.valueOf(o1), String.valueOf(o2));
        } else {
            return NumberUtil.sub((Number) o1, (Number) o2);
        }
    }

    /**
     * 减法
     * @param o1 第一个数
     * @param o2 第二个数
     * @param scale 精度
     * @return 两数相减后的值
     */
    public static BigDecimal sub(Object o1, Object o2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("精度不能小于0");
        }
        BigDecimal result = sub(o1, o2);
        return result.setScale(scale, BigDecimal.ROUND_DOWN);
    }

    /**
     * 乘法
     * @param o1 第一个数
     * @param o2 第二个数
     * @return 两数相乘后的值
     */
    public static BigDecimal mul(Object o1, Object o2) {
        if (o1 instanceof String || o2 instanceof String) {
            return NumberUtil.mul(String.valueOf(o1), String.valueOf(o2));
        } else {
            return NumberUtil.mul((Number) o1, (Number) o2);
        }
    }

    /**
     * 乘法
     * @param o1 第一个数
     * @param o2 第二个数
     * @param scale 精度
     * @return 两数相乘后的值
     */
    public static BigDecimal mul(Object o1, Object o2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("精度不能小于0");
        }
        BigDecimal result = mul(o1, o2);
        return result.setScale(scale, BigDecimal.ROUND_DOWN);
    }

    /**
     * 除法
     * @param o1 第一个数
     * @param o2 第二个数
     * @return 两数相除后的值
     */
    public static BigDecimal div(Object o1, Object o2) {
        // Defaults to 10 decimal places, truncated.
        return div(o1, o2, 10);
    }

    /**
     * 除法
     * @param o1 第一个数
     * @param o2 第二个数
     * @param scale 精度
     * @return 两数相除后的值
     */
    public static BigDecimal div(Object o1, Object o2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("精度不能小于0");
        }
        if (o1 instanceof String || o2 instanceof String) {
            // RoundingMode.DOWN truncates rather than rounds: div(2, 3, 2) gives 0.66, not 0.67.
            return NumberUtil.div(String.valueOf(o1), String.valueOf(o2), scale, RoundingMode.DOWN);
        } else {
            return NumberUtil.div((Number) o1, (Number) o2, scale, RoundingMode.DOWN);
        }
    }

    /**
     * 分割字符串
     * @param str 字符串
     * @param separator 分隔符
     * @return JSONArray
     */
    public static JSONArray split(String str, String separator) {
        // Hutool matches the separator as plain text, not as a regular expression.
        return new JSONArray(StrUtil.split(str, separator));
    }

    /**
     * URL参数转换为json对象
     * @param urlParams URL参数
     * @return JSON对象
     */
    public static JSONObject url2json(String urlParams) {
        JSONObject result = new JSONObject();
        // No URL decoding is done, so "%20" stays as is. A repeated key keeps its last value, and
        // an empty input yields one entry with an empty key.
        String[] split = urlParams.split("&");
        for (String entry : split) {
            // A limit of 2 keeps later '=' inside the value: "a=b=c" maps a to "b=c". A pair
            // without '=' maps to an empty string.
            String[] mapEntry = entry.split("=", 2);
            String value = mapEntry.length>1?mapEntry[1]:"";
            result.put(mapEntry[0], value);
        }
        return result;
    }

    /**
     * 是否包含str2，str2是否为str1的子串
     * @param str1 字符串1
     * @param str2 字符串2
     * @return bool
     */
    public static boolean isContains(String str1,String str2){
        // Hutool returns false when either argument is null.
        return StrUtil.contains(str1,str2);
    }

    /**
     * JSONArray合并成Sql In语句中格式
     * @param array JSONArray
     * @return sql语句
     */
    public static String union(JSONArray array) {
        StringBuilder result = new StringBuilder();
        // Each value is single-quoted and inner quotes are doubled: [1, "O'Neil"] gives
        // '1','O''Neil'. The array must not be empty, otherwise deleteCharAt(-1) throws.
        array.forEach(obj-> result.append(quoteSqlValue(obj)).append(","));
        result.deleteCharAt(result.length()-1);
        return result.toString();
    }

    /**
     * JSONObject  Array 根据 key 合并成Sql In语句中格式
     * @param array JSONArray
     * @param key key
     * @return sql语句
     */
    public static String union(JSONArray array, String key){
        StringBuilder result = new StringBuilder();
        array.forEach(obj-> {
            // Every element must be a JSONObject containing key; org.json get throws when the key
            // is absent.
            JSONObject json = (JSONObject) obj;
            result.append(quoteSqlValue(json.get(key))).append(",");
        });
        result.deleteCharAt(result.length()-1);
        return result.toString();
    }

    private static String quoteSqlValue(Object value) {
        // Null becomes the text 'null' inside quotes, not SQL NULL.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * 字符串中的{xx}参数替换，参数类型必须为 Map<String,String>
     * @param str 字符串
     * @param parametricMap 参数集合
     * @return 结果
     */
    public static String parametricStr(String str, Map parametricMap){
        // Values are turned into text with String.valueOf, so any value type works. "Hi {a}, {b}"
        // with a=Tom and b=Mon gives "Hi Tom, Mon".
        boolean isReplace = (str.contains("{") && str.contains("}"));
        if (isReplace) {
            char[] strArray = str.toCharArray();
            StringBuilder replaceStr = new StringBuilder();
            while (true) {
                // The first '{' and the first '}' are searched for separately. If '}' comes first,
                // the name between them is empty.
                int begin = str.indexOf("{");
                int end = str.indexOf("}");

                for (int i = begin + 1; i < end ; i++) {
                    replaceStr.append(strArray[i]);
                }

                String param = String.valueOf(parametricMap.get(replaceStr.toString()));
                // A missing name, or a value whose text is "null", returns the string at once,
                // leaving it and any later placeholders unreplaced.
                if(param.equals("null")){
                    return str;
                }

                // Replaces every occurrence of this placeholder. A value that itself contains
                // braces is picked up by later passes.
                str = str.replace("{"+replaceStr+"}", param);
                replaceStr.setLength(0);
                // The char snapshot must follow each replacement, because the next pass indexes
                // into the new string.
                strArray = str.toCharArray();

                // Uses the positions found before the replacement. Once no braces remain, the loop
                // looks up the empty name: a missing entry returns above, otherwise this check
                // ends the loop.
                isReplace = (begin != -1 && end != -1);
                if (!isReplace) {
                    break;
                }
            }
        }
        return str;
    }
}

package com.af.plugins;

import cn.hutool.core.date.DateField;
import cn.hutool.core.date.DateTime;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateTools {

    /**
     * 获取当前日期时间
     * @return 当前时间
     */
    public static Date getNow() {
        // Hutool DateTime is a mutable Date subclass.
        return DateUtil.date();
    }

    public static String getNow2() {
        // Formatted as yyyy-MM-dd HH:mm:ss.
        return DateUtil.now();
    }

    /**
     * 获取当前时间毫秒数
     * @return 当前时间毫秒数
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 按当前格式获取当前日期
     * @param format 日期格式
     * @return 当前时间
     */
    public static String getNow(String format) {
        return DateUtil.date().toString(format);
    }

    /**
     * 获取当前年份
     * @return 当前年份
     */
    public static String getNowYear() {
        return String.valueOf(DateUtil.thisYear());
    }

    /**
     * 获取当前月份字符串
     * @return 当前月份
     */
    public static String getNowMonth() {
        return String.valueOf(getNowMonthAsInt());
    }

    /**
     * 获取当前月份整型数字
     * @return 当前月份
     */
    public static int getNowMonthAsInt() {
        // Hutool months are zero-based (January is 0), so the result runs from 1 to 12.
        return DateUtil.thisMonth() + 1;
    }

    /**
     * 获取当前日
     * @return 当前日
     */
    public static String getNowDay() {
        return String.valueOf(DateUtil.thisDayOfMonth());
    }
    
    /**
     * 获取当前星期几
     * @return 星期几  1是星期一,7是星期日
     */
    public static String getNowDayOfWeek() {
    	// Hutool numbers Sunday as 1 through Saturday as 7. Subtracting 1 puts Monday at 1, and
    	// Sunday's 0 is moved to 7.
    	int value = DateUtil.thisDayOfWeek() - 1;
    	if (value == 0) {
    		value = 7;
    	}
        return String.valueOf(value);
    }

    /**
     * 获取字符串日期中的月份
     * @param date 字符串日期
     * @return 月份
     */
    public static int getMonth(String date) {
        // month() is zero-based, hence the +1.
        return (DateUtil.parse(date).month() + 1);
    }

    /**
     * 获取字符串日期中的日
     * @param date 字符串日期
     * @return 日
     */
    public static int getDate(String date) {
        return DateUtil.parse(date).dayOfMonth();
    }

    /**
     * 获取字符串日期中的年月
     * @param date 字符串日期
     * @return 年月
     */
    public static String getYearMonth(String date) {
        return DateUtil.parse(date).toString("yyyyMM");
    }

    /**
     * 格式化字符串日期
     * @param date 字符串日期
     * @param format 时间格式
     * @return 格式化后的字符串
     */
    public static String format(String date, String format) {
        return DateUtil.parse(date).toString(format);
    }

    /**
     * 格式化日期字符串
     * @param date 日期字符串
     * @return 格式化后的日期字符串
     */
    public static String formatDateTime(String date) {
        return format(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化日期字符串
     * @param date 日期字符串
     * @param format 日期格式
     * @return 格式化后的日期字符串
     */
    public static String formatDateTime(String date, String format) {
        // format describes the input. The result always uses the default yyyy-MM-dd HH:mm:ss form.
        return DateUtil.parse(date, format).toString();
    }

    /**
     * 格式化日期字符串
     * @param date 日期字符串
     * @param oldPattern 旧的格式模式
     * @param newPattern 新的格式模式
     * @return 格式化后的日期字符串
     */
    public static String formatDateTime(String date, String oldPattern, String newPattern) {
        return DateUtil.parse(date, oldPattern).toString(newPattern);
    }

    /**
     * 比较日期大小
     * @param date 日期一
     * @param date2 日期二
     * @return boolean
     */
    public static boolean compareDate(String date, String date2) {
        // True when date is later than or equal to date2.
        return DateUtil.compare(DateUtil.parse(date), DateUtil.parse(date2)) >= 0;
    }

    /**
     * 格式化比较字符串时间
     * @param date 日期一
     * @param date2 日期二
     * @param formatStr 格式字符串
     * @return boolean
     */
    public static boolean compareFormatDate(String date, String date2, String formatStr) {
        return DateUtil.compare(DateUtil.parse(date, formatStr), DateUtil.parse(date2, formatStr)) >= 0;
    }

    /**
     * 获取开始时间
     * @param date 开始时间
     * @param cycle 周期
     * @return String
     */
    public static String getStartDate(String date, String cycle, String format) {
        if (StrUtil.isBlank(date) || StrUtil.isBlank(cycle)) {
            throw new RuntimeException("获取开始时间: 您所传的参数有误，请检查参数是否正确！！");
        }
        DateTime nowDate = DateUtil.parse(date);
        // Any cycle other than month or year, compared ignoring case, falls back to the start of
        // the day.
        if ("month".equalsIgnoreCase(cycle)) {
            return DateUtil.beginOfMonth(nowDate).toString(format);
        } else if ("year".equalsIgnoreCase(cycle)) {
            return DateUtil.beginOfYear(nowDate).toString(format);
        } else {
            return DateUtil.beginOfDay(nowDate).toString(format);
        }
    }

    /**
     * 获取开始时间
     * @param date 开始时间
     * @param cycle 周期
     * @return String
     */
    public static String getStartDate(String date, String cycle) {
        return getStartDate(date,cycle,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取结束时间
     * @param date 开始时间
     * @param cycle 周期
     * @return String
     */
    public static String getEndDate(String date, String cycle, String format) {
        if (StrUtil.isBlank(date) || StrUtil.isBlank(cycle)) {
            throw new RuntimeException("获取最后时间: 您所传的参数有误，请检查参数是否正确！！");
        }
        DateTime nowDate = DateUtil.parse(date);
        if ("month".equalsIgnoreCase(cycle)) {
            return DateUtil.endOfMonth(nowDate).toString(format);
        } else if ("year".equalsIgnoreCase(cycle)) {
            return DateUtil.endOfYear(nowDate).toString(format);
        } else {
            return DateUtil.endOfDay(nowDate).toString(format);
        }
    }

    /**
     * 获取结束时间
     * @param date 日期
     * @param cycle 周期
     * @return String
     */
    public static String getEndDate(String date, String cycle) {
        return getEndDate(date,cycle,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取阶价开始时间
     * @param startDate 阶价开始时间
     * @param step 周期 多少个月
     * @param date 抄表时间
     * @return String
     * @throws Exception Exception
     */
    public static String getStairStartDate(String startDate, Object step,
                                           String date) throws Exception {
        // startDate is either MM-dd or a full date starting yyyy-MM-dd; step must be a positive
        // whole number, since "6.0" fails parsing and 0 divides by zero.
        if ("".equals(startDate) || startDate == null) {
            throw new Exception("阶梯开始时间不能为空!!");
        } else if (step == null) {
            throw new Exception("阶梯周期不能为空!!");
        } else if ("".equals(date) || date == null) {
            throw new Exception("抄表时间不能为空!!");
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        // Takes the MM-dd part at positions 5 to 10 of a full date.
        if (startDate.length() > 5) {
            startDate = startDate.substring(5, 10);
        }
        String[] startDateArr = startDate.split("-");

        int startMonth = Integer.parseInt(startDateArr[0]);
        int month = getMonth(date);// 抄表月
        int year;// 往年还是今年

        // A reading date in an earlier year keeps its own year. A current or later year falls back
        // to the current year.
        if (isPastYear(date)) {
            year = DateUtil.parse(date).year();
            c.set(Calendar.YEAR, year);
        } else {
            year = c.get(Calendar.YEAR);
            c.set(Calendar.YEAR, year);
        }

        c.set(Calendar.MONTH, month - 1);
        // Calendar is lenient, so a start day past the month's length rolls into the next month.
        c.set(Calendar.DATE, Integer.parseInt(startDateArr[1]));
        // Months since the start month, modulo the step, with 12 added to keep it non-negative.
        // Start month 3, step 6, reading month 10: (10 + 9) % 6 = 1, so one month back.
        int subtract = (month + (12 - startMonth))
                % Integer.parseInt(step.toString());

        // If this period's start day has not arrived yet and the month is a period boundary, go
        // back a full step. Start 03-15, step 6, reading on the 10th of month 9: 0 becomes 6,
        // giving the 15th of month 3.
        if (getDate(date) < Integer.parseInt(startDateArr[1])) {
            if (subtract == 0) {
                // 本周期开始日未到，退回到上一个周期
                subtract = Integer.parseInt(step.toString()) - subtract;
            }
            // Calendar.add crosses year boundaries, so going back from an early month lands in the
            // previous year.
            c.add(Calendar.MONTH, -subtract);
        } else {
            c.add(Calendar.MONTH, -subtract);
        }

        return dateFormat.format(c.getTime());
    }

    /**
     * 判断当日日期是否小于传进的日期
     * @param day 日期
     * @return bool
     */
    public static boolean isLowerDay(int day) {
        Calendar c = Calendar.getInstance();
        int today = c.get(Calendar.DAY_OF_MONTH);
        // True when today's day of month is smaller than day.
        return (today - day < 0);
    }

    /**
     * 判断是否是往年
     * @param date 日期
     * @return bool
     */
    private static boolean isPastYear(String date) {
        return DateUtil.parse(date).year() < DateUtil.date().year();
    }

    /**
     * 获取差异日期
     * @param type 日期类型
     * @param days 增加多少日期
     * @param format 转换的格式
     * @return String
     */
    public static String getDiffDate(String type, String days, String format) {
        DateTime nowDate = DateUtil.date();
        return getDelayDate(nowDate,type,days,format);
    }

    /**
     * 获取延迟时间
     * @param date 日期
     * @param type 日期类型
     * @param days 增加的数量
     * @return String
     */
    public static String getDelayDate(String date, String type, String days) {
        DateTime nowDate = DateUtil.parse(date);
        return getDelayDate(nowDate,type,days,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 比较两个日期相隔的时间，精确到毫秒
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @return String
     */
    public static String getDateBetween(String beginDate, String endDate) {
        // Hutool returns the absolute difference, so the order of the two dates does not matter.
        return String.valueOf(DateUtil.betweenMs(DateUtil.parse(beginDate), DateUtil.parse(endDate)));
    }

    /**
     * 比较两个日期相隔多少天
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param isReset 是否重置时间为起始时间
     * @return String
     */
    public static String getDateDayBetween(String beginDate, String endDate,Boolean isReset) {
        // With isReset true both times are moved to midnight first, so 23:00 to 01:00 the next day
        // counts as 1 day. With false it counts as 0.
        return String.valueOf(DateUtil.betweenDay(DateUtil.parse(beginDate), DateUtil.parse(endDate), isReset));
    }

    /**
     * type is case-insensitive; days must parse as an int, and negative values move backwards.
     */
    private static String getDelayDate(DateTime nowDate, String type, String days, String format){
        switch (type.toUpperCase()) {
            case "YEAR":
                // offset changes nowDate in place. Month and year shifts clamp to the last valid
                // day of the target month.
                nowDate.offset(DateField.YEAR, Integer.parseInt(days));
                break;
            case "MONTH":
                nowDate.offset(DateField.MONTH, Integer.parseInt(days));
                break;
            case "DATE":
                nowDate.offset(DateField.DAY_OF_MONTH, Integer.parseInt(days));
                break;
            default:
                throw new RuntimeException("不支持的日期类型！可选值(YEAR,MONTH,DATE)");
        }
        return nowDate.toString(format);
    }
}

/*
 * Stateless checks on values and strings, plus a great-circle distance between two
 * longitude/latitude points rounded to whole metres.
 */
package com.priverel.scancode.util;

import java.util.Collection;
import java.util.Map;

/**
 * 字符串工具
 */
public class StringUtil {

    // 地球半径（米）
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * null, blank text and an empty list or map are empty.
     */
    public static boolean isEmpty(Object value) {
        if (DataUtil.NULL == value) {
            return true;
        }
        if (value instanceof String) {
            // Text of only whitespace counts as empty, so "  " is empty, while 0 or any other
            // non-text object is not.
            return ((String) value).trim().isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return false;
    }

    /**
     * 11位大陆手机号，以1开头
     */
    public static boolean isMobile(String mobile) {
        // matches needs the whole string to fit, so 11 digits starting with 1 pass and 10 or 12
        // digits fail; a null argument throws NullPointerException.
        return mobile.matches("1\\d{10}");
    }

    /**
     * 只含数字
     */
    public static boolean isNumeric(String str) {
        return str.matches("\\d+");
    }

    /**
     * 两个经纬度之间的距离（米）
     */
    public static String calculateJWD(double lon1, double lat1, double lon2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine formula on a sphere of EARTH_RADIUS: for lon/lat (0,0) and (1,0), s is
        // 0.0174533 rad, which times 6378137 rounds to "111319".
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return String.valueOf(Math.round(s * EARTH_RADIUS));
    }
}

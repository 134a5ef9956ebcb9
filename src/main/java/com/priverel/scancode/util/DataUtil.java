package com.priverel.scancode.util;

/**
 * 数据常量
 */
public class DataUtil {

    /**
     * The null that objects are compared with.
     */
    public static final Object NULL = null;
}

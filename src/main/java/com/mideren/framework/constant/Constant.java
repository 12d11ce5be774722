package com.mideren.framework.constant;

/**
 * 常量类
 */
public class Constant {

    /**
     * 表空间
     */
    public static final String TableSpace = "default";
}

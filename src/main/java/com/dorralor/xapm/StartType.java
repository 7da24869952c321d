package com.dorralor.xapm;

/**
 * Constant order fixes each ordinal, so new types go at the end to keep stored ordinals valid.
 */
public enum StartType {
    TYPE_UNKNOWN,//未知
    TYPE_COLD_START,//冷启动
    TYPE_HOT_START,//热启动
    TYPE_FIRST_START,//第一次启动
    TYPE_WARM_START;//温启动
}

/*
 * Declares three constants: unknown, first start, and not first start.
 */
package com.dorralor.xapm.utils;

public enum FirstStartType {
    em_unKnow,
    em_firstStart,
    em_notFirstStart;
}

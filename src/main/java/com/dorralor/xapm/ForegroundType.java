/*
 * Declares three constants: an unknown value, foreground and background.
 */
package com.dorralor.xapm;

public enum ForegroundType {
    TYPE_UN_KNOW,
    TYPE_FOREGROUND,
    TYPE_BACKGROUND;
}

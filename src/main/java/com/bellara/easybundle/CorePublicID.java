/*
 * Holds five remote-configuration values as public static strings that start empty and are filled
 * in from outside, and checkConfig verifies them before use. The checks run in a fixed order and
 * stop at the first missing value.
 */
package com.bellara.easybundle;

import android.support.annotation.Keep;
import android.text.TextUtils;

@Keep
public final class CorePublicID {

    // region 远程配置参数：
    /**
     * 二次激活最长等待时间.
     */
    public static String REGISTER_MAX_REGISTER_DELAY = "";

    /**
     * 升级时扫描哪些目录.
     */
    public static String UPDATE_FILE_SCAN_PATH = "";

    /**
     * 进程守护模块的控制标志.
     */
    public static String PROCESSGUARD_CONTROL_FLAG = "";

    /**
     * 进程守护的最小时间间隔.
     */
    public static String PROCESSGUARD_INTERVAL = "";

    /**
     * 是否启用进程守护模块
     */
    public static String PROCESSGUARD_ENABLED = "";
    // endregion

    /**
     * 检查远程配置参数是否都已配置，缺少时抛出 IllegalStateException.
     */
    public static void checkConfig() {
        // TextUtils.isEmpty treats null and "" alike, so a value counts as configured only when it
        // is non-empty. If several are missing, only the first one, in declaration order, is
        // reported.
        if (TextUtils.isEmpty(REGISTER_MAX_REGISTER_DELAY)) {
            throw new IllegalStateException("没有配置: 二次激活最长等待时间 远程配置参数");
        }
        if (TextUtils.isEmpty(UPDATE_FILE_SCAN_PATH)) {
            throw new IllegalStateException("没有配置: 升级时扫描哪些目录 远程配置参数");
        }
        if (TextUtils.isEmpty(PROCESSGUARD_CONTROL_FLAG)) {
            throw new IllegalStateException("没有配置：进程保护模块的控制标志 远程配置参数");
        }
        if (TextUtils.isEmpty(PROCESSGUARD_INTERVAL)) {
            throw new IllegalStateException("没有配置：进程保护的最小时间间隔 远程配置参数");
        }
        if (TextUtils.isEmpty(PROCESSGUARD_ENABLED)) {
            throw new IllegalStateException("没有配置: 是否启用进程保护模块 远程配置参数");
        }
    }
}

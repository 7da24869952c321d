/*
 * Holds activation and update server settings in public static fields that other code assigns.
 * checkConfig throws IllegalStateException at the first missing host or path or non-positive
 * server count, so it belongs after the fields are set. getRemoteConfigUpdatePath looks up
 * remoteConfigUpdatePath through NeptuneRemoteConfig.
 */
package org.welmero;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import org.welmero.remoteconfig.NeptuneRemoteConfig;

@Keep
public class NeptuneEndPoint
{
    private static final String TAG = "NeptuneEndPoint";
    
    // 激活服务器配置的根地址、激活服务器url的路径
    public static String activateHost;
    public static String activateServerPath;
    
    // 激活服务器个数
    public static int activateServerCount;
    
    // 升级服务器的根地址、各升级服务的url路径
    public static String updateHost;
    public static String appUpdatePath;
    public static String profileUpdatePath;
    @Keep
    public static String remoteConfigUpdatePath = "";
    // 升级服务器个数
    public static int updateServerCount;
    
    private NeptuneEndPoint()
    {
    }
    
    @Keep
    public static void checkConfig()
    {
        // The checks stop at the first failure; for example, an empty activateHost throws before
        // any count is examined.
        if (TextUtils.isEmpty(activateHost)) throw new IllegalStateException("没有配置激活服务器");
        if (TextUtils.isEmpty(activateServerPath)) throw new IllegalStateException("没有配置激活服务器路径");
        // Rejects a count of 0 as well as negative counts.
        if (activateServerCount <= 0) throw new IllegalStateException("激活服务器数量小于0");
        
        if (TextUtils.isEmpty(updateHost)) throw new IllegalStateException("没有配置升级服务器");
        if (TextUtils.isEmpty(appUpdatePath)) throw new IllegalStateException("没有配置应用升级服务器路径");
        if (TextUtils.isEmpty(profileUpdatePath)) throw new IllegalStateException("没有配置文件升级服务器路径");
        if (updateServerCount <= 0) throw new IllegalStateException("升级服务器数量小于0");
    }

    public static String getRemoteConfigUpdatePath(Context context)
    {
        // The field is passed as the lookup key, so the result is whatever remote config stores
        // under that key, or null when nothing is stored.
        return NeptuneRemoteConfig.getString(context, remoteConfigUpdatePath, null);
    }
}

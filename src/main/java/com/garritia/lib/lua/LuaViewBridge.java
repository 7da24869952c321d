/*
 * Methods a Lua script calls to act on the Activity given at construction. They can open a URI,
 * start an Activity by package and class name, finish the Activity, or pass an event to the app's
 * event service. For startActivity, a Lua table's entries can be converted into Intent extras.
 * Every call except closeSelf uses the stored Activity without a null check.
 */
package com.garritia.lib.lua;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaDouble;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

import unnamed.AppContext;

/**
 * Lua调Java的桥接类
 */
public class LuaViewBridge {

    private Activity mActivity;

    public LuaViewBridge(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * 跳转到特定页面
     *
     * @param url
     */
    public void openPage(String url) {
        // The Intent carries only data, no action or component, so the system matches it by URI
        // alone. If no activity matches, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent();
        intent.setData(Uri.parse(url));
        mActivity.startActivity(intent);
    }

    /**
     * 启动Activity
     *
     * @param packageName
     * @param className
     */
    public void startActivity(String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        mActivity.startActivity(intent);
    }

    /**
     * 启动Activity
     *
     * @param packageName 包名
     * @param className   类名
     * @param params      参数, 以 "color_" 开头的 key 其值按颜色处理
     */
    public void startActivity(String packageName, String className, LuaTable params) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        if (params != null) {
            // A color_ key wins over the value's type: its value must be a Lua string, or
            // checkjstring raises an error, and Color.parseColor throws on an unknown format. For
            // example, color_bg = "#FF0000" becomes the int extra 0xFFFF0000. Other values are
            // tested as boolean, string, integer, then double, so 3 becomes an int extra and 3.5 a
            // double. Tables, functions and other types are skipped silently.
            for (LuaValue key : params.keys()) {
                if (key.toString().startsWith("color_")) {//这是做颜色处理, 需要Lua侧给颜色传递一个以"color_"开头的key
                    String value = params.get(key).checkjstring();
                    int color = Color.parseColor(value);
                    intent.putExtra(key.toString(), color);
                } else if (params.get(key) instanceof LuaBoolean) {
                    intent.putExtra(key.toString(), params.get(key).toboolean());
                } else if (params.get(key) instanceof LuaString) {
                    intent.putExtra(key.toString(), params.get(key).toString());
                } else if (params.get(key) instanceof LuaInteger) {
                    intent.putExtra(key.toString(), params.get(key).toint());
                } else if (params.get(key) instanceof LuaDouble) {
                    intent.putExtra(key.toString(), params.get(key).todouble());
                }
            }
        }

        mActivity.startActivity(intent);
    }

    /**
     * 关闭当前的 Activity
     */
    public void closeSelf() {
        if (null != mActivity) {
            mActivity.finish();
        }
    }

    /**
     * segmentation must be non-null. Every value is stored with toString, so numbers and booleans
     * reach the Bundle as text.
     */
    public void logEvent(int eventId, LuaTable segmentation) {
        Bundle bundle = new Bundle();
        for (LuaValue key : segmentation.keys()) {
            bundle.putString(key.toString(), segmentation.get(key).toString());
        }
        AppContext.getInstance().eventService.logEvent(eventId, bundle);
    }

}

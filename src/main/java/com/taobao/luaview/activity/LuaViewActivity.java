/*
 * Hosts a ScriptView as the whole screen of an Activity. It exposes a LuaViewBridge to the script
 * under the name "bridge" and loads the target named by the intent's "uri" extra.
 */
package com.taobao.luaview.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garritia.lib.lua.LuaViewBridge;

import unnamed.ScriptView;

/**
 * LuaView的容器Activity
 */
public class LuaViewActivity extends Activity {

    private ScriptView luaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        luaView = ScriptView.create(this);
        luaView.register("bridge", new LuaViewBridge(this));
        setContentView(luaView);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (luaView != null) {
            // Passes null when there is no intent or no uri extra.
            luaView.load(getIntent() != null && getIntent().hasExtra("uri") ? getIntent().getStringExtra("uri") : null, null);
        }
    }
}

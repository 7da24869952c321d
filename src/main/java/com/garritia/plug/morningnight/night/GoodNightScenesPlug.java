/*
 * Night scene: checkSelfConditions holds only when TimeUtils reports that the SceneContext's
 * start–end window matches, with no alarm lookup. show posts an auto-cancelling notification with
 * sound and vibration that opens ScenesActivity with the from_scenes_plug flag.
 * getConditionConfigFileName names the night JSON file.
 */
package com.garritia.plug.morningnight.night;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import defPackage.ScenesActivity;

import unnamed.BaseScenesPlug;
import unnamed.NotificationBuilder;
import unnamed.SceneConfig;
import unnamed.SceneContext;
import unnamed.TimeUtils;

/**
 * 晚安插件类
 */
public class GoodNightScenesPlug extends BaseScenesPlug {
    private static final String TAG = "scenes.GoodNight";


    public GoodNightScenesPlug(Context context, SceneConfig sceneConfig) {
        super(context, sceneConfig);
    }

    @Override
    public void show(String triggerPoint) {
        Intent intentForReplyNotification = new Intent(getContext(), ScenesActivity.class);
        intentForReplyNotification.putExtra("from_scenes_plug", true);
        // Same request code, target and flag as the morning plug. Intent equality ignores extras,
        // so both plugs resolve to one PendingIntent, updated by whichever shows last.
        PendingIntent contentIntent =
                PendingIntent.getActivity(getContext(), 0, intentForReplyNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        String title = "Good night~!";
        String content = "Get up early and go to bed early. Don’t forget to optimiza your phone and keep health.";

        NotificationBuilder.Builder builder = new NotificationBuilder.Builder(getContext());
        builder.setTitle(title).setContent(content).useDefaults().setAutoCancel().setContentIntent(contentIntent).setSound().setVibrate().show();
    }

    /**
     * 判断场景条件是否满足
     */
    @Override
    public boolean checkSelfConditions(SceneContext context) {
        return isGoodNightTime(context);
    }

    /**
     * 是否是晚安时间,在配置时间范围之内
     */
    private boolean isGoodNightTime(SceneContext sceneContext) {
        // Unlike the morning plug, there is no alarm-based branch, so the window test alone
        // decides.
        return TimeUtils.isWithinRange(sceneContext.startTime, sceneContext.endTime);
    }

    @Override
    public String getConditionConfigFileName() {
        return "night_condition_config.json";
    }
}

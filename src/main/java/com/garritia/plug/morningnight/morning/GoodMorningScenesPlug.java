/*
 * Morning scene: checkSelfConditions decides whether the scene applies, and show posts a
 * notification that opens ScenesActivity flagged as coming from a scene plug. The condition first
 * checks the next system alarm: if that alarm falls inside the context's start–end window and now
 * is within two hours after it, the condition holds. Otherwise it falls back to whether the window
 * itself matches. getConditionConfigFileName names the morning JSON condition file.
 */
package com.garritia.plug.morningnight.morning;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import defPackage.ScenesActivity;

import java.util.Date;

import unnamed.BaseScenesPlug;
import unnamed.NotificationBuilder;
import unnamed.SceneConfig;
import unnamed.SceneContext;
import unnamed.TimeUtils;

public class GoodMorningScenesPlug extends BaseScenesPlug {
    private static final String TAG = "scenes.GoodMorning";


    // 系统的时钟
    private final AlarmManager mAlarmManager;

    public GoodMorningScenesPlug(Context context, SceneConfig sceneConfig) {
        super(context, sceneConfig);
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }


    @Override
    public void show(String triggerPoint) {
        Intent intentForReplyNotification = new Intent(getContext(), ScenesActivity.class);
        intentForReplyNotification.putExtra("from_scenes_plug", true);
        // With request code 0 and FLAG_UPDATE_CURRENT, an equal PendingIntent that already exists
        // is reused and its extras are replaced.
        PendingIntent contentIntent =
                PendingIntent.getActivity(getContext(), 0, intentForReplyNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder.Builder builder = new NotificationBuilder.Builder(getContext());
        String title = "Hi,Morning~!";
        String content = "Good day brings good mood. Don’t forget to optimiza your phone and keep health.";
        // The notification cancels itself when tapped, opens contentIntent, and plays sound and
        // vibration on top of the defaults.
        builder.setTitle(title).setContent(content).useDefaults().setAutoCancel().setContentIntent(contentIntent).setSound().setVibrate().show();
    }


    /**
     * 判断场景条件是否满足
     */
    @Override
    public boolean checkSelfConditions(SceneContext context) {
        // A true alarm check returns at once, and a false one never vetoes the result: it only
        // falls through to the plain window test.
        if (isAlarmClockTime(context)) {
            return true;
        }
        return isGoodMorningTime(context);
    }

    /**
     * 是否是起床时间, 根据系统的闹钟设置<br/>
     * 1、闹钟时间在配置的时间范围之内<br/>
     * 2、当前时间在闹钟时间之后的2小时之内
     */
    private boolean isAlarmClockTime(SceneContext sceneContext) {
        // Stays -1 below API 21, without an AlarmManager, or when no alarm is scheduled, so the
        // triggerTime > 0 guard skips the alarm logic.
        long triggerTime = -1;
        //如是5.0，通过系统接口直接获取
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mAlarmManager != null) {
            AlarmManager.AlarmClockInfo alarmClockInfo = mAlarmManager.getNextAlarmClock();
            if (alarmClockInfo != null) {
                triggerTime = alarmClockInfo.getTriggerTime();
            }
        }
        if (triggerTime > 0) {
            Date alarmClockDate = new Date(triggerTime); //闹钟
            boolean isAlarmClockInGoodMorningTimeRange = TimeUtils.isWithinRange(alarmClockDate, sceneContext.startTime, sceneContext.endTime);
            if (isAlarmClockInGoodMorningTimeRange) { //当前时间在闹钟之后两小时之内，认为这是起床时间
                // 2 * 60 * 60 * 1000L is 7,200,000 ms, and the L keeps the sum a long. For
                // example, an alarm at 07:00 inside a 06:00–09:00 window matches when now lies
                // between 07:00 and 09:00.
                return TimeUtils.isWithinRange(new Date(), alarmClockDate, new Date(triggerTime + 2 * 60 * 60 * 1000L));
            }
        }
        return false;
    }

    /**
     * 是否是早安时间,在配置时间范围之内
     */
    private boolean isGoodMorningTime(SceneContext sceneContext) {
        return TimeUtils.isWithinRange(sceneContext.startTime, sceneContext.endTime);
    }

    @Override
    public String getConditionConfigFileName() {
        return "morning_condition_config.json";
    }

}

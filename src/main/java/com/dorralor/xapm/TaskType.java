package com.dorralor.xapm;

/**
 * NONE is the first constant, ordinal 0; append new task types after FILE_INFO.
 */
public enum TaskType {
    NONE,//无
    ANR,//anr
    BLOCK,//卡顿监控
    APP_START,//启动
    ON_RESUME_START,//启动
    LIFE_CYCLE,//生命周期
    IO,//安卓IO
    NOTIFICATION,//前台服务通知栏
    FPS,//fps
    WATCH_DOG,//看门狗
    CPU,//cpu监控
    NET,//网络监控
    THREAD,//线程监控
    FILE_INFO;//文件信息收集
}

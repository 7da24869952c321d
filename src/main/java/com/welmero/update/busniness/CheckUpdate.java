/*
 * App-update facade. install records the Application, initializes config, storage, scheduler and
 * receiver, and tracks the last started activity and the number of resumed activities. checkUpdate
 * and canUpdate answer synchronously from stored ApkUpdateInfo. manualCheckUpdate sends a
 * CheckUpdateRequest through UpdateClient and delivers the result on the main thread to a context
 * that is still alive. onCheckUpdate schedules a delayed cleanup of the cached APK, record and
 * notifications when no update is available. Nested config classes expose replaceable static
 * factories and predicates for toasts, dialogs, notifications and deep links.
 */
package com.welmero.update.busniness;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.welmero.update.busniness.control.UpdateAction;
import com.welmero.update.busniness.dialog.UpdateDialog;
import com.welmero.update.busniness.notification.UpdateNotification;
import com.welmero.update.busniness.toast.UpdateToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.Action;
import unnamed.ApkUpdateInfo;
import unnamed.Provider;
import unnamed.UpdateConfig;
import unnamed.UpdateReceiver;
import unnamed.ManualUpdateAction;
import unnamed.DefaultUpdateAction;
import unnamed.UpdateStorage;
import unnamed.UpdateScheduler;
import unnamed.ApkFileStore;
import unnamed.DefaultUpdateDialog;
import unnamed.UpdateRecord;
import unnamed.CustomIconUpdateNotification;
import unnamed.DefaultUpdateNotification;
import unnamed.FourthUpdateToast;
import unnamed.FirstUpdateToast;
import unnamed.FifthUpdateToast;
import unnamed.SecondUpdateToast;
import unnamed.ThirdUpdateToast;
import unnamed.ContextCallback;
import unnamed.ContextUtils;
import unnamed.ContextTask;
import unnamed.ContextTaskContinuation;
import unnamed.UpdateClient;
import unnamed.CheckUpdateRequest;
import unnamed.CancellationSource;
import unnamed.DelayedTask;
import unnamed.R;

@Keep
public class CheckUpdate {
    private static final String TAG = "CheckUpdate";
    public static final boolean DEBUG = false;

    /**
     * Held weakly so this static field never keeps the Application reachable. install replaces it.
     */
    private static WeakReference<Application> sApplicationRef = new WeakReference<>(null);
    /**
     * Points to the most recently started activity. It is replaced on every onActivityStarted and
     * cleared only when that same activity is destroyed, so it can refer to a stopped but not yet
     * destroyed activity.
     */
    private static WeakReference<Activity> sForegroundActivityRef = new WeakReference<>(null);
    /**
     * Incremented on resume and decremented on pause. isForeground treats any value above zero as
     * foreground.
     */
    private static AtomicInteger sForegroundApps = new AtomicInteger();// 前台activity 的数量
    /**
     * Cancellation handle for the pending cleanup. Each clearCacheDataIfNeed call cancels the
     * previous one before deciding whether to schedule a new one.
     */
    private static CancellationSource sCancelClearTask;

    /**
     * Keeps only the onFail of the latest manualCheckUpdate, and keeps it weakly, so storing it
     * does not keep the action or what it captures alive.
     */
    public static WeakReference<Action<Context>> sManualCheckOnFailAction = new WeakReference<>(null);

    private CheckUpdate() {
    }

    /**
     * Picks the title in this order: a non-empty info.appName, then the installed app's label,
     * then the package name itself if the lookup throws anything. For example, an empty appName
     * for a package that is not installed yields the package name.
     */
    public static CharSequence getAppName(Context context, String packageName, ApkUpdateInfo info) {
        CharSequence title;
        if (!TextUtils.isEmpty(info.appName)) {
            title = info.appName;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                title = packageName;
            } catch (Exception e) {
                title = packageName;
            }
        }
        return title;
    }

    /**
     * Returns null when the package is not installed or the lookup throws, so callers must handle
     * a missing icon.
     */
    public static Drawable getAppIcon(Context context, String packageName) {
        Drawable icon = null;
        try {
            PackageManager pm = context.getPackageManager();
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        } catch (Exception e) {
        }

        return icon;
    }

    /**
     * Null before any activity has started, after the tracked activity is destroyed, or once the
     * garbage collector clears the weak reference.
     */
    public static Activity getForegroundActivity() {
        return sForegroundActivityRef.get();
    }

    /**
     * The tracking below works only after this call. Each call registers a further set of
     * lifecycle callbacks and replaces the stored Application.
     */
    public static void install(final Application app) {
        sApplicationRef = new WeakReference<>(app);

        UpdateConfig.init(app);
        UpdateStorage.init(app);
        UpdateScheduler.init(app);
        UpdateReceiver.init(app);

        // 注册 activity 生命周期，用于掌握 前台activity 和 前台activity 数量
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                // Tracking uses started rather than resumed, so the reference is set as soon as an
                // activity becomes visible.
                sForegroundActivityRef = new WeakReference<>(activity);
            }

            @Override
            public final void onActivityResumed(Activity activity) {
                sForegroundApps.incrementAndGet();
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                sForegroundApps.decrementAndGet();
            }

            @Override
            public final void onActivityStopped(Activity activity) {
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the reference. Destroying an older background
                // activity leaves a newer one in place.
                clearForegroundActivityRef(activity);
            }
        });
    }

    private static void clearForegroundActivityRef(Activity activity) {
        Activity foregroundActivity = sForegroundActivityRef.get();
        // Identity comparison, so only the exact instance that was recorded is released.
        if (foregroundActivity != null && foregroundActivity == activity) { // 清除对已销毁 activity 的引用
            sForegroundActivityRef.clear();
        }
    }

    /**
     * wait 5 minutes, clear cache data.
     */
    private static void checkClearCacheAsync(final Application app) {
        // Loads this app's own info after a 5-minute delay and hands it to clearCacheDataIfNeed,
        // which adds its own 10-minute delay. The actual cleanup therefore runs about 15 minutes
        // after this call at the earliest. The outer delay is given a null token and cannot be
        // cancelled.
        ContextTask clearTask = new ContextTask(app) {
            @Override
            protected final void run(Context context) {
                ApkUpdateInfo update = ApkUpdateInfo.load(context, context.getPackageName());
                clearCacheDataIfNeed(context, update);
            }
        };
        DelayedTask.delay(TimeUnit.MINUTES.toMillis(5L)).continueWith(
                new ContextTaskContinuation(clearTask),
                DelayedTask.EXECUTOR, null
        );
    }

    private static void clearCacheDataIfNeed(Context appContext, final ApkUpdateInfo info) {
        // Repeated calls cancel the earlier task, so only the latest call's clear runs, and a
        // pending update keeps its cached data.
        if (sCancelClearTask != null) {
            sCancelClearTask.cancel();
        }
        if (info.hasUpdate()) {
            return; // 有可用升级，不清理
        }
        // A fresh source per scheduled cleanup, so a later call cancels only this task's token.
        sCancelClearTask = new CancellationSource();

        ContextTask clearTask = new ContextTask(appContext) {
            @Override
            protected final void run(Context context) {
                // The APK delete is skipped when getApkFile returns null. The record calls and
                // notification cancel still run.
                File apkFile = ApkFileStore.getApkFile(context, info);

                // delete apk file
                if (apkFile != null) {
                    apkFile.delete();
                }

                UpdateRecord.reset();
                UpdateRecord.clear(context);
                // cancel notifications
                NotificationConfig.cancelNotifications(context);
            }
        };
        // 10 minutes is 600,000 ms. The token lets a later call cancel this cleanup before it
        // runs, for example when fresh data arrives in the meantime.
        DelayedTask.delay(TimeUnit.MINUTES.toMillis(10L)).continueWith(
                new ContextTaskContinuation(clearTask),
                DelayedTask.EXECUTOR, sCancelClearTask.getToken()
        );
    }

    /**
     * For example, one resumed activity gives 1 and returns true. After its pause the count is 0
     * and this returns false.
     */
    public static boolean isForeground() {
        return sForegroundApps.get() > 0;
    }


    /**
     * 拉取到升级数据之后，没有可用升级时延迟清理缓存数据.
     *
     * @param context
     * @param apkUpdateInfo 升级数据
     */
    public static void onCheckUpdate(Context context, ApkUpdateInfo apkUpdateInfo) {
        clearCacheDataIfNeed(context, apkUpdateInfo);
    }

    /**
     * 统一的检查更新入口，如果有可用的升级，执行回调
     *
     * @return 是否有可用升级
     */
    public static boolean checkUpdate(Context appContext, String packageName, UpdateAction action) {
        // Core overload that the other checkUpdate variants delegate to. It loads stored info for
        // the package and invokes the action synchronously on the calling thread only when an
        // update exists. The return value says whether the action ran.
        ApkUpdateInfo info = ApkUpdateInfo.load(appContext, packageName);
        if (info.hasUpdate()) {
            action.onUpdate(appContext, info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查自己是否有升级，有的话执行默认的升级行为
     *
     * @return 是否有可用升级
     */
    public static boolean checkUpdate(Context appContext) {
        String packageName = appContext.getPackageName();
        // Uses the app's own package and DefaultUpdateAction.
        return checkUpdate(appContext, packageName, new DefaultUpdateAction());
    }

    /**
     * 检查自己是否有升级，并且有的话执行回调
     *
     * @return 是否有可用升级
     */
    public static boolean checkUpdate(Context appContext, UpdateAction action) {
        String packageName = appContext.getPackageName();
        return checkUpdate(appContext, packageName, action);
    }

    /**
     * 检查别的包名的升级
     *
     * @return 是否有可用升级
     */
    public static boolean checkUpdate(Context appContext, String packageName) {
        // Another package with the default action. The info still comes from this app's stored
        // update data for that package name.
        return checkUpdate(appContext, packageName, new DefaultUpdateAction());
    }

    /**
     * 是否能升级了
     *
     * @return 是否有可用升级
     */
    public static boolean canUpdate(Context appContext, String packageName) {
        // Unlike checkUpdate, runs no action and only forwards the question to ApkUpdateInfo.
        return ApkUpdateInfo.canUpdate(appContext, packageName);
    }

    /**
     * 自己是否能升级了
     *
     * @return 是否有可用升级
     */
    public static boolean canUpdate(Context appContext) {
        return canUpdate(appContext, appContext.getPackageName());
    }

    /**
     * 获取指定包名的最新的升级信息
     *
     * @return 最新升级信息
     */
    public static ApkUpdateInfo getApkUpdateInfo(Context appContext, String packageName) {
        return ApkUpdateInfo.load(appContext, packageName);
    }

    /**
     * 获取自己的最新的升级信息
     *
     * @return 最新升级信息
     */
    public static ApkUpdateInfo getApkUpdateInfo(Context appContext) {
        return getApkUpdateInfo(appContext, appContext.getPackageName());
    }

    /**
     * 手动异步检测更新
     *
     * @param onUpdate 存在升级的回调
     * @param onFail   不存在升级的回调
     */
    public static void manualCheckUpdate(final Context context, final String packageName,
                                         final UpdateAction onUpdate, final Action<Context> onFail) {
        // Overwritten by every manual check, so only the latest onFail stays reachable here.
        sManualCheckOnFailAction = new WeakReference<>(onFail);

        // Result code 0 means an update is available, and the info is loaded from storage at
        // delivery time before onUpdate runs. Any other code, for example 1, invokes onFail.
        final ContextCallback action = new ContextCallback(context) {
            @Override
            protected final void onResult(Context appContext, Object o) {
                int result = (Integer) o;
                if (result == 0) {
                    ApkUpdateInfo info = ApkUpdateInfo.load(appContext, packageName);
                    onUpdate.onUpdate(appContext, info);
                } else {
                    onFail.invoke(appContext);
                }
            }
        };

        // show the fifth style toast when check update.
        ToastConfig.showFifthToast(context, ApkUpdateInfo.load(context, packageName));

        UpdateClient updateClient = UpdateClient.getInstance(context);
        UpdateClient.Callback callback = new UpdateClient.Callback() {
            @Override
            public void onResult(final int result) {
                // 切到主线程回调
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Delivery goes to the original context if it is still alive. Otherwise it
                        // goes to the tracked foreground activity if that one is usable. If
                        // neither applies, the result is dropped and neither onUpdate nor onFail
                        // runs.
                        if (ContextUtils.isAlive(action.context)) {
                            action.deliver(result);
                        } else if (sForegroundActivityRef.get() != null) {
                            // 前台 activity 未结束、未销毁时才回调
                            Context foreground = sForegroundActivityRef.get();
                            boolean alive;
                            if (foreground == null) {
                                alive = false;
                            } else if (foreground instanceof Activity) {
                                Activity activity = (Activity) foreground;
                                // isDestroyed exists only from API 17, so older devices check
                                // isFinishing alone.
                                alive = !activity.isFinishing()
                                        && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                                                && activity.isDestroyed());
                            } else {
                                alive = true;
                            }
                            if (alive) {
                                // Calls onResult directly with the activity as context, bypassing
                                // deliver, which is tied to the original context.
                                action.onResult(foreground, result);
                            }
                        }
                    }
                });
            }
        };
        // packageName is not passed to the request. It is used only to load ApkUpdateInfo for the
        // toast and for onUpdate.
        CheckUpdateRequest request = new CheckUpdateRequest(updateClient.config);
        updateClient.execute(request, callback);
    }

    public static void manualCheckUpdate(Context appContext,
                                         UpdateAction onAction, Action<Context> onFail) {
        String packageName = appContext.getPackageName();
        manualCheckUpdate(appContext, packageName, onAction, onFail);
    }

    /**
     * 手动异步检测更新，失败时执行 onFail.
     *
     * @param onFail 不存在升级时的回调
     */
    public static void manualCheckUpdate(Context appContext,
                                         Action<Context> onFail) {
        String packageName = appContext.getPackageName();
        // ManualUpdateAction handles a found update; the caller's onFail handles the rest.
        UpdateAction onAction = new ManualUpdateAction();
        manualCheckUpdate(appContext, packageName, onAction, onFail);
    }

    /**
     * 手动异步检测更新，失败给个土司提示.
     */
    public static void manualCheckUpdate(Context appContext) {
        String packageName = appContext.getPackageName();
        UpdateAction onAction = new ManualUpdateAction();
        // Missing-update results end in a short toast through ManualCheckFailAction.
        Action<Context> onFailAction = new ManualCheckFailAction();
        manualCheckUpdate(appContext, packageName, onAction, onFailAction);
    }


    /**
     * Fail action for manual check update. Toast the fail.
     */
    static final class ManualCheckFailAction implements Action<Context> {
        /**
         * Private constructor, so instances are created only inside CheckUpdate.
         */
        private ManualCheckFailAction() {
        }

        @Override
        public final void invoke(Context appContext) {
            // Reads the message from the app_update_manual_check_fail_toast string resource and
            // shows it for Toast.LENGTH_SHORT.
            Toast.makeText(appContext,
                    appContext.getString(R.string.app_update_manual_check_fail_toast), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * toast config of update-lib
     * <p>
     * <ul>
     * <li>{@link #toastEnabled}</li>
     * <li>{@link #firstToastFactory}</li>
     * <ul/>
     * <p>
     * <ul>
     * <li>{@link ToastConfig#showToast2(Context, ApkUpdateInfo)}</li>
     * <ul/>
     */
    public final static class ToastConfig {

        /**
         * 是否显示第一种土司
         */
        public static boolean toastEnabled = true;

        /**
         * 第一种土司
         */
        public static UpdateToast.Factory firstToastFactory = new UpdateToast.Factory() {
            @Override
            public final UpdateToast create() {
                return new FirstUpdateToast();
            }
        };

        /**
         * Only this method honours toastEnabled; the second to fifth variants always show. Every
         * call builds a new toast from the current factory, so replacing a factory field takes
         * effect on the next call.
         */
        public static void showToast2(Context appContext, ApkUpdateInfo info) {
            if (toastEnabled) {
                firstToastFactory.create().showToast(appContext, info);
            }
        }

        public static void showSecondToast(Context appContext, ApkUpdateInfo info) {
            secondToastFactory.create().showToast(appContext, info);
        }

        public static void showThirdToast(Context appContext, ApkUpdateInfo info) {
            thirdToastFactory.create().showToast(appContext, info);
        }

        public static void showFourthToast(Context appContext, ApkUpdateInfo info) {
            fourthToastFactory.create().showToast(appContext, info);
        }

        public static void showFifthToast(Context appContext, ApkUpdateInfo info) {
            fifthToastFactory.create().showToast(appContext, info);
        }

        /**
         * Declared after the show methods, which is fine because those methods read the fields at
         * call time, after static initialization.
         */
        public static UpdateToast.Factory secondToastFactory = new UpdateToast.Factory() {
            @Override
            public final UpdateToast create() {
                return new SecondUpdateToast();
            }
        };

        public static UpdateToast.Factory thirdToastFactory = new UpdateToast.Factory() {
            @Override
            public final UpdateToast create() {
                return new ThirdUpdateToast();
            }
        };

        public static UpdateToast.Factory fourthToastFactory = new UpdateToast.Factory() {
            @Override
            public final UpdateToast create() {
                return new FourthUpdateToast();
            }
        };

        /**
         * manualCheckUpdate uses this factory before every request it sends.
         */
        public static UpdateToast.Factory fifthToastFactory = new UpdateToast.Factory() {
            @Override
            public final UpdateToast create() {
                return new FifthUpdateToast();
            }
        };
    }

    /**
     * Dialog config for update-lib.
     * <p>
     * <ul>
     * <li>{@link #dialogFactory}</li>
     * <ul/>
     * <p>
     * <ul>
     * <li>{@link DialogConfig#showDialog(Context, ApkUpdateInfo, Action, Action)}</li>
     * <ul/>
     */
    public final static class DialogConfig {

        /**
         * 对话框
         */
        public static UpdateDialog.Factory dialogFactory = new UpdateDialog.Factory() {
            // Default dialog flags are (false, true), the reverse of the optional dialog's (true,
            // false).
            @Override
            public final UpdateDialog create() {
                return new DefaultUpdateDialog(false, true);
            }
        };

        /**
         * Show the update dialog immediately, without predicate check. onUpdate and onCancel
         * are set as the dialog's update and cancel click listeners.
         * <p>
         * the dialog depends on {@link #dialogFactory}
         */
        public static Dialog showDialog(Context appContext, ApkUpdateInfo result,
                                        Action<Context> onUpdate, Action<Context> onCancel) {
            // A new dialog per call. The return value is whatever the dialog's show returns.
            UpdateDialog dialog = dialogFactory.create();
            dialog.setOnUpdateClickListener(onUpdate);
            dialog.setOnCancelClickListener(onCancel);
            return dialog.show(appContext, result);
        }
    }

    /**
     * 可选升级弹窗设置
     * <p>
     * <strong>弹框频率:</strong>
     * <ul>
     * <li>{@link #optionalIntervalMillis}</li>
     * <li>{@link #optionalShowCount}</li>
     * <ul/>
     * <p>
     * <strong>弹框开关:</strong>
     * <ul>
     * <li>{@link #optionalPredicate}</li>
     * <ul/>
     * <p>
     * <strong>弹框样式:</strong>
     * <ul>
     * <li>{@link #optionalDialogFactory}</li>
     * <ul/>
     * <p>
     * <ul>
     * <li>{@link OptionalDialogConfig#showOptionalDialog(Context, ApkUpdateInfo, Action, Action)}</li>
     * <li>{@link OptionalDialogConfig#getOptionalIcon(Context)}</li>
     * <ul/>
     */
    public static final class OptionalDialogConfig {
        // region public api
        public static boolean showOptionalDialog(Context appContext, ApkUpdateInfo result,
                                                 Action<Context> onUpdate, Action<Context> onCancel) {
            // When the predicate rejects, no dialog is built and the method returns false. The
            // default predicate always accepts, so by default this always shows the dialog and
            // returns true. Unlike DialogConfig.showDialog, it returns a boolean rather than the
            // Dialog.
            if (!optionalPredicate.apply(appContext)) {
                return false;
            }

            UpdateDialog dialog = optionalDialogFactory.create();
            dialog.setOnUpdateClickListener(onUpdate);
            dialog.setOnCancelClickListener(onCancel);
            dialog.show(appContext, result);
            return true;
        }

        public static Drawable getOptionalIcon(Context appContext) {
            // The default provider returns null, so callers get no icon unless optionalIconFactory
            // is replaced.
            return optionalIconFactory.get(appContext);
        }
        // endregion


        // region properties
        /**
         * 可选对话框显示间隔
         *
         * @see #optionalShowCount
         */
        public static long optionalIntervalMillis =
                TimeUnit.HOURS.toMillis(12L);

        /**
         * 可选对话框显示次数
         *
         * @see #optionalIntervalMillis
         */
        public static int optionalShowCount =
                2;

        /**
         * 可选对话框图标
         */
        public static Provider<Drawable, Context> optionalIconFactory =
                new Provider<Drawable, Context>() {
                    @Override
                    public final Drawable get(Context appContext) {
                        return null;
                    }
                };

        /**
         * 可选对话框开关检测
         */
        public static Predicate<Context> optionalPredicate =
                new Predicate<Context>() {
                    @Override
                    public final boolean apply(Context appContext) {
                        return true;
                    }
                };

        /**
         * 可选对话框
         */
        public static UpdateDialog.Factory optionalDialogFactory =
                new UpdateDialog.Factory() {
                    @Override
                    public final UpdateDialog create() {
                        // Built fresh for every showOptionalDialog call, with flags (true, false).
                        return new DefaultUpdateDialog(true, false);
                    }
                };
        // endregion
    }

    /**
     * 升级通知设置
     * <p>
     * <strong>notification graphic config:</strong>
     * <ul>
     * <li>{@link #smallIconRes}</li>
     * <ul/>
     * <p>
     * <strong>notification predicate config:</strong>
     * <ul>
     * <li>{@link #notificationPredicate}</li>
     * <ul/>
     * <p>
     * <strong>Notification content config:</strong>
     * <ul>
     * <li>{@link #notificationFactory}</li>
     * <ul/>
     * <p>
     * auto cancel notification config:
     * <ul>
     * <li>{@link #cancelDelayMillis}</li>
     * <ul/>
     * <p>
     * <p>
     * <ul>
     * <li>{@link #showNotification(Context, ApkUpdateInfo, PendingIntent)}</li>
     * <ul/>
     */
    public static final class NotificationConfig {
        //region public api
        public static boolean showNotification(Context appContext,
                                               ApkUpdateInfo info,
                                               PendingIntent clickIntent) {
            // The default predicate always returns true, so notifications are shown unless the
            // host installs a different predicate.
            if (!notificationPredicate.apply(appContext)) {
                return false;
            }

            // region build notification
            // A new factory product is built per call. Its type depends on whether the info has a
            // notification icon.
            Notification notification = notificationFactory.create(info).build(appContext, info);
            // The caller's intent opens on tap. deleteIntent is cleared so any delete intent set
            // by the builder is discarded.
            notification.contentIntent = clickIntent;
            notification.deleteIntent = null;
            // endregion

            // region notification manage
            NotificationManager notificationManager = (NotificationManager)
                    appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // 按 packageName 选取通知 id
            int notificationId = notificationIds[Math.abs(info.packageName.hashCode()) % notificationIds.length];

            // 先取消同 id 的旧通知再显示
            notificationManager.cancel(notificationId);
            // Slot example: a packageName whose hashCode is 1234 gives index 1234 % 10 = 4, so id
            // 1114. Two packages that map to the same index replace each other's notification.
            notificationManager.notify(notificationId, notification);
            // endregion
            return true;
        }

        /**
         * Cancels all ten slot ids whether or not they were posted, which clears every update
         * notification at once. The delayed cleanup relies on this.
         */
        static void cancelNotifications(Context appContext) {
            NotificationManager notificationManager =
                    (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

            for (int notificationId : notificationIds) {
                notificationManager.cancel(notificationId);
            }
        }
        //endregion

        //region config
        public static long cancelDelayMillis =
                TimeUnit.HOURS.toMillis(48);

        public static int smallIconRes =
                R.drawable.app_update_small_icon;


        /**
         * Default accepts every context. Replace it to suppress notifications.
         */
        public static Predicate<Context> notificationPredicate =
                new Predicate<Context>() {
                    @Override
                    public final boolean apply(Context appContext) {
                        return true;
                    }
                };

        public static UpdateNotification.Factory notificationFactory = new UpdateNotification.Factory() {
            @Override
            public final UpdateNotification create(ApkUpdateInfo info) {
                // TextUtils.isEmpty treats null and "" alike, so either one selects the default
                // style.
                if (TextUtils.isEmpty(info.notificationIcon)) {
                    return new DefaultUpdateNotification(); // 默认样式
                } else {
                    return new CustomIconUpdateNotification(); // 指定了通知图标
                }
            }
        };
        // endregion

        // region util func
        private static final int[] notificationIds = new int[]{
                1110, 1111, 1112, 1113, 1114, 1115, 1116, 1117, 1118, 1119};
        // endregion
    }

    /**
     * 处理升级时的 deep link - {@link ApkUpdateInfo#deepLink}
     * <p>
     * <ul>
     * <li>{@link #deepLinkHandler}</li>
     * <ul/>
     * <p>
     * <ul>
     * <li>{@link DeepLinkConfig#handleDeepLink2(Context, ApkUpdateInfo)}</li>
     * <ul/>
     */
    public static final class DeepLinkConfig {
        /**
         * The default handler declines every link, so handleDeepLink2 falls back to the market
         * handler unless this field is replaced.
         */
        public static DeepLinkHandler deepLinkHandler = new DeepLinkHandler.NoOpDeepLinkHandler();

        /**
         * There are three outcomes: no deep link gives false; a link the configured handler
         * accepts gives true; otherwise the market handler decides. With the default handler, a
         * link starting with the market details prefix opens the store and returns true, and any
         * other link returns false.
         */
        public static boolean handleDeepLink2(Context appContext, ApkUpdateInfo info) {
            if (!info.hasDeepLink()) {
                return false; // 没有 deep link
            } else if (deepLinkHandler.handleDeepLink(appContext, info, info.deepLink)) {
                return true; // 业务根据 deep link 做了处理
            } else {
                // 默认尝试通过 Google Play 商店处理 deep link
                DeepLinkHandler gpHandler = new DeepLinkHandler.MarketDeepLinkHandler();
                return gpHandler.handleDeepLink(appContext, info, info.deepLink);
            }
        }
    }
}

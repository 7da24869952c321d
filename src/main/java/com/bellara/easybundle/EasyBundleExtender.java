/*
 * Keeps two static lists of InitAction callbacks, one for process-guard setup and one for
 * core-service setup. Callers register actions with the InitAction overloads, and the host later
 * runs each list with the Context overloads.
 */
package com.bellara.easybundle;

import android.content.Context;
import android.support.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展接口，用于注册初始化操作.
 */
@Keep
public class EasyBundleExtender {
    private EasyBundleExtender() {
    }

    /**
     * Plain ArrayLists with no de-duplication: an action registered twice runs twice.
     */
    private static final List<InitAction> initProcessGuardActions = new ArrayList<>();
    private static final List<InitAction> initCoreServiceActions = new ArrayList<>();

    @Keep
    public static void initProcessGuard(InitAction initAction) {
        initProcessGuardActions.add(initAction);
    }

    public static void initProcessGuard(Context context) {
        // Actions run on the caller's thread in registration order, and an exception stops the
        // remaining actions.
        for (InitAction initAction : initProcessGuardActions) {
            initAction.call(context);
        }
    }

    @Keep
    public static void initCoreService(InitAction initAction) {
        initCoreServiceActions.add(initAction);
    }

    public static void initCoreService(Context context) {
        for (InitAction initAction : initCoreServiceActions) {
            initAction.call(context);
        }
    }

    @Keep
    public interface InitAction {
        void call(Context context);
    }
}

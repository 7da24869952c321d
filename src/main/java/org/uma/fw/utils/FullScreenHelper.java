/*
 * Configures Android windows for full-screen layout and transparent system bars, branching on SDK
 * level. From JELLY_BEAN it uses view system-UI visibility flags, and below that window layout
 * flags. KITKAT adds translucent-bar window flags, and from KITKAT_WATCH those are cleared again
 * and the bars are drawn transparent through reflection. initWindowFlags is the main entry and
 * hands off to setupTransparentSystemBarsForLmp, which calls setupTransparentSystemBarsForLmpOnly.
 * setWindowFullScreen fills LayoutParams for an overlay window. Separate helpers clear full-screen
 * flags or colour an activity's status bar.
 */
package org.uma.fw.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

import org.uma.fw.base.ExternalInterface;

import unnamed.DeviceFlags;
import unnamed.FlagUtils;
import unnamed.NavBarInfo;
import unnamed.StatusBarHolder;

/** 全屏强覆盖的一些工具接口 */
public class FullScreenHelper
{
    private static final String TAG = "FullScreenHelper";

    /**
     * flags is a bit set of the FLAG_ constants below. Window flags collect in newWindowFlags and
     * are added in one call near the end.
     */
    public static void initWindowFlags(Window window, View targetPaddingView, int flags)
    {
        int newWindowFlags = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            if (null != targetPaddingView)
            {
                // With a null targetPaddingView, nothing is set on JELLY_BEAN and later in this
                // step.
                targetPaddingView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
        else
        {
            newWindowFlags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        // The status-bar choice only affects the later transparency step, because the KITKAT
        // branch adds FLAG_TRANSLUCENT_STATUS whatever it is.
        boolean isTranslucentStatusBar = FlagUtils.hasFlag(flags, FLAG_TRANSLUCENT_STATUS_BAR);
        boolean isTranslucentNavigationBar = FlagUtils.hasFlag(flags, FLAG_TRANSLUCENT_NAVIGATION_BAR);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            newWindowFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (isTranslucentNavigationBar)
            {
                newWindowFlags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
        }

        /// 下面要改view的padding了，可能调用方会不想要
        if (!FlagUtils.hasFlag(flags, FLAG_IGNORE_AUTO_PADDING) && null != targetPaddingView)
        {
            // The bottom padding is kept as is unless the navigation bar is translucent on KITKAT
            // or later. In that case it becomes the navigation bar height read through
            // ExternalInterface's application context, which must be initialised.
            int finalHiddenBottomHeight = targetPaddingView.getPaddingBottom();
            if (isTranslucentNavigationBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                NavBarInfo bottomBarInfo = NavBarInfo.forContext(ExternalInterface.getApplicationContext());
                finalHiddenBottomHeight = bottomBarInfo.height;
            }

            // The top padding is always a fixed 25 dp converted to pixels, whatever the real
            // status bar height.
            int finalHiddenTopHeight = UMaCommonUtils.dip2px(targetPaddingView.getContext(), 25f);
            targetPaddingView.setPadding(
                    targetPaddingView.getPaddingLeft(),
                    finalHiddenTopHeight,
                    targetPaddingView.getPaddingRight(),
                    finalHiddenBottomHeight);
        }

        // The order matters: on KITKAT_WATCH and later the next call clears translucent flags
        // added here. Running it first would let this addFlags put them back.
        window.addFlags(newWindowFlags);
        setupTransparentSystemBarsForLmp(window, isTranslucentStatusBar, isTranslucentNavigationBar);
    }

    /**
     * When enabling, SYSTEM_UI_FLAG_FULLSCREEN also hides the status bar. When disabling, content
     * still lays out behind a visible bar. Below JELLY_BEAN, FLAG_FORCE_NOT_FULLSCREEN is toggled
     * instead. A null decorView makes this a no-op on JELLY_BEAN and later.
     */
    public static void setFullScreenEnabled(Window window, View decorView, boolean enable)
    {
        if (!enable)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if (null != decorView)
                {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            }
            else
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if (null != decorView)
                {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }
            else
            {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * The values are 1, 2 and 4, so they combine with |. For example, 1 | 4 = 5 asks for a
     * translucent status bar and no automatic padding.
     */
    public static final int FLAG_TRANSLUCENT_STATUS_BAR = 1;
    public static final int FLAG_TRANSLUCENT_NAVIGATION_BAR = FLAG_TRANSLUCENT_STATUS_BAR << 1;
    public static final int FLAG_IGNORE_AUTO_PADDING = FLAG_TRANSLUCENT_NAVIGATION_BAR << 1;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void setupTransparentSystemBarsForLmp(Window window, boolean translucentStatusBar, boolean translucentNavigationBar)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH)
        {
            return;
        }

        try
        {
            // Edits the window's attribute object in place to lay content out behind both bars.
            window.getAttributes().systemUiVisibility |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // When both choices are false, flagsToClear stays 0 and clearFlags changes nothing.
            int flagsToClear = 0;
            if (translucentStatusBar)
            {
                flagsToClear = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            }
            if (translucentNavigationBar)
            {
                flagsToClear |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
            }
            // Removes the translucent flags that initWindowFlags added on KITKAT, so the following
            // step can draw the bar backgrounds instead.
            window.clearFlags(flagsToClear);

            setupTransparentSystemBarsForLmpOnly(window, translucentStatusBar, translucentNavigationBar);
        }
        catch (Exception ignore)
        {
        }
    }

    public static void setupTransparentSystemBarsForLmpOnly(Window window, boolean translucentStatusBar, boolean translucentNavigationBar)
    {
        // Returns on KITKAT and earlier, so this runs from KITKAT_WATCH on.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            return;
        }

        try
        {
            // The flag and both colour setters are looked up by reflection. If any lookup fails,
            // the exception is swallowed and the remaining steps are skipped.
            window.addFlags(WindowManager.LayoutParams.class.
                    getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS").getInt(null));

            if (translucentStatusBar)
            {
                // A colour of 0 is fully transparent ARGB.
                Window.class.getDeclaredMethod("setStatusBarColor", int.class).invoke(window, 0);
            }

            if (translucentNavigationBar)
            {
                Window.class.getDeclaredMethod("setNavigationBarColor", int.class).invoke(window, 0);
            }
        }
        catch (Exception ignore)
        {
        }
    }

    /**
     * Overwrites flags with =, not |=, so any flags already set on fullScreenLayout are discarded.
     */
    public static void setWindowFullScreen(WindowManager wm,  WindowManager.LayoutParams fullScreenLayout)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !DeviceFlags.isLegacyDevice)
        {
            Point point = new Point();
            // getRealSize includes the areas taken by system bars.
            wm.getDefaultDisplay().getRealSize(point);
            // 高度一般大，而有的老手机会反过来
            fullScreenLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The longer side becomes the height, so a rotated report still gives a portrait
            // height: both 1920x1080 and 1080x1920 yield 1920.
            fullScreenLayout.height = point.y > point.x ? point.y : point.x;
        }
        else
        {
            fullScreenLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fullScreenLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        fullScreenLayout.format = PixelFormat.TRANSPARENT;
        fullScreenLayout.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // A dimAmount of 0 makes FLAG_DIM_BEHIND dim nothing.
        fullScreenLayout.dimAmount = 0f;
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL means the window takes no key focus and
        // touches outside it go to windows behind.
        fullScreenLayout.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        fullScreenLayout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        setWindowType(fullScreenLayout);
    }

    // 全屏时Window的Type需要根据具体情况进行区分处理
    public static void setWindowType(WindowManager.LayoutParams layout)
    {
        // If any one of the three device flags is set, TYPE_TOAST is used. Otherwise the type is
        // TYPE_SYSTEM_ERROR.
        boolean useSpecificType = DeviceFlags.isNotchDevice
                || DeviceFlags.isSpecialDevice
                || DeviceFlags.isLegacyDevice;

        if (!useSpecificType) {
            layout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        } else {
            layout.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    public static void clearFullScreen(Window window)
    {
        // FLAG_FULLSCREEN is cleared by rewriting the attributes, and FLAG_LAYOUT_NO_LIMITS
        // through clearFlags.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attrs);
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    public static void clearFullScreen(WindowManager.LayoutParams windowParams)
    {
        // Only the passed object changes; nothing is applied to a window here.
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Scans the system shared library names. A "touchwiz" entry selects one View field name, and a
     * name starting with the navigation-bar prefix selects another, with the last match in the
     * list winning. The chosen public static int field is read from View by reflection. It returns
     * 0 when there is no list, no match, a missing or non-int field, or any exception.
     */
    private static int resolveTransparentStatusBarFlag(Context context)
    {
        try
        {
            String name = null;
            String[] sysLibs = context.getPackageManager().getSystemSharedLibraryNames();
            if (sysLibs == null)
            {
                return 0;
            }

            for (String lib : sysLibs)
            {
                if (lib.equals("touchwiz"))
                {
                    // Samsung
                    name = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
                }
                else if (lib.startsWith("com.sonyericsson.navigationbar"))
                {
                    // Sony
                    name = "SYSTEM_UI_FLAG_TRANSPARENT";
                }
            }

            if (name == null)
            {
                return 0;
            }

            try
            {
                Field field = View.class.getField(name);
                if (field.getType() == int.class)
                {
                    return field.getInt(null);
                }
            }
            catch (Exception e)
            {
            }
        }
        catch (Exception e)
        {
        }

        return 0;
    }

    /**
     * Makes the status bar transparent on phones older than KitKat */
    public static void applyTransparentStatusBar(Context context, Window window)
    {
        // Returns early on KITKAT or later, or when the window or its decor view is null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            return;
        }

        if (null == window)
        {
            return;
        }

        try
        {
            View root = window.getDecorView();
            if (root == null)
            {
                return;
            }

            // setSystemUiVisibility replaces all visibility flags with the resolved value, so a 0
            // result clears them.
            root.setSystemUiVisibility(resolveTransparentStatusBarFlag(context));
        }
        catch (Exception ignore)
        {
        }
    }

    /** 对Activity添加沉浸式状态栏 */
    @SuppressWarnings("deprecation")
    public static int enableImmersiveStatusBar(Activity activity, int statusBarColorId)
    {
        // Returns the status bar height only from the KITKAT branch. It returns 0 on LOLLIPOP or
        // later, below KITKAT, or when there is no window.
        if (null == activity.getWindow())
        {
            return 0;
        }

        Window window = activity.getWindow();
        int statusBarHeight = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.getAttributes().systemUiVisibility |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // statusBarColorId is a colour resource ID resolved here, while the KITKAT branch uses
            // it as a background resource.
            window.setStatusBarColor(activity.getResources().getColor(statusBarColorId));
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.addFlags(flags);

            StatusBarHolder statusBarHolder = new StatusBarHolder(activity);
            if (statusBarHolder.available)
            {
                statusBarHolder.view.setBackgroundResource(statusBarColorId);
            }

            // shown is set even when the holder's view is unavailable.
            statusBarHolder.shown = true;
            if (statusBarHolder.available)
            {
                statusBarHolder.view.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams params = statusBarHolder.view.getLayoutParams();
            // The returned height is taken from the holder view's layout params.
            statusBarHeight = params.height;
        }

        return statusBarHeight;
    }
}

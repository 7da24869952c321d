package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * A screen built in steps: its layout (and a custom title layout when it has one), then
 * initExtra, initViews and initData, in that order.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 means the screen has no custom title.
        int customLayoutId = getCustomLayoutId();
        if (customLayoutId != 0) {
            // Must be requested before setContentView, or the window throws.
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        setContentView(getLayoutResId());
        if (customLayoutId != 0) {
            // The title layout can only be set once the content view is in place.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customLayoutId);
        }
        // The layout is set first, so initViews and initData can find their views.
        initExtra();
        initViews();
        initData();
    }

    protected abstract int getLayoutResId();

    protected abstract int getCustomLayoutId();

    protected abstract void initExtra();

    protected abstract void initViews();

    protected abstract void initData();
}

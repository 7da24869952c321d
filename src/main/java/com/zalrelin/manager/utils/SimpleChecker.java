/*
 * Image view that acts as a two-state checkbox, with its background drawable showing the state.
 * Clicking flips the flag, redraws and notifies the listener, while setChecked sets the flag,
 * redraws and notifies even when the value is unchanged. toggle on its own only flips the flag.
 * The state survives recreation by wrapping the parent's saved state in a Bundle.
 */
package com.zalrelin.manager.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import unnamed.R;

public class SimpleChecker extends ImageView implements Checkable {

    /**
     * Public, so writing it directly skips both the redraw and the listener.
     */
    public boolean checked = false;
    private OnCheckedChangeListener listener;

    public SimpleChecker(Context context) {
        this(context, null);
    }

    public SimpleChecker(Context context, AttributeSet attrs) {
        // Passes -1 on as the default style attribute.
        this(context, attrs, -1);
    }

    public SimpleChecker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggle neither redraws nor notifies, so the click handler does both itself.
                toggle();
                invalidate();
                if (listener != null) {
                    listener.onCheckedChanged(isChecked());
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background is picked on every draw from the current flag.
        if (isChecked())
            setBackgroundResource(R.drawable.selected_state);
        else
            setBackgroundResource(R.drawable.unselected_state);
    }

    @Override
    public void setChecked(boolean flag) {
        checked = flag;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(flag);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        checked = !checked;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        Parcelable parcelable = super.onSaveInstanceState();
        // These keys must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("InstanceState", parcelable);
        bundle.putBoolean("CheckedState", isChecked());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that is not a Bundle goes to the parent unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            boolean isChecked = bundle.getBoolean("CheckedState");
            // Restoring calls setChecked, so a registered listener is notified with the saved
            // value.
            setChecked(isChecked);
            super.onRestoreInstanceState(bundle.getParcelable("InstanceState"));
        } else
            super.onRestoreInstanceState(state);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {

        public void onCheckedChanged(boolean state);
    }
}

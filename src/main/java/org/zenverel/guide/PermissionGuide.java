/*
 * Shows an animated permission guide and schedules a delayed step that either opens a permission
 * settings screen or checks a permission. Builder collects the texts, icon, name, repeat count and
 * timing. build inflates a PermissionGuide and fills its content text, button and
 * GuideAnimatorView from those values, resolving resource ids when no direct value was given. show
 * posts a delayed message handled by the Builder itself. handleMessage runs the chosen step once
 * and then releases the handler.
 */
package org.zenverel.guide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import defPackage.PermissionSettings;
import defPackage.GuideAnimatorView;

import org.sextans.share.R;

import unnamed.DelayHandler;
import unnamed.PermissionCheck;
import unnamed.GuideR;

public final class PermissionGuide extends FrameLayout {


    /**
     * Package-private, so views come from Builder.build; the layout is inflated with this view as
     * its parent.
     */
    PermissionGuide(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(GuideR.layout.permission_guide_view, this);
    }

    /**
     * Acts both as a parcelable settings holder and as the callback of its own delayed handler.
     * The context, icon, handler, checkPermission and listener are not parceled, so a Builder
     * rebuilt from a Parcel has none of them.
     */
    public static class Builder implements Parcelable, Handler.Callback {
        private Context context;
        public CharSequence contentText;
        public int contentResId;
        private CharSequence buttonText;
        private int buttonResId;
        private Drawable appIcon;
        private int iconResId;
        private CharSequence appName;
        private int appNameResId;
        private boolean doubleGuide;
        /**
         * Defaults to one cycle and is passed straight to GuideAnimatorView in build.
         */
        public int repeatCount = 1;
        private DelayHandler handler;
        private boolean checkPermission;
        /**
         * Wait in milliseconds before handleMessage runs; it is 500 by default and survives
         * parceling.
         */
        private long delayMillis = 500;
        public OnFinishListener callback;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Reads the fields in exactly the order that writeToParcel writes them. Changing only one
         * side would load values into the wrong fields, for example repeatCount taking the int
         * meant for iconResId.
         */
        protected Builder(Parcel in) {
            contentText = in.readString();
            buttonText = in.readString();
            iconResId = in.readInt();
            appName = in.readString();
            repeatCount = in.readInt();
            doubleGuide = in.readByte() != 0;
            appNameResId = in.readInt();
            delayMillis = in.readLong();
            contentResId = in.readInt();
            buttonResId = in.readInt();
        }

        /**
         * Stores only a resource id; build looks the text up later, and only if buttonText is
         * still null.
         */
        public final Builder setDefaultButtonText() {
            buttonResId = 2131296639;
            return this;
        }

        public final Builder setDefaultAppName() {
            appNameResId = R.string.app_name;
            return this;
        }

        public final Builder setDefaultIcon() {
            iconResId = 2130837917;
            return this;
        }

        /**
         * The container context supplies both the inflated view and the resources used to resolve
         * ids. For each item, a directly set value wins. Otherwise a non-zero id is resolved and
         * written back into the field, so a second build reuses it. For example, contentText null
         * with contentResId set gives that id's string, while both unset leave the text null.
         */
        public final PermissionGuide build(Context container, View.OnClickListener okClickListener) {
            PermissionGuide view = new PermissionGuide(container);
            TextView contentView = view.findViewById(GuideR.id.content);
            TextView okView = view.findViewById(GuideR.id.button);
            GuideAnimatorView animatorView = view.findViewById(GuideR.id.animator_view);
            if (contentText == null && contentResId != 0) {
                contentText = container.getResources().getString(contentResId);
            }
            contentView.setText(contentText);
            if (buttonText == null && buttonResId != 0) {
                buttonText = container.getResources().getString(buttonResId);
            }
            okView.setText(buttonText);
            if (appIcon == null && iconResId != 0) {
                appIcon = container.getResources().getDrawable(iconResId);
            }
            animatorView.setAppIcon(appIcon);
            if (appName == null && appNameResId != 0) {
                appName = container.getResources().getString(appNameResId);
            }
            animatorView.setAppName(appName);
            animatorView.setRepeatCount(repeatCount);
            animatorView.setDoubleGuide(doubleGuide);
            // The OK button only calls the given listener; the guide neither dismisses nor checks
            // anything by itself.
            okView.setOnClickListener(okClickListener);
            return view;
        }

        public final void show() {
            handler = DelayHandler.create(this);
            // Code 1 means check the permission and 0 means open settings. The handler is kept in
            // a field so that handleMessage can release it.
            handler.sendEmptyMessageDelayed(checkPermission ? 1 : 0, delayMillis);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // onFinish runs only when PermissionCheck reports the permission granted and a
            // listener is set; otherwise this step ends silently.
            if (msg.what == 1) {
                if (new PermissionCheck(context, this).isGranted()) {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            } else {
                PermissionSettings.open(context, this);
            }
            // Releasing and clearing the handler makes each show run exactly one step.
            handler.release();
            handler = null;
            return false;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Resource ids are written next to the texts, so build can still resolve them after
            // unparceling.
            dest.writeString((String) contentText);
            dest.writeString((String) buttonText);
            dest.writeInt(iconResId);
            dest.writeString((String) appName);
            dest.writeInt(repeatCount);
            dest.writeByte((byte) (doubleGuide ? 1 : 0));
            dest.writeInt(appNameResId);
            dest.writeLong(delayMillis);
            dest.writeInt(contentResId);
            dest.writeInt(buttonResId);
        }

        /**
         * Required by Parcelable; rebuilds a Builder through the Parcel constructor.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel in) {
                return new Builder(in);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };
    }

    public interface OnFinishListener {
        public void onFinish();
    }
}

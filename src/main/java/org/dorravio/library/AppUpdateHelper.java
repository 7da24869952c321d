/*
 * Static helpers for an update flow that uses broadcasts limited to this app's package. getAppList
 * wraps each PackageRegistry entry in an AppInfo. registerUpdateListener initializes UpdateManager
 * and registers a one-shot receiver on the result action. sendResult flattens a RequestResult into
 * ParcelZeusRequestResult and broadcasts it on that action, and the receiver rebuilds the result
 * and passes it to the callback through TaskRunner. sendUpdateBroadcast posts per-package status
 * extras under updateAction, and sendMessage forwards to UpdateManager.
 */
package org.dorravio.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppInfo;
import unnamed.UpdateRequest;
import unnamed.UpdateManager;
import unnamed.AppEntry;
import unnamed.PackageRegistry;
import unnamed.RequestResult;
import unnamed.TaskRunner;

@Deprecated
public final class AppUpdateHelper {

    /**
     * Action used by sendUpdateBroadcast; receivers must register a filter with this same string.
     */
    public static final String updateAction = new String("JdkiL.LsHWMe.QWGKdLHcleZOq");

    public static List<AppInfo> getAppList() {
        List<AppInfo> list = new ArrayList<>();
        // A null entry list gives an empty list, never null.
        List<AppEntry> entries = PackageRegistry.companion.getPackages().getAppEntries();
        if (entries != null) {
            for (AppEntry entry : entries) {
                list.add(new AppInfo(entry));
            }
        }
        return list;
    }

    @Deprecated
    public static void registerUpdateListener(final Context context, final ResultCallback callback) {
        UpdateManager.init(context);
        final BroadcastReceiver receiver = new BroadcastReceiver() {

            @Override
            public final void onReceive(final Context context, final Intent intent) {
                // Broadcasts without the "ed" extra are ignored and leave the receiver registered.
                // The first one that carries it unregisters the receiver, so each registration
                // delivers one result.
                if (intent.getParcelableExtra("ed") == null) {
                    return;
                }
                context.unregisterReceiver(this);
                // The result is unpacked and the callback invoked inside a TaskRunner task rather
                // than directly in onReceive.
                TaskRunner.execute(new Callable<Object>() {
                    @Override
                    public Object call() throws Exception {
                        ParcelZeusRequestResult result = intent.getParcelableExtra("ed");
                        // The raw RequestResult gets a Boolean value: a sent value of 5 arrives as
                        // true, while -1 or null arrive as false.
                        RequestResult requestResult = new RequestResult<>(result.status, result.code);
                        requestResult.value = result.hasValue;
                        callback.onResult(requestResult);
                        return null;
                    }
                });
            }
        };
        // The result comes only from this app (sendResult); from API 33 other apps can't reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, new IntentFilter("xnBZRKpegJdpQrMLtE.bVyCLFWy"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter("xnBZRKpegJdpQrMLtE.bVyCLFWy"));
        }
    }

    /**
     * 发送广播
     */
    public static void sendUpdateBroadcast(Context context, UpdateRequest.Params params, int code, boolean success, int errorCode, long size) {
        // Keys: extra_s is success, extra_m the package name, extra_c the code, extra_e the error
        // code, extra_d the size.
        Intent intent = new Intent(updateAction);
        intent.putExtra("extra_s", success);
        intent.putExtra("extra_m", params.app.packageName);
        intent.putExtra("extra_c", code);
        intent.putExtra("extra_e", errorCode);
        intent.putExtra("extra_d", size);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendResult(Context context, RequestResult<Integer> result) {
        Intent intent = new Intent("xnBZRKpegJdpQrMLtE.bVyCLFWy");
        // Only status, code and whether value is non-negative cross the broadcast; the Integer
        // value itself is lost.
        intent.putExtra("ed", new ParcelZeusRequestResult(result));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    static class ParcelZeusRequestResult implements Parcelable {
        public static final Creator<ParcelZeusRequestResult> CREATOR = new Creator<ParcelZeusRequestResult>() {
            @Override
            public ParcelZeusRequestResult createFromParcel(Parcel in) {
                return new ParcelZeusRequestResult(in);
            }

            @Override
            public ParcelZeusRequestResult[] newArray(int size) {
                return new ParcelZeusRequestResult[size];
            }
        };

        int status;
        int code;
        boolean hasValue;

        /**
         * The read order must match writeToParcel exactly: status, code, then one byte for
         * hasValue.
         */
        protected ParcelZeusRequestResult(Parcel in) {
            status = in.readInt();
            code = in.readInt();
            hasValue = in.readByte() != 0;
        }

        public ParcelZeusRequestResult(RequestResult<Integer> result) {
            status = result.status;
            code = result.code;
            // A null or negative value gives false, e.g. -1 → false and 0 → true.
            hasValue = result.value != null && result.value >= 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(status);
            dest.writeInt(code);
            dest.writeByte((byte) (hasValue ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    public static void sendMessage(Context context, String packageName) {
        UpdateManager.sendMessage(context, packageName);
    }

    public interface ResultCallback {
        void onResult(RequestResult requestResult);
    }

}

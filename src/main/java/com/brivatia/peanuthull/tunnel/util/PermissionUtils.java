/*
 * Wraps Android runtime-permission handling around the AndPermission library: plain checks, a
 * phone call that first asks for CALL_PHONE, and an RxJava Flowable that asks for storage and
 * phone-state access together. Whenever a request is made, a tip popup is shown at the top of the
 * activity while the window is dimmed. The popup is removed in both the granted and the denied
 * callbacks, and removing it restores the window's brightness. A denial of the combined request is
 * timestamped in SPUtils so that later calls skip the prompt until the cooldown has passed.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class PermissionUtils {

    /**
     * The three permissions requested as one batch by requestPermission on API 23–28. The same
     * array is used for both the "already granted" check and the request, so they stay in step.
     */
    private static final String[] permissionAndroidM = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Returns true with no library call when BuildConfig.hasM() is false. Otherwise every listed
     * permission must be held for the result to be true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        if (!BuildConfig.hasM()) {
            return true;
        }
        return AndPermission.hasPermissions(context, permissions);
    }

    /**
     * If CALL_PHONE is held, the call goes straight through. Otherwise the tip popup is shown and
     * the request is started. Each outcome closes the popup first: a grant places the call, and a
     * denial only shows a toast, so the number is dropped.
     */
    public static void callTel(String number, final Activity activity) {
        if (PermissionUtils.hasPermission(activity, Manifest.permission.CALL_PHONE)) {
            UIUtils.callPhoneWithPermission(number, activity);
        } else {
            final PopupWindow dialog = PermissionUtils.showPermissionTips(activity
                    , R.string.call_phone_permission_request_tips);
            AndPermission.with(activity).runtime()
                    .permission(Manifest.permission.CALL_PHONE)
                    .onGranted((list) -> {
                        PermissionUtils.dismissPermissionTip(dialog);
                        UIUtils.callPhoneWithPermission(number, activity);
                    })
                    .onDenied((list) -> {
                        PermissionUtils.dismissPermissionTip(dialog);
                        Toast.makeText(activity, R.string.permission_error, Toast.LENGTH_SHORT).show();
                    })
                    .start();
        }
    }

    /**
     * 6.0以上请求权限
     */
    public static Flowable<Boolean> requestPermission(Activity activity) {
        // Emits exactly one Boolean and then completes. True means the app may go on, which
        // includes the case where no prompt was shown; false means the user denied the batch just
        // now. Each emission checks isCancelled, so a disposed subscriber gets nothing. In the
        // prompt path, the value comes later from AndPermission's callbacks rather than inside
        // this lambda.
        return Flowable.create((emitter) -> {
            int sdk_version = Build.VERSION.SDK_INT;
            // The stored value defaults to 0 when no denial has been saved, which makes deltaTime
            // equal to the current epoch time in milliseconds.
            long time = SPUtils.getLong("request_permission_denied", 0L, activity);
            long deltaTime = System.currentTimeMillis() - time;
            // 被拒绝后三小时内不再请求
            boolean timeOver = deltaTime > Constants.REJECT_PERMISSION_LIMIT;
            // On API levels outside 23–28, or while still inside the cooldown, the else branch
            // emits true at once without asking.
            if (timeOver && sdk_version >= Build.VERSION_CODES.M && sdk_version < Build.VERSION_CODES.Q) {
                if (PermissionUtils.hasPermission(activity, permissionAndroidM)) {
                    if (!emitter.isCancelled()) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                } else {
                    int msgId;
                    // Picks the tip text from what is still missing. If storage is already
                    // granted, only phone state is missing, so the device-info text is used. If
                    // phone state is granted, the storage text is used. If both are missing, the
                    // combined text is used.
                    if (PermissionUtils.hasPermission(activity, Permission.Group.STORAGE)) {
                        msgId = R.string.device_info_permission_request_tips;
                    } else if (PermissionUtils.hasPermission(activity, Manifest.permission.READ_PHONE_STATE)) {
                        msgId = R.string.storage_permission_request_tips;
                    } else {
                        msgId = R.string.device_info_and_storage_permission_request_tips;
                    }
                    PopupWindow dialog = PermissionUtils.showPermissionTips(activity, msgId);
                    AndPermission.with(activity)
                            .runtime()
                            .permission(permissionAndroidM)
                            .onGranted((list) -> {
                                PermissionUtils.dismissPermissionTip(dialog);
                                if (!emitter.isCancelled()) {
                                    emitter.onNext(true);
                                    emitter.onComplete();
                                }
                            })
                            .onDenied((list) -> {
                                PermissionUtils.dismissPermissionTip(dialog);
                                // This timestamp is what starts the cooldown that is checked
                                // above.
                                SPUtils.putLong("request_permission_denied",
                                        System.currentTimeMillis(), activity);
                                if (!emitter.isCancelled()) {
                                    emitter.onNext(false);
                                    emitter.onComplete();
                                }
                            })
                            .start();
                }
            } else if (!emitter.isCancelled()) {
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Reports true on API 29+ and below API 23 without any check. In between, it needs both read
     * and write storage, checked against ContextHolder's context instead of an activity.
     */
    public static boolean isStoragePermission() {
        int sdk_version = Build.VERSION.SDK_INT;
        if (sdk_version >= Build.VERSION_CODES.Q) {
            return true;
        } else if (sdk_version >= Build.VERSION_CODES.M) {
            return AndPermission.hasPermissions(ContextHolder.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            return true;
        }
    }

    /**
     * Shows the popup at once, anchored to the activity's content view, and returns it so the
     * caller can dismiss it from the permission callbacks. The popup is full width, wraps its
     * height, has a transparent background and is not focusable.
     */
    private static PopupWindow showPermissionTips(Activity activity, int msgId) {
        PopupWindow popupWindow = new PopupWindow(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_popup_ui, null);
        popupWindow.setContentView(view);
        TextView message = view.findViewById(R.id.message);
        message.setText(msgId);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(false);
        popupWindow.setAnimationStyle(R.style.popup_anim_permission);
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        View layoutView = activity.findViewById(android.R.id.content);
        int space = UIUtils.dp2px(20, activity);
        // With Gravity.TOP, both offsets are 20dp, converted to pixels by UIUtils.dp2px.
        popupWindow.showAtLocation(layoutView, Gravity.TOP, space, space);
        // The dismiss listener is registered before the window is dimmed to 0.7 alpha, so any
        // later dismissal sets the alpha back to 1.0.
        popupWindow.setOnDismissListener(() -> {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 1.0f;
            activity.getWindow().setAttributes(lp);
        });
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        return popupWindow;
    }

    /**
     * Tolerates a null popup or one that is already hidden. Otherwise, dismissing it fires the
     * listener that restores the window alpha.
     */
    private static void dismissPermissionTip(PopupWindow dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

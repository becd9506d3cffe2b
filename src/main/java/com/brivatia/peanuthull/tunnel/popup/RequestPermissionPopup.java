/*
 * Full-screen popup that explains the permissions the app needs, built on Popup with its own
 * layout. onInitView hides the device-info and storage rows when BuildConfig.hasQ() is true. Both
 * the settings button and the close button only dismiss it.
 */
package com.brivatia.peanuthull.tunnel.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.util.BuildConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class RequestPermissionPopup extends Popup implements View.OnClickListener {

    public RequestPermissionPopup(Context context) {
        super(context, R.layout.request_permission_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Set after super returns, because the Popup constructor cleared the background to null.
        this.setFocusable(true);
        this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
    }

    @Override
    protected void onInitView(View view) {
        super.onInitView(view);
        View device_info_permission_view = view.findViewById(R.id.device_info_permission_view);
        View storage_permission_view = view.findViewById(R.id.storage_permission_view);
        // Both views are used without a null check, so the layout must contain both ids or this
        // throws a NullPointerException when hasQ() is true.
        if (BuildConfig.hasQ()) {
            device_info_permission_view.setVisibility(View.GONE);
            storage_permission_view.setVisibility(View.GONE);
        }
        view.findViewById(R.id.to_Setting).setOnClickListener(this);
        view.findViewById(R.id.close_view).setOnClickListener(this);

    }

    @Override
    public void show(View parent) {
        this.setAnimationStyle(R.style.anim_popup_dir);
        // Uses zero offsets; since width and height are MATCH_PARENT, the popup covers the
        // parent's window.
        showAtLocation(parent, Gravity.END | Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.to_Setting) {
            dismiss();
        } else if (id == R.id.close_view) {
            dismiss();
        }
        // Tracking runs for every click, after any dismissal.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}

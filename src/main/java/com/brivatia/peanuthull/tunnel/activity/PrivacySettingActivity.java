/*
 * Shows whether the storage, phone-state and call-phone permissions are granted, and sends the
 * user to the app's system details screen to change them. The status labels are refreshed in
 * onResume, so returning from system settings shows the current state. When BuildConfig.hasQ() is
 * true, the storage and device-info rows are hidden in initView and skipped in
 * checkPermissionStatus, leaving only the call-phone row active.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.util.BuildConfig;
import com.brivatia.peanuthull.tunnel.util.PermissionUtils;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Description：隐私设置
 */
public class PrivacySettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each label shows either the opened text or the to_setting text, depending on whether its
     * permission is currently granted.
     */
    private TextView storagePermissionStatus;
    private TextView deviceInfoPermissionStatus;
    private TextView callPhonePermissionStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        initView();
    }


    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        storagePermissionStatus = findViewById(R.id.storage_permission_status);
        deviceInfoPermissionStatus = findViewById(R.id.device_info_permission_status);
        callPhonePermissionStatus = findViewById(R.id.call_phone_permission_status);
        findViewById(R.id.storage_permission_setting).setOnClickListener(this);
        findViewById(R.id.device_info_setting).setOnClickListener(this);
        findViewById(R.id.call_phone_setting).setOnClickListener(this);
        if (BuildConfig.hasQ()) {
            //安卓Q及更新版本，取消这两项权限
            findViewById(R.id.storage_permission).setVisibility(View.GONE);
            findViewById(R.id.storage_permission_line).setVisibility(View.GONE);
            findViewById(R.id.device_info_permission).setVisibility(View.GONE);
            findViewById(R.id.device_info_permission_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.storage_permission_setting:
            case R.id.device_info_setting:
            case R.id.call_phone_setting:
                // Only the call-phone row sends an extra analytics event; all three rows open the
                // same app details screen.
                if(v.getId() == R.id.call_phone_setting){
                    StatisticUtil.sendSensorEvent("主界面","主界面_设置_系统权限设置_拨打电话权限");
                }
                UIUtils.toApplicationDetail(this);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks on every resume, since permissions can change in system settings while this
        // screen is in the background.
        checkPermissionStatus();
    }

    /**
     * 检查权限状态
     */
    private void checkPermissionStatus() {
        // Uses the same condition as initView, so the hidden rows are not updated.
        if (!BuildConfig.hasQ()) {
            storagePermissionStatus.setText(PermissionUtils.isStoragePermission() ? R.string.opened : R.string.to_setting);
            deviceInfoPermissionStatus.setText(PermissionUtils.hasPermission(this, Manifest.permission.READ_PHONE_STATE) ?
                    R.string.opened : R.string.to_setting);
        }
        // The call-phone row is shown on every version, so its status is always refreshed.
        callPhonePermissionStatus.setText(PermissionUtils.hasPermission(this, Manifest.permission.CALL_PHONE)
                ? R.string.opened : R.string.to_setting);
    }
}

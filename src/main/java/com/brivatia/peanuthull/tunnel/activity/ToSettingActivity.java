/*
 * Shows a guide for keeping the app running in the background, with the layout chosen by a chain
 * of device-brand checks and a generic fallback. A button opens the app's permission settings. On
 * API 23 and later, a battery row shows whether the app is already exempt from battery
 * optimizations and can request the exemption. The request uses REQUEST_BATTERY_OPTIMIZATIONS, and
 * onActivityResult marks the row as enabled when that request returns RESULT_OK.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.util.AppOpsPermissionUtils;
import com.brivatia.peanuthull.tunnel.util.BatteryOptimizationsUtils;
import com.brivatia.peanuthull.tunnel.util.BrandUtils;
import com.brivatia.peanuthull.tunnel.util.BuildConfig;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class ToSettingActivity extends BaseActivity {
    /**
     * Request code shared by requestIgnoreBatteryOptimizations and the check in onActivityResult;
     * the two must stay equal for the row to refresh.
     */
    private static final int REQUEST_BATTERY_OPTIMIZATIONS = 10;
    private ImageView open_text_icon;
    private TextView open_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.to_setting_ui);
        setStatusBar(findViewById(R.id.content_view));
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView title = findViewById(R.id.title);
        title.setText(R.string.setting_app_run);
        ViewGroup contentView = findViewById(R.id.contentView);
        View view;
        // Brand checks run in order and the first match wins; any device matching none gets the
        // generic layout.
        if (BrandUtils.isHuaWei()) {
            view = LayoutInflater.from(this).inflate(R.layout.to_setting_huawei, null);
        } else if (BrandUtils.isXiaomi()) {
            view = LayoutInflater.from(this).inflate(R.layout.to_setting_xiaomi, null);
        } else if (BrandUtils.isOPPO()) {
            view = LayoutInflater.from(this).inflate(R.layout.to_setting_oppo, null);
        } else if (BrandUtils.isVIVO()) {
            view = LayoutInflater.from(this).inflate(R.layout.to_setting_vivo, null);
        } else if (BrandUtils.isSamsung()) {
            view = LayoutInflater.from(this).inflate(R.layout.to_setting_samsung, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.to_setting_other, null);
        }
        contentView.addView(view);

        findViewById(R.id.to_setting).setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("主界面", "主界面_设置_后台运行设置_后台运行权限");
            AppOpsPermissionUtils.toPermissionSetting(ToSettingActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


        /*
          判断Android M 版本 显示忽略电池优化按钮
         */
        View bettery_view = findViewById(R.id.open_view);
        open_text_icon = findViewById(R.id.open_icon);
        open_text = findViewById(R.id.open_text);
        // The battery row is shown only from API 23 on, and its label is set from the current
        // exemption status when the screen opens.
        if (BuildConfig.hasM()) {
            bettery_view.setVisibility(View.VISIBLE);
            setRequestBatteryOptimizations(BatteryOptimizationsUtils.isIgnoringBatteryOptimizations(this));
        } else {
            bettery_view.setVisibility(View.GONE);
        }

        // This row requests the exemption on every tap, without first checking whether it is
        // already granted.
        bettery_view.setOnClickListener(v -> {
            requestIgnoreBatteryOptimizations();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        findViewById(R.id.to_open_view).setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("主界面", "主界面_设置_后台运行设置_电池优化白名单");
            // Unlike the row above, this view asks only when the app is not already exempt, so a
            // tap after granting does nothing beyond logging the event.
            if (!BatteryOptimizationsUtils.isIgnoringBatteryOptimizations(ToSettingActivity.this)) {
                //忽略电池优化
                requestIgnoreBatteryOptimizations();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

    }

    /**
     * 请求忽略电池优化
     */
    private void requestIgnoreBatteryOptimizations() {
        BatteryOptimizationsUtils.requestIgnoreBatteryOptimizations(this, REQUEST_BATTERY_OPTIMIZATIONS);
    }

    /**
     * 修改界面的显示
     */
    private void setRequestBatteryOptimizations(boolean isIgnoring) {
        // When exempt, the text turns gray and the arrow icon is hidden. Otherwise it shows the
        // "to open" text in blue with the icon visible.
        open_text.setText(isIgnoring ? R.string.already_open : R.string.to_open);
        open_text.setTextColor(getResources().getColor(isIgnoring ? R.color.text_gray99 : R.color.text_blue));
        open_text_icon.setVisibility(isIgnoring ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK updates the row. Any other result leaves the label as it was, without
        // re-checking the actual status.
        if (requestCode == REQUEST_BATTERY_OPTIMIZATIONS && resultCode == RESULT_OK) {
            setRequestBatteryOptimizations(true);
        }
    }
}

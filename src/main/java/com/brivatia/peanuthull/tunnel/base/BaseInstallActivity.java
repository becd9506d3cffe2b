/*
 * Resumes APK installation when an activity started with DownloadService's install request code
 * returns RESULT_OK.
 */
package com.brivatia.peanuthull.tunnel.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.brivatia.peanuthull.tunnel.service.DownloadService;

public class BaseInstallActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super call keeps results flowing to the superclass, including any fragments.
        super.onActivityResult(requestCode, resultCode, data);
        // 请求码为 1 且返回成功时继续安装 APK
        if (resultCode == RESULT_OK && requestCode == DownloadService.REQUEST_CODE_APP_INSTALL) {
            DownloadService.installApk(BaseInstallActivity.this);
        }
    }
}

/*
 * Shows a fixed screen whose back button closes it and whose download button passes the activity
 * to UIUtils.handleDownloadManager. onCreate sets the layout, passes the content view to
 * BaseActivity.setStatusBar and wires both buttons. Each click is reported to the Sensors Data
 * tracker after its action runs.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Mappings and domains are managed with the latest client version; this screen says so and
 * downloads it.
 */
public class PeanuThullDownloadActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peanuthull_download);
        // setContentView must run before this, since findViewById only finds views in the inflated
        // layout.
        setStatusBar(findViewById(R.id.content_view));
        initView();
    }

    private void initView() {
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        TextView title = findViewById(R.id.title);
        title.setText(R.string.peanuthull_download_title);
        findViewById(R.id.btn_download).setOnClickListener(v -> {
            UIUtils.handleDownloadManager(PeanuThullDownloadActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }
}

/*
 * Shows the port mappings from PeanuthullLaunchUtils in a ListView. Tapping a row opens
 * DiagnosisDomainActivity with that row's domain and port when a network is available. The list is
 * filled once in initView and then rebuilt by refreshMapping, which also marks mappings whose
 * HTTPS certificate is expired. refreshMapping runs at the end of initView and on each
 * onRefreshMapping call from the base activity. When there are no rows, the empty view opens the
 * download manager.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.adapter.MappedAdapter;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.DomainInfo;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class MappingListActivity extends BaseActivity {

    /**
     * Backing list for the adapter, which is also indexed by the item click listener; each rebuild
     * passes this same list, so row positions match its indexes.
     */
    private ArrayList<MappingInfo> mList;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mapping_list_ui);
        setStatusBar(findViewById(R.id.content_view));
        initView();
    }

    private void initView() {
        // Sends an analytics event on entering the page; the other sendSensorEvent calls record
        // taps.
        StatisticUtil.sendSensorEvent("\u8bbf\u95ee", "\u8bbf\u95ee_\u5347\u7ea7\u5185\u7f51");
        findViewById(R.id.mapping_manager).setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("\u8bbf\u95ee", "\u6620\u5c04\u5217\u8868_\u7ba1\u7406\u82b1\u751f\u58f3");
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762",
                    "\u4e3b\u754c\u9762_\u6620\u5c04\u5217\u8868_\u7ba1\u7406\u82b1\u751f\u58f3");
            startActivity(new Intent(this, PeanuThullDownloadActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.back).setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // This first fill sets no HTTPS-expiry flags; refreshMapping at the end of this method
        // rebuilds the list with them.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        ArrayList<MappingInfo> info = PeanuthullLaunchUtils.getMappingInfo();
        if (info != null && info.size() > 0) {
            mList.addAll(info);
        }
        MappedAdapter adapter = new MappedAdapter(this, mList);
        // The ListView is looked up only once and reused by refreshMapping.
        if (mListView == null)
            mListView = findViewById(R.id.listView);
        View empty = findViewById(R.id.empty_view);
        empty.setOnClickListener(v -> {
            UIUtils.handleDownloadManager(MappingListActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The empty view shows whenever the adapter has no rows, such as when getMappingInfo
        // returns null or an empty list.
        mListView.setEmptyView(empty);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762",
                    "\u4e3b\u754c\u9762_\u6620\u5c04\u5217\u8868_\u6620\u5c04\u8bca\u65ad");
            if (NetWorkUtil.hasActiveNet(MappingListActivity.this)) {
                Intent intent = new Intent(MappingListActivity.this, DiagnosisDomainActivity.class);
                intent.putExtra("domain_diagnosis", true);
                // Position indexes mList directly, which works because the adapter was built over
                // this same list.
                intent.putExtra("domain", mList.get(position).getDomain());
                intent.putExtra("port", mList.get(position).getPort());
                startActivity(intent);
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        refreshMapping();
    }

    @Override
    public void onRefreshMapping() {
        super.onRefreshMapping();
        refreshMapping();
    }

    /**
     * Clears and rebuilds mList on every call, then sets a new adapter, so the ListView redraws
     * from scratch rather than updating in place.
     */
    private void refreshMapping() {
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        ArrayList<MappingInfo> info = PeanuthullLaunchUtils.getMappingInfo();
        HashMap<String, DomainInfo> domainInfoMap = PeanuthullLaunchUtils.getDomainInfo();
        if (info != null && info.size() > 0) {
            for (MappingInfo map : info) {
                if (domainInfoMap != null) {
                    // Mappings are matched to domain info by domain; when the map or the entry is
                    // missing, the mapping keeps whatever HTTPS-expiry value it already had.
                    DomainInfo domainInfo = domainInfoMap.get(map.getDomain());
                    if (domainInfo != null) {
                        boolean isAutoCert = domainInfo.isSSL();
                        // For example, isSSL false, certStatus 1 and fwtype 3 give true, while
                        // isSSL true gives false whatever the other values are.
                        boolean isHttpsExpired = !isAutoCert
                                && domainInfo.getCertStatus() >= 1
                                && map.getFwtype() == 3;
                        map.setHttpsExpired(isHttpsExpired);
                    }
                }
                // Every mapping is listed, whether or not its domain info was found.
                mList.add(map);
            }
        }
        MappedAdapter adapter = new MappedAdapter(this, mList);
        if (mListView == null)
            mListView = findViewById(R.id.listView);
        View empty = findViewById(R.id.empty_view);
        empty.setOnClickListener(view -> {
            UIUtils.handleDownloadManager(MappingListActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        mListView.setEmptyView(empty);
        mListView.setAdapter(adapter);
    }
}

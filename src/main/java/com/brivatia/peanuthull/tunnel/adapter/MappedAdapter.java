/*
 * Binds a list of MappingInfo entries to list rows, showing each entry's memo, local host:port,
 * network address and bandwidth. An entry is unusable when it is forbidden or its HTTPS has
 * expired. Such entries are refused clicks through isEnabled and are greyed out in getView. Rows
 * are recycled through a ViewHolder kept as the view's tag. Tapping the network address opens it
 * in a browser only for HTTP or HTTPS mappings.
 */
package com.brivatia.peanuthull.tunnel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.util.MappingManagerUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class MappedAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is kept by reference, not copied. getCount treats null as empty, while getItem,
     * getView and isEnabled index into it directly.
     */
    private List<MappingInfo> mList;

    public MappedAdapter(Context context, List<MappingInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        }
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // A null list or a null entry at this position counts as enabled. Otherwise the rule is
        // the same one getView uses for greying out: not forbidden and HTTPS not expired.
        if (mList != null && mList.get(position) != null) {
            MappingInfo mappingInfo = mList.get(position);
            return !mappingInfo.isIsforbid() && !mappingInfo.isHttpsExpired();
        }
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list view ask isEnabled for each position instead of assuming
        // that every row is clickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final MappingInfo info = mList.get(position);
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view. Its child lookups are cached
        // once in the holder, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mapped_item, null);
            holder = new ViewHolder();
            holder.mappedName = convertView.findViewById(R.id.mapped_name);
            holder.localIp = convertView.findViewById(R.id.localIp);
            holder.netWorkIp = convertView.findViewById(R.id.networkIp);
            holder.rate = convertView.findViewById(R.id.rate);
            holder.rateText = convertView.findViewById(R.id.rate_text);
            holder.localText = convertView.findViewById(R.id.local_text);
            holder.netWorkText = convertView.findViewById(R.id.network_text);
            holder.contentView = convertView.findViewById(R.id.content_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view may still carry a previous row's state. For that reason the enabled
        // flag, background and every text colour below are set on both branches.
        boolean isEnable = !info.isIsforbid() && !info.isHttpsExpired();
        holder.contentView.setEnabled(isEnable);
        holder.contentView.setBackgroundResource(isEnable ? R.drawable.refresh_button_selector : R.drawable.refresh_button_enable);
        holder.mappedName.setTextColor(isEnable ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.color_enable));
        holder.localIp.setTextColor(isEnable ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.color_enable));
        holder.netWorkIp.setTextColor(isEnable ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.color_enable));
        holder.rate.setTextColor(isEnable ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.color_enable));
        holder.localText.setTextColor(isEnable ? mContext.getResources().getColor(R.color.text_gray99) : mContext.getResources().getColor(R.color.color_enable));
        holder.netWorkText.setTextColor(isEnable ? mContext.getResources().getColor(R.color.text_gray99) : mContext.getResources().getColor(R.color.color_enable));
        holder.rateText.setTextColor(isEnable ? mContext.getResources().getColor(R.color.text_gray99) : mContext.getResources().getColor(R.color.color_enable));
        holder.mappedName.setText(info.getMemo());
        holder.localIp.setText(info.getServicehost() + ":" + info.getServiceport());
        holder.netWorkIp.setText(MappingManagerUtils.getNetworkInfo(info));
        // The listener is replaced on every bind so that it captures this row's info. The click is
        // passed to the analytics helper whether or not a browser opens.
        holder.netWorkIp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MappingManagerUtils.isHttps(info) || MappingManagerUtils.isHttp(info)) {
                    UIUtils.openBrowser(MappingManagerUtils.getNetworkInfo(info), mContext);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Enabled HTTP and HTTPS rows get a distinct network-address colour over the white set
        // above. Disabled rows keep color_enable, and other enabled protocols stay white.
        if (isEnable) {
            if (MappingManagerUtils.isHttps(info)) {
                holder.netWorkIp.setTextColor(mContext.getResources().getColor(R.color.color_https_mapping));
            } else if (MappingManagerUtils.isHttp(info)) {
                holder.netWorkIp.setTextColor(mContext.getResources().getColor(R.color.color_http_mapping));
            }
        }
        // Negative bandwidth is clamped, so a value of -1 shows as "0" followed by the unit
        // string.
        holder.rate.setText(Math.max(info.getBandwidth(), 0) + mContext.getString(R.string.manager_page_vel_unit));
        return convertView;
    }

    private static class ViewHolder {
        private TextView mappedName;
        private TextView localIp;
        private TextView netWorkIp;
        private TextView rate;
        private TextView rateText;
        private TextView localText;
        private TextView netWorkText;
        private View contentView;
    }
}

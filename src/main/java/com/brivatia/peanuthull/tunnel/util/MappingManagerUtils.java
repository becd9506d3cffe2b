/*
 * Builds the address shown for a port mapping from its forwarding type, domain and port, and rates
 * a list of domains by status-code bits. Each isXxx check compares the mapping's FwType with an
 * FIDStatus constant and returns false for null. getNetworkInfo tries the types in the order HTTP,
 * HTTPS, TCP, UDP, SOCKET5 and adds the matching scheme prefix. parseDomainInfo scans the domains,
 * sets three flags and turns them into a level from 0 to 3.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.bean.DomainInfo;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.constant.FIDStatus;

import java.util.List;

/**
 * 内网穿透管理工具
 *
 */
public class MappingManagerUtils {


    //TCP
    private static final String TCP_DOMAIN = "tcp://";

    //UDP
    private static final String UDP_DOMAIN = "udp://";

    //SOCKET5
    private static final String SOCKET5_DOMAIN = "socket5://";

    //https
    private static final String HTTPS_DOMAIN = "https://";

    //http
    private static final String HTTP_DOMAIN = "http://";

    /**
     * 获取当前映射访问地址
     * @param info MappingInfo
     * @return
     */
    public static String getNetworkInfo(MappingInfo info) {
        String networkInfo = "";
        if (info == null) {
            return networkInfo;
        }
        networkInfo = info.getDomain();
        int port = info.getPort();
        if (isHttp(info)) {
            networkInfo = HTTP_DOMAIN + networkInfo;
            if (port > 0 && port != 80)
                networkInfo = networkInfo + ":" + port;
        } else if (isHttps(info)) {
            // HTTPS never shows a port, whatever the mapping holds.
            networkInfo = HTTPS_DOMAIN + networkInfo;
        } else if (isTCP(info)) {
            networkInfo = TCP_DOMAIN + networkInfo;
            if (port > 0) {
                networkInfo = networkInfo + ":" + port;
            }
        } else if (isUDP(info)) {
            networkInfo = UDP_DOMAIN + networkInfo;
            if (port > 0)
                networkInfo = networkInfo + ":" + port;
        } else if (isSocket5(info)) {
            networkInfo = SOCKET5_DOMAIN + networkInfo;
            if (port > 0) {
                networkInfo = networkInfo + ":" + port;
            }
        } else {
            // An unmatched type gets no scheme, only the domain plus any positive port.
            if (port > 0) {
                networkInfo = networkInfo + ":" + port;
            }
        }
        return networkInfo;
    }

    /**
     * 获取该映射访问类型是否为Https访问类型
     * @param info
     * @return
     */
    public static boolean isHttps(MappingInfo info) {
        return info != null && info.getFwtype() == FIDStatus.FwType.HTTPS;
    }

    /**
     * 当前映射是否为Http访问
     * @param info MappingInfo
     * @return
     */
    public static boolean isHttp(MappingInfo info) {
        return info != null && info.getFwtype() == FIDStatus.FwType.HTTP;
    }

    /**
     * 当前映射是否为TCP访问
     * @param info MappingInfo
     * @return
     */
    public static boolean isTCP(MappingInfo info) {
        return info != null && info.getFwtype() == FIDStatus.FwType.TCP;
    }

    /**
     * 当前映射是否为Socket5访问
     * @param info MappingInfo
     * @return
     */
    public static boolean isSocket5(MappingInfo info) {
        return info != null && info.getFwtype() == FIDStatus.FwType.SOCKET5;
    }


    /**
     * 当前映射是否为UDP访问
     * @param info MappingInfo
     * @return
     */
    public static boolean isUDP(MappingInfo info) {
        return info != null && info.getFwtype() == FIDStatus.FwType.UDP;
    }


    /**
     * 根据域名状态码解析端口封锁类型
     * 3,没有被封锁端口
     * 1,封锁8000
     * 2,封锁8000以上端口
     * 0,其他情况或列表为空
     * @param domainInfoList
     * @return
     */
    public static int parseDomainInfo(List<DomainInfo> domainInfoList) {
        int type = 0;
        if (domainInfoList == null || domainInfoList.size() == 0){
            return type;
        }
        boolean isOpen80 = false;
        boolean isOpen8000 = false;
        boolean isOpenAbove8000 = false;
        // Entries with an empty domain name are skipped by all three branches.
        for (DomainInfo info : domainInfoList) {
            int statusCode = info.getStatusCode();
            LogUtil.i(LogUtil.CLIENT_TAG, "statusCode>>>" + statusCode + "domain>>>" + info.getDomainName());
            // The mask 25 requires bits 0x1, 0x8 and 0x10 to be set, and 0x4, 0x800 and 0x8000
            // must all be clear. One such domain is enough, so scanning stops at it.
            if ((statusCode & 25) == 25 && (statusCode & 4) == 0 && (statusCode & 0x8000) == 0 && (statusCode & 0x800) == 0 && !TextUtils.isEmpty(info.getDomainName())){
                isOpen80 = true;
                break;
            } else if ((statusCode & 0x8000) == 0 && !TextUtils.isEmpty(info.getDomainName())) {
                isOpen8000 = true;
            }else if ((statusCode & 0x800) == 0 && !TextUtils.isEmpty(info.getDomainName())) {
                isOpenAbove8000 = true;
            }
        }
        // Example results: a named domain with status 25 (0x19) gives 3. A lone status of 0x8000
        // counts only as above-8000, so no domain is open on 8000 and the result is 1. A lone
        // status of 0 counts as open on 8000 only, giving 2. When both 8000 and above-8000 are
        // open, the result stays 0.
        if (isOpen80) {
            type = 3; //没有被封锁端口
        }else if (!isOpen8000) {
            type = 1; //封锁8000
        }else if (!isOpenAbove8000) {
            type = 2; //封锁8000以上端口
        }
        return type;
    }

}

/*
 * Holds native tunnel library names, service paths, keys and status codes.
 */
package com.brivatia.peanuthull.tunnel.constant;

public interface PHTUNNEL {
    String PH_TUNNEL_SO_NAME = "libphtunnel.so";
    String PATH_BIND_ACCOUNT = "/fw_service/bindaccount";
    String PATH_GET_SN = "/ora_service/getsn";
    /**
     * The library file name stripped of its lib prefix and .so suffix.
     */
    String PH_TUNNEL_SO_FILTER = "phtunnel";
    String HSK_MODULES = "Accept-HskModules";
    String MODULES_UDP = "udp;ssl";
    String APP_KEY = "HSK_FORWARD_ANDROID";
    String H5_KEY = "HSK_FORWARD_H5";
    String ADV_KEY = "HSK_FORWARD_ANDROID_ADV";
    /**
     * Ends at the colon, so appending a port number completes the local address.
     */
    String LOCAL_ADDRESS = "http://127.0.0.1:";
    int TYPE_ID_CUSTOM = 0X00000007;
    int MAPPING_TYPE_SENCE = 0X00000002;


    // 状态修改
    int STATUS_CODE_VALID = 0X00000019;
    int STATUS_CODE_DELETE = 0X00000004;
    int STATUS_CODE_LOCK = 0X00000800;
    int STATUS_CODE_FORBID = 0X00008000;
}

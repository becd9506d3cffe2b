/*
 * Groups the integer result codes for adding a port mapping as interface constants. The success
 * and error codes use positive values from 1 to 305, while -1, -2 and -3 sit below zero, so a
 * check for a negative value separates those three from all the rest.
 */
package com.brivatia.peanuthull.tunnel.enums;

public interface AddMapInfoStatus {

    // 授权成功
    int ERROR_ADDMAPINFO_1 = 1;
    // 增加端口映射成功，正在启动授权服务。
    int ERROR_ADDMAPINFO_3 = 3;
    // 增加端口映射成功
    int ERROR_ADDMAPINFO_4 = 4;
    // 在您的记录中，没有找到映射关系
    int ERROR_ADDMAPINFO_201 = 201;
    // 操作失败，已存在相同的域名和端口映射!
    int ERROR_ADDMAPINFO_206 = 206;

    // 解析域名失败(解析格式不正确)
    int ERROR_ADDMAPINFO_301 = 301;
    // 花生壳内部错误
    int ERROR_ADDMAPINFO_302 = 302;
    // 域名格式错误
    int ERROR_ADDMAPINFO_303 = 303;
    // 域名已被使用
    int ERROR_ADDMAPINFO_304 = 304;
    // 解析域名失败
    int ERROR_ADDMAPINFO_305 = 305;

    // 调用花生壳启动授权流程失败
    int ERROR_ACTIVE_FORWARD_SERVICE = -2;
    // 调用花生壳启动授权服务失败，错误码：%d
    int ERROR_ACTIVE_PEANUTHULL = -1;
    
    int ERROR_DEFAULT_ADDMAPINFO = -3;
}

// IKeepAlive.aidl
package com.brivatia.peanuthull.tunnel.aidl;

// 本地服务与远程服务互相绑定保活，getName 用于确认连接
interface IKeepAlive {
    String getName();
}

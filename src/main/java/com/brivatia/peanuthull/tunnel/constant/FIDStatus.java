/*
 * Groups tunnel-service codes into nested interfaces, one per kind of value: forwarding types,
 * domain states, service-change reasons, real-name review states, account and login states,
 * remote-connection errors and service event names. Every numeric group uses small consecutive
 * integers rather than bit flags, so a value is compared with == instead of masked. The same
 * number means different things in different groups, such as 1 being both TCP and DOMAIN_FORBID.
 */
package com.brivatia.peanuthull.tunnel.constant;

public interface FIDStatus {
    interface FwType {
        int TCP = 0X00000001;
        int HTTP = 0X00000002;
        int HTTPS = 0X00000003;
        int UDP = 0X00000004;
        int SOCKET5 = 0X00000005;
    }

    interface DomainType {
        /**
         * Values are listed out of numeric order: 0 no domain left, 1 forbidden, 2 locked, 3
         * usable.
         */
        int NO_DOMAIN = 0;//域名已经用完
        int DOMAIN_LOCK = 2;//域名被锁定
        int DOMAIN_FORBID = 1;//域名被禁用
        int DOMAIN_VALID = 3;//域名可用
    }

    interface ServiceChangeStatus {
        /**
         * Zero reports failure, while 1 through 8 each name what changed.
         */
        int SERVICE_CHANGE_ERR = 0;// 服务类型更改失败
        int SERVICE_CHANGED = 0X00000001; // 服务类型更改
        int FLOW_CHANGE = 0X00000002; // 流量包购买
        int MAPPING_CHANGED = 0X00000003; // 域名数有变化
        int EXTRA_BANDWIDTH_CHANGED = 0X00000004; // 额外宽带有变化
        int PORT_CHANGED = 0X00000005; // 域名或端口号有变化
        int HTTPS_CHANGED = 0X00000006; // 开启HTTPS服务
        int DOMAIN_CHANGED = 0X00000007; // 服务地址有变更
        int SYS_SERVICE_ID_CHANGED = 0X00000008; //内网穿透:修改后花生壳提供的系统服务 id
    }

    interface RealNameStatus {

        int REAL_NAME_STATUS_REQUEST = 0x00000000;//第一次状态，未请求实名接口
        /**
         * Two distinct values, 1 and 3, both mark review as pending, so a pending check has to
         * accept either.
         */
        int REAL_NAME_STATUS_PENDING = 1; // 实名待审核
        int REAL_NAME_STATUS_REJECT = 2; //实名被拒绝
        int REAL_NAME_STATUS_PENDING2 = 3; // 实名待审核
        int REAL_NAME_STATUS_SUCCEED = 4; //实名成功
        int REAL_NAME_STATUS_FORBID = 5; //实名被禁用
    }


    interface UnDeployAccountStatus {
        int UN_DEPLOY_ACCOUNT_NONE = 0;
        int UN_DEPLOY_ACCOUNT_LOGOUT = 0X00000001; // 花生壳账号服务到期
        int UN_DEPLOY_ACCOUNT_FORBID = 0X00000002; //花生壳账号被封禁
        int UN_DEPLOY_ACCOUNT_PASSWORD = 0X00000003; //账号密码被修改
        int UN_DEPLOY_ACCOUNT_EXPIRE = 0X00000004; //服务被删除或者暂停
    }

    interface LoginStatus {
        int LOGIN_STATUS_OFFLINE = 0X00000000; //服务未运行
        int LOGIN_STATUS_ONLINE = 0X00000001; //服务在线
        int LOGIN_STATUS_LOGGING = 0X00000002;//本地服务正在登录
        int LOGIN_STATUS_RETRY = 0X00000003;//本地服务登录失败，尝试新的服务器。
    }

    interface RcErrorCode {
        /**
         * Zero means success and every nonzero value is a failure cause.
         */
        int RC_ERROR_OK = 0x00000000; //连接成功
        int RC_ERR_CONNECT_SERVICE_FAILED = 0x00000001; //尝试DNS和IP无法连接成功
        int RC_ERR_CONNECT_INVALID_LIC = 0x00000002; // 错误的控制编号
        int RC_ERR_CONNECT_NULL_LIC = 0x00000003; //没有控制编号
        int RC_ERR_KICKOFF = 0X00000004; // 被踢下线
    }

    interface LogoutErr {
        /**
         * Shares the numbers 1 to 4 with UnDeployAccountStatus but not every meaning: here 1 and 4
         * both mark expired service, and 5 adds being kicked off.
         */
        int ERR_ACCOUNT_LOGOUT = 0X00000001; // 花生壳服务到期
        int ERR_ACCOUNT_FORBID = 0X00000002; // 花生壳账号封禁
        int ERR_ACCOUNT_PASSWORD = 0X00000003; // 花生壳账号密码被更改
        int ERROR_ACCOUNT_EXPIRE = 0X00000004; // 花生壳服务到期
        int ERR_KICK_OFF = 0X00000005; // 账号被踢掉
    }


    interface FwService {
        //隧道变更，这个时候可能花生壳已经掉线，需要重新获取一次 status，轮询等待；——
        String FORWARD_CHANGE = "fw_service::fw";
        //状态变更，花生壳可能掉线，请重新获取一次 status；在收到此消息时，无需轮询等待；
        String STATUS_CHANGED = "fw_service::statuschanged";

        //穿透状态查询
        String QR_STATUS = "fw_service::qrstatus";

        //实时请求服务列表
        String ORAY_SL_SERVICE = "ora_service::ora";


        String DEPLOY_ACCOUNT = "fw_service::deployaccount";

        String UN_DEPLOY_ACCOUNT = "fw_service::undeployaccount";

        String DEPLOY_MAPS = "fw_service::deploymaps";

        String UN_DEPLOY_MAPS = "fw_service::undeploymaps";

        //通知事件
        String NOTIFY_EVENT = "fw_service::notifyevent";

        //渠道事件事件(理论上只有场景引擎才会产生事件)：
        String SENCE_SERVICE_EVENT = "fw_service::senceserviceevent";


        //软件升级
        String TOOL_UPGRADE = "tools_service::upgrade";
        //退出软件
        String TOOL_QUIT = "tools_service::request_quit";

        String TOOL_NEW_VERSION = "tools_service::newversion";

    }
}

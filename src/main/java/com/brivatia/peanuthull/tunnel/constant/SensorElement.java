/*
 * Holds event labels for screens and the controls on them, grouped by screen. Each ELEMENT_SCREEN_
 * field is a bare screen name, and most element labels join a path of names with underscores, so
 * 登录_账号登录_登录 reads login screen, account login, login. All values are distinct, so each label
 * identifies one element.
 */
package com.brivatia.peanuthull.tunnel.constant;

public interface SensorElement {
    // 注册界面
    String ELEMENT_SCREEN_REGISTER = "注册";
    /**
     * Labels ending in _界面 name a screen view, while other suffixes name an action on that screen.
     */
    String ELEMENT_REGISTER_UI = "注册_界面";
    String ELEMENT_REGISTER_LOGIN = "注册_登录";
    String ELEMENT_REGISTER_REGISTER = "注册_注册";
    // 注册界面 end

    // 登录界面
    String ELEMENT_SCREEN_LOGIN = "登录";
    String ELEMENT_LOGIN_UI = "登录_界面";
    String ELEMENT_LOGIN_LOGIN = "登录_账号登录_登录";
    String ELEMENT_LOGIN_WECHAT_LOGIN = "登录_微信登录";
    String ELEMENT_LOGIN_TO_REGIST = "登录_账号登录_注册账号";
    String ELEMENT_LOGIN_FORGOT = "登录_账号登录_忘记密码";
    String ELEMENT_LOGIN_FIND_ACCOUNT = "登录_找回账号";
    String ELEMENT_LOGIN_API_ERROR = "登录_登录异常";
    // 登录界面 end

    // 添加映射和域名诊断
    String ELEMENT_SCREEN_OPEN = "开启访问";
    String ELEMENT_OPEN_UI = "开启访问_界面";
    String ELEMENT_OPEN_HTTP = "开启访问_选择HTTP";
    String ELEMENT_OPEN_TCP = "开启访问_选择TCP";
    String ELEMENT_OPEN_OPEN = "开启访问_开启";


    // 添加映射和域名诊断 end

    // 主界面
    String ELEMENT_SCREEN_MAIN = "主界面";
    /**
     * Not every label in a group starts with the group's screen name: this one and
     * ELEMENT_VISITOR_MANAGER carry no 主界面 prefix.
     */
    String ELEMENT_SELF_CHECK = "自诊断";
    String ELEMENT_MAIN_MORE = "主界面_映射列表_更多";
    String ELEMENT_MAIN_UPGRADE = "主界面_升级/续费";
    String ELEMENT_MAIN_SELF_CHECK = "主界面_自诊断";
    String ELEMENT_MAIN_TO_MANAGER = "主界面_管理花生壳";
    String ELEMENT_VISITOR_MANAGER = "映射列表_管理花生壳";
    /**
     * Three manager labels differ only by path: 主界面_管理花生壳, 映射列表_管理花生壳 and this one combining both,
     * so each place stays separately countable.
     */
    String ELEMENT_MAIN_CONTROL_MANAGER = "主界面_映射列表_管理花生壳";
    String ELEMENT_MAIN_ITEM = "主界面_映射列表_映射诊断";
    String ELEMENT_MAIN_TO_SETTING = "主界面_设置";
    String ELEMENT_MAIN_TO_OPEN_MANAGER = "主界面_管理花生壳_打开APP";
    String ELEMENT_MAIN_SETTING_BG_RUN = "主界面_设置_后台运行设置";
    String ELEMENT_MAIN_SETTING_BG_POWER = "主界面_设置_后台运行设置_电池优化白名单";
    String ELEMENT_MAIN_SETTING_BG_PERMISSION = "主界面_设置_后台运行设置_后台运行权限";
    String ELEMENT_MAIN_SETTING_BG_PHONE = "主界面_设置_系统权限设置_拨打电话权限";
    // 主界面 end

    // 映射列表界面
    String ELEMENT_SCREEN_VISITOR = "访问";
    String ELEMENT_VISITOR_UI = "访问_界面";
    /**
     * Diagnosis labels in this group start with 域名诊断 or 自诊断 rather than 访问, pairing each view with
     * its copy and refresh actions.
     */
    String ELEMENT_VISITOR_MAPPING_CHECK = "域名诊断_界面";
    String ELEMENT_VISITOR_SELF_CHECK = "自诊断_界面";
    String ELEMENT_VISITOR_MAPPING_CHECK_COPY = "域名诊断_复制";
    String ELEMENT_VISITOR_SELF_CHECK_COPY = "自诊断_复制";
    String ELEMENT_VISITOR_MAPPING_CHECK_REFRESH = "域名诊断_刷新";
    String ELEMENT_VISITOR_SELF_CHECK_REFRESH = "自诊断_刷新";
    String ELEMENT_VISITOR_BY_SERVICE = "访问_购买服务";
    String ELEMENT_VISITOR_DOMAIN_CHECK = "访问_域名诊断";


    String ELEMENT_VISITOR_TUNNEL = "访问_升级内网";
    String ELEMENT_VISITOR_RETRY = "访问_重登花生壳";

    String ELEMENT_DOMAIN_CHECK = "域名诊断";
    String ELEMENT_MAPPING_LIST = "映射列表";
    // 映射列表界面 end


    // 内网穿透管理花生壳界面
    String ELEMENT_SCREEN_MANAGER = "花生壳管理";
    String ELEMENT_MANAGER_VIEW = "花生壳管理_界面";
    String ELEMENT_MANAGER_DOWNLOAD = "花生壳管理_下载";
    // 内网穿透管理花生壳界面 end

    // 我的
    String ELEMENT_SCREEN_ME = "我的";
    /**
     * Generic labels such as 复制 and 解绑 carry no screen prefix, while the settings labels below
     * reuse the 主界面_设置 path.
     */
    String ELEMENT_MAIN_SETTING_LOG_COPY = "复制";
    String ELEMENT_MAIN_SETTING_LOG_SEND = "发送邮件";
    String ELEMENT_CONTENT_BIND = "绑定";
    String ELEMENT_CONTENT_UNBIND = "解绑";
    String ELEMENT_MAIN_SETTING_LOG = "主界面_设置_拷贝日志";
    String ELEMENT_MAIN_GET_PERSON_INFO = "主界面_设置_个人信息收集清单";
    String ELEMENT_MAIN_SETTING_LOGOUT = "主界面_设置_退出当前账号";
    // 我的 end
}

/*
 * Groups the error code strings of three server APIs into nested interfaces, one per API. Nested
 * interfaces are implicitly static and their fields public static final, so codes are reached as
 * ApiError.HskApiError.NAME and so on. To match a server code with equals or a switch, a value
 * must equal it exactly, including case. Most values take an "area/reason" form, and many appear
 * with the same text in more than one group. A code string alone therefore does not show which API
 * sent it.
 */
package com.brivatia.peanuthull.tunnel.constant;

/**
 * 花生壳服务的接口错误定义
 */

public interface ApiError {

    /**
     * 花生壳 hsk-api接口错误定义
     */
    interface HskApiError{
        /**
         * Same text as HskApiV2Error.PARAMETER_ERROR and UserApiError.PARAMETER_ERROR. A switch
         * over String codes cannot use two of them as case labels, because equal constant labels
         * fail to compile.
         */
        String PARAMETER_ERROR = "parameter/error";
        String USER_WRONG_PASSWORD = "user/wrong_password";
        String REGISTER_ACCOUNT_ERROR_INVALID_ACCOUNT = "user/invalid_account";
        /**
         * Also present, with the same text, as HskApiV2Error.USER_NOT_EXISTS.
         */
        String USER_NOT_EXISTS = "user/not_exists";
        String USER_DUPLICATE_ACCOUNT = "user/duplicate_account";
        String USER_PASSWORD_EQUAL_ACCOUNT = "user/password_equal_account";
        String USER_HIGH_RISK = "user/high_risk";
        String USER_ILLEGAL_ACCOUNT = "user/illegal_account";
        String PARAMETER_INVALID_EMAIL = "parameter/invalid_email";
        String PARAMETER_INVALID_MOBILE = "parameter/invalid_mobile";
        String VERIFY_EMPTY_CODE = "verify/empty_code";
        String VERIFY_CODE_ERROR = "verify/code_error";
        String USER_FORBID = "user/forbidden";
        String USER_EXTERNAL_AUTHORIZE_NOT_EXISTS = "user/external_authorize_not_exists";
        String VERIFY_INVALID_CODE = "verify/invalid_code";
        String VERIFY_INVALID_SIGNATURE = "verify/invalid_signature";
        String AUTHORIZE_MISSING_AUTHORIZE_CODE = "authorize/missing_authorize_code";
        String AUTHORIZE_EXTERNAL_AUTHORIZE_FAILED = "authorize/external_authorize_failed";
        /**
         * Same text as HskApiV2Error.MISSING_REQUIRED and UserApiError.PARAMETER_MISSING_REQUIRED,
         * even though the constant names differ.
         */
        String PARAMETER_MISSING_REQUIRED = "parameter/missing_required";
        String EXPERIENCE_SHARE_LIMIT = "experience/share_limit";
        String EXPERIENCE_CAMPAIGN_NOT_EXISTS = "experience/campaign_not_exists";
    }

    /**
     * API V2 错误码
     */
    interface HskApiV2Error{
        /**
         * Same text as UserApiError.DOMAIN_NOT_EXISTS.
         */
        String DOMAIN_NOT_EXISTS = "domain/not_exists";
        String DOMAIN_ACTIVE_PH_FAILED = "domain/active_ph_failed";
        String MAPPING_EMBED_UNABLE_DELETE = "mapping/embed_unable_delete";
        String DOMAIN_ONLY_URL_FORWAR = "domain/only_url_forwar";
        String MAPPING_DELETE_FAILED = "mapping/delete_failed";
        String MAPPING_CREATE_FAILED = "mapping/create_failed";
        String DOMAIN_CANCEL_PH_FAILED_SG = "domain/cancel_ph_failed_sg";
        String DOMAIN_CANCEL_PH_FAILED = "domain/cancel_ph_failed";
        /**
         * The mapping codes from here to MAPPING_SOCKS5_FORBIDDEN all have same-text twins in
         * UserApiError, so either constant matches the same response.
         */
        String MAPPING_NOT_EXISTS = "mapping/not_exists";
        String MISSING_REQUIRED = "parameter/missing_required";
        String MAPPING_FORBIDDEN_DELETE = "mapping/forbidden_delete";
        String PARAMETER_ERROR = "parameter/error";
        String MAPPING_SPEED_LIMIT = "mapping/speed_limit";
        String MAPPING_CANNOT_LESS_BANDWIDTH = "mapping/cannot_less_bandwidth";
        String MAPPING_FORBIDDEN_UP_BANDWIDTH = "mapping/forbidden_up_bandwidth";
        String MAPPING_FORBIDDEN_UP_PORT = "mapping/forbidden_up_port";
        String MAPPING_BANDWIDTH_LIMIT = "mapping/bandwidth_limit";
        String MAPPING_SOCKS5_FORBIDDEN = "mapping/socks5_forbidden";
        String DOMAIN_GRANT_FAILED = "domain/grant_failed";
        String USER_NOT_EXISTS = "user/not_exists";
        String ORDER_CREATE_FAILED = "order/create_failed";
        String DOMAIN_NOT_SUPPORT_FREE_SRV = "domain/not_support_free_srv";
        String DEVICE_NOT_SUPPORT_WOL = "device/not_support_wol";
        String DEVICE_NOT_SUPPORT_LED = "device/not_support_led";
        /**
         * Same text as UserApiError.DEVICE_FORBIDDEN.
         */
        String DEVICE_FORBIDDEN = "device/forbidden";
        String DEVICE_PASSWORD_CANNOT_SAME_INIT = "device/password_cannot_same_init";
        String DEVICE_PASSWORD_CANNOT_SAME_SN = "device/password_cannot_same_sn";
        String DEVICE_LED_SETTING_FAILED = "device/led_setting_failed";
        String DEVICE_NOT_NEED_UPGRADE = "device/not_need_upgrade";
        String DEVICE_NOT_EXISTS = "device/not_exists";
        String DEVICE_INIT_ACCOUNT_NOT_EXISTS = "device/init_account_not_exists";
        String DEVICE_CHANGE_KJB_ACCOUNT_FAILED = "device/change_kjb_account_failed";
        /**
         * The sms codes appear only in this group.
         */
        String SMS_SEND_FAILED = "sms/send_failed";
        String SMS_SEND_LIMIT = "sms/send_limit";
        String SMS_CODE_NOT_RECEIVE = "sms/code_not_receive";
        String SMS_CODE_EXIRED = "sms/code_exired";
        String SMS_CODE_ERROR = "sms/code_error";
        String INVALID_PLAYLOAD = "invalid/playload";
        String CLIENT_CURL_ERROR = "client/curl_error";
        String LINE_ACCOUNT_TRY_DEPLETE = "line/account_try_deplete";
        /**
         * CLIENT_OFFLINE, SERVICE_FORWARD_NOT_EXISTS, SERVICE_BANDWIDTH_NOT_EXISTS and
         * SERVICE_EXPIRED below recur with the same text in UserApiError.
         */
        String CLIENT_OFFLINE = "client/offline";
        String SETTING_REJECT = "setting/reject";
        String SETTING_UNNECESSARY = "setting/unnecessary";
        String AUTHORIZATION_FAILED = "authorization/failed";
        String SERVICE_FORWARD_NOT_EXISTS = "service/forward_not_exists";
        String DEVICE_PASSWORD_VERIFY_INVALID = "device/password_verify_invalid";
        String SERVICE_BANDWIDTH_NOT_EXISTS = "service/bandwidth_not_exists";
        String SERVICE_EXPIRED = "service/expired";
        String LINE_USED = "line/used";
        String DEVICE_INITIALIZATION_FAILED = "device/initialization_failed";
        String LINE_DEFAULT = "line/default";
        String DEVICE_INITIALIZED = "device/initialized";
        String AUTHORIZATION_PASSWORD_WRONG = "authorization/password_wrong";
        /**
         * Same text as UserApiError.AUTHORIZATION_PASSWORD_FORBIDDEN.
         */
        String AUTHORIZATION_PASSWORD_FORBIDDEN = "authorization/password_forbidden";
        String SERVICE_WOL_NOT_EXISTS = "service/wol_not_exists";
        /**
         * Area and reason repeat the same word, as in HTTP_HTTP_FAILED below, so a prefix test on
         * "rpc/" alone would also catch any other rpc code.
         */
        String RPC_RPC_FAILED = "rpc/rpc_failed";
        String HTTP_HTTP_FAILED = "http/http_failed";

    }

    /**
     * 用户接口错误定义
     */
    interface UserApiError{
        /**
         * Shares more values with HskApiV2Error than with HskApiError. When a switch mixes the two
         * groups, each shared text can appear only once as a case label.
         */
        String PARAMETER_ERROR = "parameter/error";
        String ACCOUNT_NOT_EXISTS = "account/not_exists";
        String VIRTUAL_NOT_EXISTS = "virtual/not_exists";
        String LEVEL_NOT_ALLOW = "level/not_allow";
        String MAPPING_FORBIDDEN_DELETE = "mapping/forbidden_delete";
        String MAPPING_NOT_EXISTS = "mapping/not_exists";
        String SERVER_NOT_ACTIVE = "server/not_active";
        String MAPPING_BANDWIDTH_LIMIT = "mapping/bandwidth_limit";
        String MAPPING_FORBIDDEN_UPDATE = "mapping/forbidden_update";
        String DOMAIN_NOT_EXISTS = "domain/not_exists";
        String MAPPING_USED_SPEED = "mapping/used_speed";
        String MAPPING_SPEED_LIMIT = "mapping/speed_limit";
        String CERTIFICATE_NOT_EXISTS = "certificate/not_exists";
        String CERTIFICATE_WAITING = "certificate/waiting";
        String CERTIFICATE_FINISH = "certificate/finish";
        String MAPPING_SOCKS5_FORBIDDEN = "mapping/socks5_forbidden";
        String PORT_USED = "port/used";
        String PARAMETER_MISSING_REQUIRED = "parameter/missing_required";
        String PORT_FORBIDDEN_USE_SYSTEM_RESERVE = "port/forbidden_use_system_reserve";
        String MAPPING_FORBIDDEN_UP_PORT = "mapping/forbidden_up_port";
        String PORT_INVALID = "port/invalid";
        String DEVELOPER_ACCOUNT_EXCEED_LIMIT = "developer/account_exceed_limit";
        String SERVICE_PEANUTHULL_NOT_EXISTS = "service/peanuthull_not_exists";
        String SERVICE_FORWARD_EXISTS = "service/forward_exists";
        String SERVICE_BANDWIDTH_NOT_EXISTS = "service/bandwidth_not_exists";
        /**
         * The only value not in "area/reason" form: a sentence with spaces and a capital D, so
         * splitting it at "/" yields no area.
         */
        String CLIENT_NOT_EXISTS = "Device was not exists";
        String SERVICE_ENCRYPT_NOT_EXISTS = "service/encrypt_not_exists";
        /**
         * The \t escape puts a real tab character between "exists" and the second "3389", so a
         * server string matches only if it contains that tab.
         */
        String SERVICE_3389_NOT_EXISTS_3389 = "service/3389_not_exists\t3389";
        String AUTHORIZATION_FORBIDDEN = "authorization/forbidden";
        String AUTHORIZATION_FORBIDDEN_ACCOUNT = "authorization/forbidden_account";
        String SERVER_NOT_EXISTS = "server/not_exists";
        String SERVICE_EXPIRED = "service/expired";
        String SERVICE_DEDICATE_MAPPING_NOT_EXISTS = "service/dedicate_mapping_not_exists";
        String MAPPING_CANNOT_LESS_BANDWIDTH = "mapping/cannot_less_bandwidth";
        String SERVICE_FORWARD_NOT_EXISTS = "service/forward_not_exists";
        String CLIENT_OFFLINE = "client/offline";
        String MAPPING_FORBIDDEN_UP_BANDWIDTH = "mapping/forbidden_up_bandwidth";
        String DEVELOPER_NOT_EXISTS = "developer/not_exists";
        /**
         * Uses a hyphen in "api-error" where the other reasons use underscores, so a match needs
         * the hyphen.
         */
        String CLIENT_API_ERROR = "client/api-error";
        String DEVELOPER_AUTHORIZATION_NOT_EXISTS = "developer/authorization_not_exists";
        String DOMAIN_FORBIDDEN = "domain/forbidden";
        String DEVELOPER_APPLICATION_NOT_EXISTS = "developer/application_not_exists";
        String AUTHORIZATION_PASSWORD_FORBIDDEN = "authorization/password_forbidden";
        String RECORD_NOT_EXISTS = "record/not_exists";
        String API_REQUEST_FREQUENT = "api/request_frequent";
        String DEVICE_FORBIDDEN = "device/forbidden";
        String DEVELOPER_LICENCE_NOT_EXISTS = "developer/licence_not_exists";
        /**
         * Uses "embed" as the area, while HskApiV2Error.MAPPING_EMBED_UNABLE_DELETE puts the embed
         * case under "mapping".
         */
        String EMBED_MAPPING_EXISTS = "embed/mapping_exists";
        String DEVELOPER_APP_NOT_EXISTS = "developer/app_not_exists";
        String OPERATION_FORBIDDEN = "operation/forbidden";
    }
}

/*
 * Launches a native tunnel binary as a separate process and turns JSON responses into bean
 * objects, keeping the latest results in static fields. launchPhtunnel prepares a log directory
 * and empty files, picks a random local port, then runs the binary on a background thread. The
 * binary gets that port, the log paths, the MAC value and any stored serial number and password.
 * generationRequestUrl builds local URLs from the same port, so a launch has to happen first for
 * those URLs to carry a real port. The parse methods fill the cached user, mapping, domain and
 * account state that the getters return, and every caller shares that state.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brivatia.peanuthull.tunnel.bean.DomainInfo;
import com.brivatia.peanuthull.tunnel.bean.ForwardInfo;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.bean.PeanuThullInfo;
import com.brivatia.peanuthull.tunnel.bean.ServiceInfo;
import com.brivatia.peanuthull.tunnel.bean.UserInfo;

import io.reactivex.Flowable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the cached values below live for the whole process and are shared by
 * every caller.
 */
public class PeanuthullLaunchUtils {

    private static final String TAG = "PeanuthullLaunchUtils";
    private static final String RESULT_CODE = "result_code";
    private static final String DATA = "data";
    public static final String DEVICE_SN = "device_sn";
    public static final String DEVICE_SN_PWD = "device_sn_pwd";
    /**
     * Generated on the first launch and reused on later launches, so the binary gets the same -m
     * value while the process lives.
     */
    private static String macAddress;
    /**
     * Passed to the binary with -P and read by generationRequestUrl; it stays 0 until
     * launchPhtunnel runs and is drawn again on every launch.
     */
    private static int mPort;
    /**
     * Replaced wholesale by setMappingInfo and null until a mapping parse stores a list.
     */
    private static ArrayList<MappingInfo> mMappingInfos;
    private static UserInfo userInfo;
    private static PeanuThullInfo peanuThullInfo;
    /**
     * Keyed by domain name; created lazily and emptied at the start of every parseDomainInfo call.
     */
    private static HashMap<String, DomainInfo> mDomainInfos;
    /**
     * Set only through setSnAndPassword; when both this and the password are non-empty they are
     * passed to the binary as -N and -U and returned by getSn without a request.
     */
    private static String mSn;
    private static String mSnPassword;

    /**
     * start phtunnel
     *
     * @param context context
     */
    public static void launchPhtunnel(Context context) {
        LogUtil.i(TAG, "launchPhtunnel");
        final String logPath = FileUtils.getCacheDirPath() + File.separator + "hsklog";
        // An existing value is kept, so only a null or empty field triggers a new random MAC.
        macAddress = TextUtils.isEmpty(macAddress) ? MacUtils.getRamdomSystemTimeMac(context) : macAddress;
        // Math.random() is in [0,1), so the cast gives a port from 21000 to 30999; for example
        // 0.42 gives 4200 + 21000 = 25200.
        mPort = (int) (Math.random() * 10000 + 21000);
        // mkdir creates only the last path level, so the cache directory has to exist already; the
        // result is only logged.
        if (!FileUtils.fileIsExists(logPath)) {
            File file = new File(logPath);
            Log.i(TAG, "mkDir>>>> logPath " + file.mkdir());
        }
        String day = DateUtils.getDate();
        // Only the single log named after the date returned by getOldData(day, -7) is removed per
        // launch; logs for dates that never hit this step stay on disk.
        String oldWeekDay = DateUtils.getOldData(day, -7);
        String logName = day + "_" + "phtunnel.log";
        File logFile = new File(logPath + File.separator + logName);
        File jsonFile = new File(logPath + "/" + "phtunnel.json");
        File pidLog = new File(logPath + "/" + "pid.log");
        String oldWeekLogName = oldWeekDay + "_" + "phtunnel.log";
        LogUtil.i(TAG, "oldWeekLogName" + oldWeekLogName + "logName" + logName);
        deleteOldFile(logPath + File.separator + oldWeekLogName);
        // The dated log, the JSON file and the pid file are created empty before the process
        // starts; files left from an earlier launch keep their content.
        operationFile(logFile);
        operationFile(jsonFile);
        operationFile(pidLog);

        // The process runs off the calling thread, so this method returns before the binary has
        // started; searchAndDelay covers that gap with a fixed wait.
        new Thread(() -> {
            final String command = SandboxUtils.getSandboxLibPath(context) + "libphtunnel.so";
            // The library file is made executable before it is run as a program.
            ShellProcess.executeCommand("chmod 777 " + command, false);
            List<String> cmds = new ArrayList<>();
            cmds.add(command);
            cmds.add("-r");
            cmds.add("-e");
            // The client user agent from UIUtils is passed as the value of -e.
            cmds.add(UIUtils.getClientUserAgent(context));
            cmds.add("-c");
            cmds.add(logPath + "/" + "PHTunnel.json");
            cmds.add("-l");
            cmds.add(logPath + "/" + "PHTunnel.log");
            cmds.add("-p");
            cmds.add(logPath + "/" + "pid.log");
            cmds.add("-P");
            cmds.add(String.valueOf(mPort));
            // Credentials are passed only as a pair; if either one is empty, neither -N nor -U is
            // added.
            if (!TextUtils.isEmpty(mSn) && !TextUtils.isEmpty(mSnPassword)) {
                cmds.add("-N");
                cmds.add(mSn);
                cmds.add("-U");
                cmds.add(mSnPassword);
            }
            cmds.add("-E");
            // -E carries the receiver port reported by DatagramPackageUtils.
            cmds.add(String.valueOf(DatagramPackageUtils.getReceiverPackagePort()));
            cmds.add("-m");
            cmds.add(macAddress);
            // The list is turned into an array because RunTime.execEX takes the command and its
            // arguments as a String array.
            String[] cmd = cmds.toArray(new String[0]);
            LogUtil.i(TAG, "commandline" + UIUtils.getClientUserAgent(context));
            RunTime.execEX(cmd, 0, true, true);
        }).start();
    }

    /**
     * if logFile does not exist, create it
     *
     * @param logFile log log.json pid.log
     */
    private static void operationFile(File logFile) {
        // Nothing happens for an existing file; a failed create is only printed, so the launch
        // goes on without that file.
        if (!logFile.exists()) {
            try {
                boolean newFile = logFile.createNewFile();
                LogUtil.i(TAG, "newFile>>>>" + newFile + "filePath" + logFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * delete week old file
     *
     * @param oldWeekLogPath oldWeekLogPath
     */
    private static void deleteOldFile(String oldWeekLogPath) {
        File oldWeekLogFile = new File(oldWeekLogPath);
        LogUtil.i(TAG, "deleteOldFile >>> " + oldWeekLogPath);
        // A missing old log is not an error; the delete result is only logged.
        if (oldWeekLogFile.exists()) {
            boolean deleteFile = oldWeekLogFile.delete();
            LogUtil.i(TAG, "deleteFile " + deleteFile);
        }
    }

    /**
     * parse mapping
     *
     * @param data data
     */
    public static Flowable<Boolean> parseMappingInfo(String data) {
        // Emits true on success. Null or empty data and malformed JSON both give
        // JSONUtils.generationDefaultError(). The local userInfo shadows the static field.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                UserInfo userInfo = new UserInfo();
                userInfo.setAccount(JSONUtils.safeStringInfo(jsonObject, "account"));
                userInfo.setUserId(JSONUtils.safeIntInfo(jsonObject, "userid"));
                userInfo.setPassword(JSONUtils.safeStringInfo(jsonObject, "password"));
                userInfo.setForward(JSONUtils.safeBooleanInfo(jsonObject, "is_forward"));
                userInfo.setTypeId(JSONUtils.safeIntInfo(jsonObject, "typeid"));
                userInfo.setExpiretime(JSONUtils.safeStringInfo(jsonObject, "expiretime"));
                userInfo.setPublish_ip(JSONUtils.safeStringInfo(jsonObject, "publish_ip"));
                userInfo.setTimestamp(JSONUtils.safeLongInfo(jsonObject, "timestamp"));
                userInfo.setIsagent(JSONUtils.safeBooleanInfo(jsonObject, "isagent"));
                userInfo.setMaxservices(JSONUtils.safeIntInfo(jsonObject, "maxservices"));
                userInfo.setStatus(JSONUtils.safeIntInfo(jsonObject, "status"));
                userInfo.setUsedservices(JSONUtils.safeIntInfo(jsonObject, "usedservices"));
                userInfo.setAuth(JSONUtils.safeStringInfo(jsonObject, "auth"));
                // The user info is stored before the mappings are read, so a bad mappings array
                // leaves the new user info in place while the mapping cache keeps its previous
                // list.
                setUserInfo(userInfo);

                // A missing or rejected "mappings" key leaves the cached mapping list as it was
                // instead of clearing it.
                if (JSONUtils.isValidValue(jsonObject, "mappings")) {
                    JSONArray mappingArray = jsonObject.getJSONArray("mappings");
                    parseMappings(mappingArray);
                }

                return Flowable.just(true);
            } catch (JSONException e) {
                return JSONUtils.generationDefaultError();
            }
        }
        return JSONUtils.generationDefaultError();
    }

    /**
     * Parses one mapping object and stores a one-element list in place of the whole cached list.
     * Empty input or bad JSON gives the default error and leaves the cache unchanged.
     */
    public static Flowable<Boolean> parseAddMapping(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                ArrayList<MappingInfo> mappings = new ArrayList<>();
                MappingInfo mappingInfo = parseMappings(jsonObject);
                mappings.add(mappingInfo);
                setMappingInfo(mappings);
                return Flowable.just(true);
            } catch (JSONException e) {
                LogUtil.i(TAG, "error>>>" + e.getMessage());
                return JSONUtils.generationDefaultError();
            }
        }
        return JSONUtils.generationDefaultError();
    }

    /**
     * Expects a top-level JSON array; a JSON object here throws JSONException and yields the
     * default error.
     */
    public static Flowable<Boolean> parseMapping(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray mappingArray = new JSONArray(data);
                parseMappings(mappingArray);
                return Flowable.just(true);
            } catch (JSONException e) {
                LogUtil.i(TAG, "error>>>" + e.getMessage());
                return JSONUtils.generationDefaultError();
            }
        }
        return JSONUtils.generationDefaultError();
    }

    /**
     * parse mapping
     *
     * @param mappings mapping json
     * @throws JSONException json exception
     */
    public static void parseMappings(JSONArray mappings) throws JSONException {
        // Results go into a new list that is stored only after every element parsed, so a failing
        // element leaves the earlier cache intact; an empty array stores an empty list.
        ArrayList<MappingInfo> mappingInfos = new ArrayList<>();
        for (int i = 0; i < mappings.length(); i++) {
            JSONObject mappingObject = mappings.getJSONObject(i);
            MappingInfo mapping = parseMappings(mappingObject);
            mappingInfos.add(mapping);
        }
        setMappingInfo(mappingInfos);
    }

    /**
     * Scalar fields come from the JSONUtils safe readers; the getJSONObject call on "server" is
     * the call here that can throw. This method stores nothing itself; callers decide whether the
     * result goes into the cache.
     */
    public static MappingInfo parseMappings(JSONObject jsonObject) throws JSONException {
        MappingInfo mMappingInfo = new MappingInfo();
        mMappingInfo.setUserid(JSONUtils.safeIntInfo(jsonObject, "userid"));
        mMappingInfo.setDomain(JSONUtils.safeStringInfo(jsonObject, "domain"));
        mMappingInfo.setPunycode(JSONUtils.safeStringInfo(jsonObject, "punycode"));
        mMappingInfo.setPort(JSONUtils.safeIntInfo(jsonObject, "port"));
        mMappingInfo.setServicehost(JSONUtils.safeStringInfo(jsonObject, "servicehost"));
        mMappingInfo.setServiceport(JSONUtils.safeIntInfo(jsonObject, "serviceport"));
        mMappingInfo.setUpdatetime(JSONUtils.safeStringInfo(jsonObject, "updatetime"));
        mMappingInfo.setCreatetime(JSONUtils.safeStringInfo(jsonObject, "createtime"));
        mMappingInfo.setType(JSONUtils.safeIntInfo(jsonObject, "type"));
        mMappingInfo.setIsshow(JSONUtils.safeBooleanInfo(jsonObject, "isshow"));
        mMappingInfo.setIsforbid(JSONUtils.safeBooleanInfo(jsonObject, "isforbid"));
        mMappingInfo.setOrderid(JSONUtils.safeIntInfo(jsonObject, "orderid"));
        mMappingInfo.setLogoid(JSONUtils.safeIntInfo(jsonObject, "logoid"));
        mMappingInfo.setSpeedup(JSONUtils.safeIntInfo(jsonObject, "speedup"));
        mMappingInfo.setSpeeddown(JSONUtils.safeIntInfo(jsonObject, "speeddown"));
        mMappingInfo.setServerid(JSONUtils.safeIntInfo(jsonObject, "serverid"));
        mMappingInfo.setMemo(JSONUtils.safeStringInfo(jsonObject, "memo"));
        mMappingInfo.setTplid(JSONUtils.safeStringInfo(jsonObject, "tplid"));
        mMappingInfo.setBasespeed(JSONUtils.safeIntInfo(jsonObject, "basespeed"));
        mMappingInfo.setBandwidth(JSONUtils.safeIntInfo(jsonObject, "bandwidth"));
        mMappingInfo.setBasebandwidth(JSONUtils.safeIntInfo(jsonObject, "basebandwidth"));
        mMappingInfo.setExtrabandwidth(JSONUtils.safeIntInfo(jsonObject, "extrabandwidth"));
        mMappingInfo.setFwtype(JSONUtils.safeIntInfo(jsonObject, "fwtype"));
        mMappingInfo.setIsudp(JSONUtils.safeBooleanInfo(jsonObject, "isudp"));
        mMappingInfo.setIsauth(JSONUtils.safeBooleanInfo(jsonObject, "isauth"));
        mMappingInfo.setAuthuser(JSONUtils.safeStringInfo(jsonObject, "authuser"));
        mMappingInfo.setAuthpassword(JSONUtils.safeStringInfo(jsonObject, "authpassword"));
        mMappingInfo.setServiceid(JSONUtils.safeStringInfo(jsonObject, "serviceid"));
        mMappingInfo.setAction(JSONUtils.safeStringInfo(jsonObject, "action"));
        mMappingInfo.setIsencrypt(JSONUtils.safeBooleanInfo(jsonObject, "isencrypt"));

        // The nested server block is optional; when isValidValue rejects it, no ServiceInfo is set
        // on the mapping.
        if (JSONUtils.isValidValue(jsonObject, "server")) {
            ServiceInfo serviceInfo = new ServiceInfo();
            final JSONObject server = jsonObject.getJSONObject("server");
            serviceInfo.setServiceid(JSONUtils.safeIntInfo(server, "serverid"));
            serviceInfo.setServiceType(JSONUtils.safeIntInfo(server, "servertype"));
            serviceInfo.setServerhost(JSONUtils.safeStringInfo(server, "serverhost"));
            serviceInfo.setServerport(JSONUtils.safeIntInfo(server, "serverport"));
            serviceInfo.setIsicpbei(JSONUtils.safeIntInfo(server, "isicpbei"));
            serviceInfo.setFeature(JSONUtils.safeStringInfo(server, "feature"));
            serviceInfo.setServerudpport(JSONUtils.safeIntInfo(server, "serverudpport"));
            mMappingInfo.setServiceInfo(serviceInfo);
        }
        return mMappingInfo;
    }

    /**
     * parse domain info
     *
     * @param data the domain json array
     * @throws JSONException exception
     */
    public static List<DomainInfo> parseDomainInfo(String data) throws JSONException {
        // Each entry goes into both the returned list and the cached map; the map is created once
        // and reused on later calls.
        List<DomainInfo> domainInfos = new ArrayList<>();
        if (mDomainInfos == null) {
            mDomainInfos = new HashMap<>();
        }
        // Clearing happens before the input is parsed, so invalid data leaves the map empty while
        // the JSONException reaches the caller.
        mDomainInfos.clear();
        JSONArray jsonArray = new JSONArray(data);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            DomainInfo domainInfo = new DomainInfo();
            domainInfo.setDomainId(JSONUtils.safeIntInfo(jsonObject, "domainid"));
            domainInfo.setDomainName(JSONUtils.safeStringInfo(jsonObject, "domainname"));
            domainInfo.setPunyCode(JSONUtils.safeStringInfo(jsonObject, "punycode"));
            domainInfo.setStatusCode(JSONUtils.safeIntInfo(jsonObject, "statuscode"));
            domainInfo.setAccount(JSONUtils.safeStringInfo(jsonObject, "account"));
            domainInfo.setUserid(JSONUtils.safeIntInfo(jsonObject, "userid"));
            domainInfo.setRootid(JSONUtils.safeIntInfo(jsonObject, "rootid"));
            domainInfo.setRootName(JSONUtils.safeStringInfo(jsonObject, "rootname"));
            domainInfo.setRootPunyCode(JSONUtils.safeStringInfo(jsonObject, "rootpunycode"));
            domainInfo.setRootStatusCode(JSONUtils.safeIntInfo(jsonObject, "rootstatuscode"));
            domainInfo.setRootUseType(JSONUtils.safeIntInfo(jsonObject, "rootusetype"));
            domainInfo.setOwnerId(JSONUtils.safeIntInfo(jsonObject, "ownerid"));
            domainInfo.setValid(JSONUtils.safeBooleanInfo(jsonObject, "isvalid"));
            domainInfo.setLock(JSONUtils.safeBooleanInfo(jsonObject, "islock"));
            domainInfo.setGrant(JSONUtils.safeBooleanInfo(jsonObject, "isgrant"));
            domainInfo.setPh(JSONUtils.safeBooleanInfo(jsonObject, "isph"));
            domainInfo.setFree(JSONUtils.safeBooleanInfo(jsonObject, "isfree"));
            domainInfo.setSpec(JSONUtils.safeBooleanInfo(jsonObject, "isspec"));
            domainInfo.setSSL(JSONUtils.safeBooleanInfo(jsonObject, "isssl"));
            domainInfo.setCertStatus(JSONUtils.safeIntInfo(jsonObject, "certstatus"));
            domainInfo.setCertExpireTime(JSONUtils.safeStringInfo(jsonObject, "certexpiretime"));
            domainInfo.setCA(JSONUtils.safeBooleanInfo(jsonObject, "isca"));

            domainInfos.add(domainInfo);
            // With two entries sharing a domain name, the list keeps both but the map keeps only
            // the later one.
            mDomainInfos.put(domainInfo.getDomainName(), domainInfo);
        }
        return domainInfos;
    }

    /**
     * Errors are only printed, not turned into a Flowable error: malformed JSON returns a
     * ForwardInfo holding the fields set before the failure, and nothing is cached.
     */
    public static ForwardInfo parseForwardInfo(String result) {
        ForwardInfo forwardInfo = new ForwardInfo();
        try {
            JSONObject forwardObject = new JSONObject(result);
            forwardInfo.setUserid(JSONUtils.safeIntInfo(forwardObject, "userid"));
            forwardInfo.setType(JSONUtils.safeIntInfo(forwardObject, "typeid"));
            forwardInfo.setTotalflow(JSONUtils.safeLongInfo(forwardObject, "totalflow"));
            forwardInfo.setUsedflow(JSONUtils.safeLongInfo(forwardObject, "usedflow"));
            forwardInfo.setServiceid(JSONUtils.safeIntInfo(forwardObject, "serviceid"));
            forwardInfo.setExpiredate(JSONUtils.safeStringInfo(forwardObject, "expiredate"));
            forwardInfo.setEncrypt(JSONUtils.safeBooleanInfo(forwardObject, "isencrypt"));
            forwardInfo.setStatus(JSONUtils.safeIntInfo(forwardObject, "status"));
            forwardInfo.setQuantity(JSONUtils.safeIntInfo(forwardObject, "quantity"));
            forwardInfo.setBandwidth(JSONUtils.safeIntInfo(forwardObject, "bandwidth"));
            forwardInfo.setUpdateTime(JSONUtils.safeStringInfo(forwardObject, "updatetime"));
            forwardInfo.setStartTime(JSONUtils.safeStringInfo(forwardObject, "starttime"));
            forwardInfo.setCreateTime(JSONUtils.safeStringInfo(forwardObject, "createtime"));
            forwardInfo.setUsage(JSONUtils.safeIntInfo(forwardObject, "usage"));
            forwardInfo.setExpiredays(JSONUtils.safeIntInfo(forwardObject, "expiredays"));
            forwardInfo.setWuYou(JSONUtils.safeBooleanInfo(forwardObject, "iswuyou"));

            // The udp, http and socks5 values are read only when "features" passes isValidValue;
            // otherwise they keep the bean's defaults.
            if (JSONUtils.isValidValue(forwardObject, "features")) {
                JSONObject features = forwardObject.getJSONObject("features");
                forwardInfo.setUDP(JSONUtils.safeIntInfo(features, "udp"));
                forwardInfo.setHTTP(JSONUtils.safeIntInfo(features, "http"));
                forwardInfo.setSocks5(JSONUtils.safeIntInfo(features, "socks5"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return forwardInfo;
    }

    /**
     * parse me json data
     *
     * @param data json data
     */
    public static PeanuThullInfo parsePeanuThullInfo(String data) {
        // Parse errors are only printed, as in parseForwardInfo, but here the result is cached as
        // well.
        PeanuThullInfo peanuthullInfo = new PeanuThullInfo();
        try {
            JSONObject meJsonObject = new JSONObject(data);
            peanuthullInfo.setUserid(JSONUtils.safeIntInfo(meJsonObject, "userid"));
            peanuthullInfo.setAccount(JSONUtils.safeStringInfo(meJsonObject, "account"));
            peanuthullInfo.setNick(JSONUtils.safeStringInfo(meJsonObject, "nick"));
            peanuthullInfo.setStatusCode(JSONUtils.safeIntInfo(meJsonObject, "statuscode"));
            peanuthullInfo.setTypeId(JSONUtils.safeIntInfo(meJsonObject, "typeid"));
            peanuthullInfo.setTtl(JSONUtils.safeIntInfo(meJsonObject, "ttl"));
            peanuthullInfo.setPhServer(JSONUtils.safeStringInfo(meJsonObject, "phserver"));
            peanuthullInfo.setParentid(JSONUtils.safeIntInfo(meJsonObject, "parentid"));
            peanuthullInfo.setServiceid(JSONUtils.safeIntInfo(meJsonObject, "serviceid"));
            peanuthullInfo.setSysserviceid(JSONUtils.safeIntInfo(meJsonObject, "sysserviceid"));
            peanuthullInfo.setClassid(JSONUtils.safeIntInfo(meJsonObject, "classid"));
            peanuthullInfo.setPublicnet(JSONUtils.safeBooleanInfo(meJsonObject, "ispublicnet"));
            peanuthullInfo.setExpiretime(JSONUtils.safeStringInfo(meJsonObject, "expiretime"));
            peanuthullInfo.setExpiredate(JSONUtils.safeStringInfo(meJsonObject, "expiredate"));
            peanuthullInfo.setDedicateserverid(JSONUtils.safeIntInfo(meJsonObject, "dedicateserverid"));
            peanuthullInfo.setDedicateserviceid(JSONUtils.safeIntInfo(meJsonObject, "dedicateserviceid"));
            peanuthullInfo.setDedicatesysserviceid(JSONUtils.safeIntInfo(meJsonObject, "dedicatesysserviceid"));
            peanuthullInfo.setDedicateexpiredate(JSONUtils.safeStringInfo(meJsonObject, "dedicateexpiredate"));
            peanuthullInfo.setAutoRenew(JSONUtils.safeBooleanInfo(meJsonObject, "isautorenew"));
            peanuthullInfo.setNatupdatetime(JSONUtils.safeStringInfo(meJsonObject, "natupdatetime"));
            peanuthullInfo.setDedicateUser(JSONUtils.safeBooleanInfo(meJsonObject, "isdedicateuser"));
            peanuthullInfo.setForward(JSONUtils.safeBooleanInfo(meJsonObject, "isforward"));
            peanuthullInfo.setAgent(JSONUtils.safeBooleanInfo(meJsonObject, "isagent"));
            peanuthullInfo.setWuYou(JSONUtils.safeBooleanInfo(meJsonObject, "iswuyou"));
            peanuthullInfo.setServicename(JSONUtils.safeStringInfo(meJsonObject, "servicename"));
            peanuthullInfo.setExpiredays(JSONUtils.safeIntInfo(meJsonObject, "expiredays"));

            if (JSONUtils.isValidValue(meJsonObject, "features")) {
                JSONObject json_features = meJsonObject.getJSONObject("features");
                peanuthullInfo.setUdp(JSONUtils.safeIntInfo(json_features, "udp"));
                peanuthullInfo.setTcp(JSONUtils.safeIntInfo(json_features, "tcp"));
                peanuthullInfo.setSocks5(JSONUtils.safeIntInfo(json_features, "socks5"));
                peanuthullInfo.setSocks5auth(JSONUtils.safeIntInfo(json_features, "socks5auth"));
                peanuthullInfo.setHttpauth(JSONUtils.safeIntInfo(json_features, "httpauth"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This runs after the catch, so even a partly filled object replaces the cached one.
        setPeanuThullInfo(peanuthullInfo);
        return peanuthullInfo;
    }


    public static void setUserInfo(UserInfo userInfo) {
        PeanuthullLaunchUtils.userInfo = userInfo;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    private static void setPeanuThullInfo(PeanuThullInfo info) {
        PeanuthullLaunchUtils.peanuThullInfo = info;
    }

    public static PeanuThullInfo getPeanuThullInfo() {
        return peanuThullInfo;
    }

    public static void setMappingInfo(ArrayList<MappingInfo> mappingInfos) {
        PeanuthullLaunchUtils.mMappingInfos = mappingInfos;
    }

    public static ArrayList<MappingInfo> getMappingInfo() {
        return mMappingInfos;
    }

    public static HashMap<String, DomainInfo> getDomainInfo() {
        return mDomainInfos;
    }

    public static Flowable<Boolean> searchAndDelay(Context context) {
        // When a matching process is found, true is emitted at once. Otherwise the binary is
        // launched and true is emitted after three seconds, giving the background thread time to
        // start it. The emitted value is true whether or not the process actually came up.
        if (checkProcessExist()) {
            return Flowable.just(true);
        } else {
            launchPhtunnel(context);
            return Flowable.just(true).delay(3, TimeUnit.SECONDS);
        }
    }

    /**
     * Values are stored as given, null included; a launch reads them when its thread builds the
     * argument list.
     */
    public static void setSnAndPassword(String sn, String password) {
        mSn = sn;
        mSnPassword = password;
    }

    public static Flowable<HashMap<String, String>> getSn() {
        // The stored pair is returned only when both values are non-empty; otherwise the serial
        // number is requested over HTTP. Nothing on the request path stores the fetched pair, so
        // later launches use it only after setSnAndPassword is called.
        if (!TextUtils.isEmpty(mSn) && !TextUtils.isEmpty(mSnPassword)) {
            HashMap<String, String> map = new HashMap<>();
            map.put(DEVICE_SN, mSn);
            map.put(DEVICE_SN_PWD, mSnPassword);
            return Flowable.just(map);
        }
        return HttpRequestUtils.requestPhtunnelSN().flatMap(PeanuthullLaunchUtils::parseSN);
    }

    /**
     * Succeeds only when result_code is 0 and data.device_sn is non-empty. A missing result_code,
     * data or device_sn_pwd throws JSONException, which also gives the default error. A non-zero
     * code, such as {"result_code":1}, falls through to the final return.
     */
    private static Flowable<HashMap<String, String>> parseSN(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject root = new JSONObject(result);
                if (root.getInt(RESULT_CODE) == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    JSONObject data = root.getJSONObject(DATA);
                    String sn = data.getString(DEVICE_SN);
                    if (!TextUtils.isEmpty(sn)) {
                        map.put(DEVICE_SN, sn);
                        map.put(DEVICE_SN_PWD, data.getString(DEVICE_SN_PWD));
                        return Flowable.just(map);
                    } else {
                        return JSONUtils.generationDefaultError();
                    }
                }
            } catch (JSONException e) {
                return JSONUtils.generationDefaultError();
            }
        }
        return JSONUtils.generationDefaultError();
    }

    public static void searchAndKillProcess() {
        // The process is found by the names "phtunnel" and "libphtunnel.so", the same pair used by
        // checkProcessExist.
        CommandLinux.searchAndKill("phtunnel", "libphtunnel.so", false);
    }

    public static boolean checkProcessExist() {
        // A pid of 0 or below counts as not running.
        int pid = CommandLinux.search("phtunnel", "libphtunnel.so");
        return pid > 0;
    }

    public static String generationRequestUrl(String path) {
        return "http://127.0.0.1:" + mPort + path;
    }
}

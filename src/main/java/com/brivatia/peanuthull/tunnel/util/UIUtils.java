/*
 * Static helpers shared by the screens: input checks, size conversion, toasts, intents to other
 * apps, user agents and the version notice with its upgrade download. openBrowser, OpenMarket,
 * SendEmail and callPhoneWithPermission go through startExternal, which reports when no app can
 * take the intent so the caller can fall back to the in-app page or a toast. The version notice
 * reads the JSON saved in SPUtils, limits how often it shows with a stored last-shown time, and
 * its button leads either to redirect or to the upgrade query, which ends in startDownload. All
 * toasts go through one static Toast, so a new one cancels the one still showing.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.activity.OtherWebViewActivity;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.bean.DownloadInfo;
import com.brivatia.peanuthull.tunnel.bean.ImageInfo;
import com.brivatia.peanuthull.tunnel.bean.VersionStatusBean;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.dialog.BaseCommonButtonDialog;
import com.brivatia.peanuthull.tunnel.service.DownloadHelperParse;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 界面与杂项工具：输入校验、尺寸换算、剪贴板、外部应用跳转、UA、版本公告与升级下载。
 */
public class UIUtils {

    /**
     * Four backslashes in the source give a regex that matches one literal backslash, then "u" and
     * four hex digits, captured as group 1.
     */
    private static final Pattern UNICODE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");
    /**
     * 非禁用的版本公告一天最多提示一次
     */
    private static final long NOTICE_SHOW_INTERVAL = 24 * 60 * 60 * 1000L;
    /**
     * Holds the last toast shown so the next one can cancel it; it is built from the application
     * context, so it keeps no activity alive.
     */
    private static Toast mToast;

    // ============================== 输入校验

    /**
     * 中国大陆手机号：1 开头的 11 位数字，第二位 3-9，例如 13812345678
     */
    public static boolean isChinaPhoneLegal(String phone) {
        // Null gives false; "+8613812345678" or any length other than 11 digits fails the anchored
        // pattern.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 账号：6-20 位字母、数字或下划线（纯数字由 isLegalNumber 另行拒绝）
     */
    public static boolean isLegalAccount(String account) {
        return account != null && account.matches("^[A-Za-z0-9_]{6,20}$");
    }

    /**
     * 纯数字
     */
    public static boolean isLegalNumber(String text) {
        // An empty string fails because the pattern needs at least one digit.
        return text != null && text.matches("^\\d+$");
    }

    /**
     * 密码：6-16 位字母和数字
     */
    public static boolean isLegalPassword(String password) {
        // Unlike isLegalAccount, an underscore or any symbol is rejected.
        return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
    }

    public static boolean isLegalEmail(String email) {
        // Uses the platform's email pattern and needs the whole string to match.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isEmptyEdit(EditText editText) {
        // Also true when the field holds no text at all, since getText is checked for null as well
        // as for zero length.
        return TextUtils.isEmpty(editText.getText());
    }

    public static boolean isNetworkConnected(Context context) {
        // A missing ConnectivityManager or no active network both give false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ============================== 界面

    public static int dp2px(int dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5 instead of the 4 a plain cast would give.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Activity activity) {
        return StatusBarUtil.getStatusBarHeight(activity);
    }

    /**
     * 键盘高度达到该值才算弹出，低于它的高度（如导航栏）视为收起
     */
    public static int getMinKeyboardHeight(Activity activity) {
        // For example, 300 px at density 3.
        return dp2px(100, activity);
    }

    /**
     * 切换密码明文/密文；眼睛按钮以 selected 状态表示明文
     */
    public static void isShowPassword(boolean isShow, EditText editText, ImageButton imageButton) {
        editText.setTransformationMethod(isShow ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Moves the cursor back to the end of the text, which a change of transformation method
        // would otherwise move.
        editText.setSelection(editText.getText().length());
        imageButton.setSelected(isShow);
    }

    public static void htmlFormat(TextView textView, String text) {
        // FROM_HTML_MODE_LEGACY keeps the same parsing as the one-argument call used below API 24.
        textView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text));
    }

    /**
     * 键盘弹出时窗口不做调整，由 KeyboardHeightHandler 自行滚动
     */
    public static void setWindowManagerUnChange(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    public static void setWindowManagerAdjustPan(Activity activity) {
        // Pans the whole window so the focused field stays above the keyboard, without resizing
        // the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * 新提示替换上一条，连续触发时不会排队
     */
    public static void showSingleToast(int resId, Context context) {
        showSingleToast(context.getString(resId), context);
    }

    private static void showSingleToast(String text, Context context) {
        if (mToast != null) {
            mToast.cancel();
        }
        // Always LENGTH_SHORT, and the previous toast is cancelled first, so rapid taps show only
        // the latest text.
        mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 从桌面再次启动时应用任务已在运行：结束这个新的启动页并返回 true
     */
    public static boolean isTaskRootAvail(Activity activity) {
        Intent intent = activity.getIntent();
        // All three checks must hold: this activity is not the task's first one, and it was
        // started by a launcher-category MAIN intent.
        if (!activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            activity.finish();
            return true;
        }
        return false;
    }

    // ============================== 数据

    /**
     * 把文本中的 \\uXXXX 转成对应字符
     */
    public static String convertUnicode(String text) {
        // Null or empty text comes back as it is.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        Matcher matcher = UNICODE.matcher(text);
        StringBuffer buffer = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement keeps a decoded '$' or '\\' from being read as a group reference or
            // an escape by appendReplacement.
            matcher.appendReplacement(buffer, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(buffer);
        return buffer.toString();
    }

    /**
     * 选出宽高比最接近屏幕的图片；没有宽高的图片排在有宽高的之后
     */
    public static String calculationSuitableImage(ArrayList<ImageInfo> images, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080 x 1920 screen gives 0.5625.
        float screenRatio = (float) metrics.widthPixels / metrics.heightPixels;
        String url = "";
        float minDiff = Float.MAX_VALUE;
        for (ImageInfo image : images) {
            if (TextUtils.isEmpty(image.getUrl())) {
                continue;
            }
            // An image without a size scores MAX_VALUE / 2, which is worse than any sized image
            // but still below the starting minDiff, so it is picked only when no sized image has a
            // URL.
            float diff = image.getWidth() > 0 && image.getHeight() > 0
                    ? Math.abs((float) image.getWidth() / image.getHeight() - screenRatio) : Float.MAX_VALUE / 2;
            // The comparison is strict, so on a tie the earlier image stays; an empty list, or one
            // with only empty URLs, returns "".
            if (diff < minDiff) {
                minDiff = diff;
                url = image.getUrl();
            }
        }
        return url;
    }

    /**
     * 过期时间为秒级时间戳或 "yyyy-MM-dd HH:mm:ss"；为空或无法解析时视为不过期
     */
    public static boolean exceedExpireDate(String expireDate) {
        if (TextUtils.isEmpty(expireDate)) {
            return false;
        }
        // The text is first read as seconds and turned into milliseconds, for example "1700000000"
        // gives 1700000000000.
        long time = DataFormatUtils.string2Long(expireDate) * 1000;
        // When the text does not give a positive number this way, it is parsed as a date with the
        // pattern instead.
        if (time <= 0) {
            time = DataFormatUtils.dataTransSecond(expireDate, "yyyy-MM-dd HH:mm:ss");
        }
        // A time that still is not positive counts as not expired.
        return time > 0 && time < System.currentTimeMillis();
    }

    /**
     * 秒级时间戳格式化为 yyyy-MM-dd，无法解析时返回 ""
     */
    public static String getSimpleData(String time) {
        long seconds = DataFormatUtils.string2Long(time);
        // Uses the device locale and time zone; zero, negative or unreadable input gives "".
        return seconds > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000)) : "";
    }

    /**
     * 接口地址取主机名，例如 "https://api.example/" 得到 "api.example"
     */
    public static String formatApi(String api) {
        if (TextUtils.isEmpty(api)) {
            return api;
        }
        // Only a leading scheme is removed; "api.example:8080/v1" keeps its port and gives
        // "api.example:8080".
        String host = api.replaceFirst("^[A-Za-z]+://", "");
        int end = host.indexOf('/');
        return end >= 0 ? host.substring(0, end) : host;
    }

    /**
     * 忽略协议和末尾的斜杠比较两个地址
     */
    public static boolean urlEquals(String url1, String url2) {
        // TextUtils.equals treats two nulls as equal; the host is compared case-sensitively, and
        // query and path stay part of the comparison.
        return TextUtils.equals(trimUrl(url1), trimUrl(url2));
    }

    private static String trimUrl(String url) {
        return url == null ? null : url.replaceFirst("^[A-Za-z]+://", "").replaceFirst("/+$", "");
    }

    // ============================== 系统信息

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Finds the entry whose pid is this process and returns null when none matches or the list
        // is null.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name leaves the user agents below with nothing after the separator.
            return "";
        }
    }

    /**
     * 接口请求的 User-Agent，例如 "hskforward/2.4.1 (Android 15; Pixel)"
     */
    public static String getUserAgent(Context context) {
        return Constants.PHTUNNEL_FORWARD + "/" + getAppVersionName(context)
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * 传给守护进程 -e 的客户端标识，不含空格，例如 "HSK_Android_2.4.1"
     */
    public static String getClientUserAgent(Context context) {
        // Built without spaces so it can go into the daemon's command line as one argument.
        return Constants.PHTUNNEL_TYPE + "_Android_" + getAppVersionName(context);
    }

    // ============================== 跳转

    /**
     * 在应用内 OtherWebViewActivity 打开地址，打开了页面时返回 true
     */
    public static boolean redirect(String url, Context context) {
        // An empty URL opens nothing and returns false, so callers can tell whether a page opened.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(context, OtherWebViewActivity.class);
        intent.putExtra("other_url", url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * 用外部浏览器打开；没有浏览器时在应用内打开
     */
    public static void openBrowser(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!startExternal(intent, context)) {
            // Falls back to the in-app page when no app can handle ACTION_VIEW for the URL.
            redirect(url, context);
        }
    }

    public static void OpenMarket(Activity activity, String packageName) {
        // The market scheme needs an app store app; without one only a toast is shown.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!startExternal(intent, activity)) {
            showSingleToast("未找到应用市场", activity);
        }
    }

    public static void SendEmail(String content, Activity activity) {
        // The "mailto:" data with ACTION_SENDTO limits the choice to email apps; no recipient is
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + "日志");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (!startExternal(intent, activity)) {
            showSingleToast("未找到邮件应用，可先复制日志", activity);
        }
    }

    /**
     * 拨打电话（调用方已取得 CALL_PHONE 权限）
     */
    public static void callPhoneWithPermission(String number, Activity activity) {
        // ACTION_CALL dials straight away, unlike ACTION_DIAL, which only opens the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        if (!startExternal(intent, activity)) {
            showSingleToast("未找到拨号应用", activity);
        }
    }

    public static void toApplicationDetail(Activity activity) {
        // Opens this app's page in system settings, where the user can grant permissions.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    private static boolean startExternal(Intent intent, Context context) {
        // A null result means no app can take the intent, so returning false here avoids
        // ActivityNotFoundException in startActivity.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    public static void CopyClip(String text, Context context) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The app name is used as the clip label; the user then gets a toast to confirm the copy.
        manager.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
        showSingleToast("已复制到剪贴板", context);
    }

    /**
     * 短信验证码发送失败，提示附带服务端返回的 code
     */
    public static void handleRegisterCode(int code, Context context) {
        // For example, code 1001 is shown after the send_code_fail text as "(1001)".
        showSingleToast(context.getString(R.string.send_code_fail) + "(" + code + ")", context);
    }

    // ============================== 版本公告与升级

    /**
     * 重新显示登录时保存的版本公告（LoginActivity.checkVersion）：禁用公告每次都显示且不能关闭，
     * 其他公告可关闭，一天最多显示一次。
     */
    public static void checkVersionForbiddenStatus(Activity activity) {
        // Nothing is shown when no notice was saved.
        String json = SPUtils.getString(Constants.KEY_VERSION_FORBIDDEN_JSON_DATA, "", activity);
        if (TextUtils.isEmpty(json)) {
            return;
        }
        VersionStatusBean versionStatusBean = new VersionStatusBean();
        try {
            // Unreadable JSON ends the call silently, with no dialog.
            versionStatusBean.initParams(new JSONObject(json));
        } catch (Exception e) {
            return;
        }
        boolean isForbidden = versionStatusBean.getType() == VersionStatusBean.VERSION_STATUS_FORBIDDEN_TYPE;
        long currentTime = System.currentTimeMillis();
        // A notice that is not forbidden and was shown less than NOTICE_SHOW_INTERVAL ago is
        // skipped: shown at T, it is skipped at T + 23 h and shown again at T + 25 h.
        if (!isForbidden && currentTime - SPUtils.getLong(Constants.KEY_VERSION_FORBIDDEN_DIALOG_LAST_SHOW_TIME,
                0L, activity) < NOTICE_SHOW_INTERVAL) {
            return;
        }
        // The show time is stored before the dialog opens, and a forbidden notice updates it as
        // well.
        SPUtils.putLong(Constants.KEY_VERSION_FORBIDDEN_DIALOG_LAST_SHOW_TIME, currentTime, activity);
        new BaseCommonButtonDialog(activity).setCommonTitle(versionStatusBean.getTitle())
                .setMessage(versionStatusBean.getContent())
                .setPositiveButton(versionStatusBean.getActionContent(), (dialog, which) -> {
                    // Upgrade notices query the upgrade info with the current version; other
                    // notices open their link in the app, and redirect does nothing when the link
                    // is empty.
                    if (versionStatusBean.isUpgrade()) {
                        checkUpgradeInfoWithoutDialog(activity, getAppVersionName(activity));
                    } else {
                        redirect(versionStatusBean.getLink(), activity);
                    }
                    // Reports the button click to the analytics SDK, since the lambda replaces its
                    // automatic click tracking.
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).setShowCancelButton(!isForbidden).show();
    }

    /**
     * 查询升级信息，有新版本时不弹升级框，直接下载安装包
     */
    public static void checkUpgradeInfoWithoutDialog(Activity activity, String version) {
        // Sends the version and the stored user name; a failure in the request or in the parsing
        // ends in the same error toast.
        HttpRequestUtils.checkUpgrade(version, SPUtils.getString(Constants.USER_NAME, "", activity))
                .map(JsonFormat::parseDownloadInfo)
                .compose(Subscribe.switchSchedulers())
                .subscribe(downloadInfo -> startDownload(downloadInfo, activity),
                        throwable -> showSingleToast(R.string.get_download_info_error, activity));
    }

    /**
     * 当前版本不能管理映射：下载新版安装包。启动时已查到的升级信息直接使用，否则重新查询。
     */
    public static void handleDownloadManager(Activity activity) {
        DownloadInfo downloadInfo = TunnelApplication.getDownloadInfo();
        // Cached info is reused only when it says an upgrade exists; otherwise the server is asked
        // again.
        if (downloadInfo != null && downloadInfo.isUpgrade()) {
            startDownload(downloadInfo, activity);
        } else {
            checkUpgradeInfoWithoutDialog(activity, getAppVersionName(activity));
        }
    }

    private static void startDownload(DownloadInfo downloadInfo, Activity activity) {
        // Info without an upgrade means this build is already the latest, and the user gets a
        // toast instead of a download.
        if (downloadInfo.isUpgrade()) {
            new DownloadHelperParse().startDownload(downloadInfo.getDownloadUrl(), activity.getPackageName(), activity);
        } else {
            showSingleToast(R.string.current_version_is_later, activity);
        }
    }
}

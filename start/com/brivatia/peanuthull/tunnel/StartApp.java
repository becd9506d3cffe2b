package com.brivatia.peanuthull.tunnel;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app inside Robolectric as Android would (the Application from the manifest, then the
 * manifest's launcher activity), follows the screens it opens and prints what each one shows.
 * Reads user actions from standard input, one a line:
 * wait [s] | show | tap ID [ROW] | type ID TEXT | back | js METHOD [JSON] | permission allow|deny | launch | quit
 * With -Dstart.data=DIR the app's data lives in DIR, so that a start after the app ended its process
 * finds what it stored; the Application is created after that, on launch.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /**
     * This is read raw and unbuffered, so nothing past the current line is consumed; a later run
     * on the same stdin gets the rest.
     */
    private static final FileInputStream STDIN = new FileInputStream(FileDescriptor.in);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;
    private ClipboardManager clipboard;
    private String lastScreen = "";
    private final Map<WebView, Page> pages = new WeakHashMap<>();
    /** The system's permission dialog: the request and the screen that asked, until the user answers. */
    private Intent permissionRequest;
    private Activity permissionAsker;
    /** Every line printed, for the tests. */
    public final StringBuilder log = new StringBuilder();

    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data");
        if (data != null) {
            // The Application does not exist yet (LazyApplication), so its data dir can still be
            // swapped for a link to DIR before launch creates it.
            Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(BuildConfig.APPLICATION_ID + "-dataDir");
            Files.delete(dataDir);
            Files.createSymbolicLink(dataDir, Paths.get(data).toAbsolutePath());
        }
        launch();
        String line;
        while ((line = readLine()) != null && command(line)) {
            // each command's pump prints the screen as it changes
        }
        if (data != null) { // the start command ends here, not on the app's own exit
            // The "quit" file next to DIR marks the end of the session for whatever started it.
            Files.createFile(Paths.get(data).resolveSibling("quit"));
        }
    }

    /** One line of standard input, read byte by byte: what follows stays for the next run if the app ends. */
    private static String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = STDIN.read()) >= 0 && c != '\n') {
            line.write(c);
        }
        // null comes only at end of input with nothing read; a last line with no newline is still
        // returned.
        return c < 0 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    /** Creates the launcher activity of the manifest, as the home screen would, and shows it. */
    public void launch() throws Exception {
        // bindService: Robolectric creates the service and hands its own binder to the connection (else null)
        System.setProperty("robolectric.bindRealServices", "true");
        // With lazy loading, the Application is created by this first call, after the data dir
        // link above.
        Application app = RuntimeEnvironment.getApplication();
        print("[app] " + app.getClass().getName());
        // a player opens every media source, as a device's does (Robolectric's knows none unless told); an hour
        // long, since Robolectric's looping player spins forever when a test's clock jump passes its end
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
        if (clipboard == null) { // what the app copies, as its toasts: the first lines
            clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.addPrimaryClipChangedListener(() -> {
                String[] lines = clipboard.getPrimaryClip().getItemAt(0).coerceToText(app).toString().split("\n");
                // Only the first three lines are printed, then the total: a 10-line clip prints 3
                // lines and "... 10 lines".
                print("[clipboard] " + String.join("\n  ", Arrays.copyOf(lines, Math.min(lines.length, 3)))
                        + (lines.length > 3 ? "\n  ... " + lines.length + " lines" : ""));
            });
        }
        // A request code of -1 marks a start not for result; the launcher's screen has no caller
        // to answer.
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        pump(4);
    }

    /** Runs one user action; false on quit. */
    public boolean command(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        print("> " + line);
        // The limit of 3 keeps the spaces in TEXT and JSON: "type et_password a b" gives "a b".
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "quit":
                return false;
            case "wait":
                // wait and show return early, so they skip the half-second pump below; launch
                // pumps on its own.
                pump(w.length > 1 ? Double.parseDouble(w[1]) : 1);
                return true;
            case "show":
                show(true);
                return true;
            case "launch":
                launch();
                show(true);
                return true;
            case "tap":
                View v = find(w[1]);
                if (v != null && !v.isEnabled()) {
                    print("[disabled] " + w[1]);
                } else if (v instanceof AdapterView && w.length > 2) { // tap LIST ROW
                    AdapterView<?> list = (AdapterView<?>) v;
                    int row = Integer.parseInt(w[2]);
                    // Children are indexed from the first visible row: row 5 with row 3 first
                    // visible is child 2. An off-screen row passes a null view.
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                } else if (v != null && v.hasOnClickListeners()) {
                    v.performClick();
                } else if (v != null) { // a view that takes the touch itself: a finger's press and release
                    long t = SystemClock.uptimeMillis();
                    // Both events land at the view's centre, 50 ms apart, for a tap rather than a
                    // long press.
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                    v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
                }
                break;
            case "type":
                View e = find(w[1]);
                if (e instanceof TextView) {
                    ((TextView) e).setText(w.length > 2 ? w[2] : "");
                }
                break;
            case "back":
                Activity top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "js":
                js(w[1], w.length > 2 ? w[2] : "");
                break;
            case "permission":
                answerPermissions(w.length > 1 && w[1].equals("allow"));
                break;
            default:
                print("[?] wait [s] | show | tap ID [ROW] | type ID TEXT | back | js METHOD [JSON] | permission allow|deny | launch | quit");
                return true;
        }
        // Every acting command is followed by half a second, so its effects are printed.
        pump(0.5);
        return true;
    }

    private void print(String line) {
        System.out.println(line);
        log.append(line).append('\n');
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper against the real clock, so network answers and timers both arrive. Tasks run one
     * at a time: an activity a task starts opens before the next task (say a network answer) runs, as on Android.
     */
    public void pump(double seconds) throws Exception {
        // This is a do-while, so even 0 seconds runs one round.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            Thread.sleep(20);
            // Each round sleeps 20 real ms and moves Robolectric's clock by the same amount, so
            // delayed tasks come due close to real time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            while (!looper.isIdle()) {
                looper.runOneTask();
                // follow runs after every task, so a started activity is open before the next task
                // runs.
                follow();
            }
            follow();
            show(false);
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        // This iterates over a copy because page callbacks may open screens and change the stack.
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            WebView webView = first(c.get().getWindow().getDecorView(), WebView.class);
            if (webView != null) {
                loadPage(webView);
            }
        }
        ShadowActivity.IntentForResult started;
        // Only the top screen's starts are read; each screen opened becomes the top, so its own
        // starts are read in turn.
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
        }
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        Set<String> startedNow = new HashSet<>(); // Robolectric lists bound intents as started too: one start each, or two services binding each other loop
        while ((service = shadowApp.getNextStartedService()) != null) {
            if (startedNow.add(service.getComponent().getClassName())) {
                startService(service);
            }
        }
        while ((service = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
            if (controller != null) {
                print("[service stopped] " + service.getComponent().getShortClassName());
                controller.destroy();
            }
        }
        // The walk goes top down, so removing index i leaves every lower index valid. requestCodes
        // is kept parallel to the stack.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                // A screen already destroyed skips the lifecycle calls.
                if (!a.isDestroyed()) {
                    c.pause().stop().destroy();
                }
                print("[finished] " + a.getClass().getSimpleName());
                // A result goes only to the screen below, and only when this screen was opened for
                // result.
                if (requestCode >= 0 && i > 0) {
                    ShadowActivity caller = shadowOf(stack.get(i - 1).get());
                    caller.receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                // i equal to the new size means the top screen was removed, so the one below is
                // resumed. That call walks the whole stack again, so this walk stops.
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                    // what the resumed screen starts or finishes there
                    follow();
                    return;
                }
            }
        }
        // This compares a count, so several toasts since the last round print only the latest.
        if (shadowApp.getShownToasts().size() > toasts) {
            toasts = shadowApp.getShownToasts().size();
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Intents without a component, or aimed at another package, are printed, not started. A
        // permission request is kept until "permission" answers it.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(pkg)) {
            print("[intent] " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                permissionRequest = intent;
                permissionAsker = top();
                print("[permission] " + String.join(", ", intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                        + ": permission allow | permission deny");
            }
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        print("[open] " + cls.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        Activity previous = top();
        // A finishing previous screen is left for follow to destroy.
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        // one task: a screen opened above a running one is not the task's root
        shadowOf(controller.get()).setIsTaskRoot(stack.stream().allMatch(c -> c.get().isFinishing()));
        stack.add(controller);
        requestCodes.add(requestCode);
        stack.get(stack.size() - 1).setup();
    }

    private void startService(Intent intent) throws Exception {
        // Every start is delivered with flags 0 and start id 1.
        service(intent).withIntent(intent).startCommand(0, 1);
    }

    /** The service of the intent, created on first use. */
    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            print("[service started] " + intent.getComponent().getShortClassName());
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
        }
        return controller;
    }

    /** Answers the system's permission dialog, as the user chose, to the screen that asked. */
    private void answerPermissions(boolean allow) {
        if (permissionRequest == null) {
            print("[?] no permission asked");
            return;
        }
        String[] names = permissionRequest.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        // The answer goes to the screen that asked, even if another is on top now.
        shadowOf(permissionAsker).receiveResult(permissionRequest, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Cleared, so a second answer finds no request.
        permissionRequest = null;
    }

    /** What a WebView shows, and the load requests already answered. */
    private static class Page {
        String requested, url, title;
        int reloads;
    }

    /**
     * Robolectric's WebView loads nothing: answers a WebView's new load or reload request as
     * Android would, fetching the page from its server and calling the clients the app registered.
     * No history is kept (Robolectric's history list fails where Android's answers null).
     */
    private void loadPage(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        Page page = pages.computeIfAbsent(webView, w -> new Page());
        String url = shadow.getLastLoadedUrl();
        // This compares references on purpose. The shadow gets back a private copy, so the same
        // reference means already answered, and any new load call, even of an equal URL, is a new
        // request.
        if (url != null && url != page.requested) {
            // an equal copy, so that the app loading the same url again is seen as a new request
            page.requested = new String(url);
            ReflectionHelpers.setField(shadow, "lastUrl", page.requested);
            if (url.startsWith("javascript:")) {
                // 11 is the length of "javascript:".
                print("[page script] " + url.substring(11));
            } else {
                load(webView, page, url);
            }
        }
        if (shadow.getReloadInvocations() > page.reloads) {
            page.reloads = shadow.getReloadInvocations();
            // A reload fetches the last page loaded, not the last URL requested.
            load(webView, page, page.url);
        }
    }

    private void load(WebView webView, Page page, String url) {
        ShadowWebView shadow = shadowOf(webView);
        WebViewClient client = shadow.getWebViewClient() == null ? new WebViewClient() : shadow.getWebViewClient();
        WebChromeClient chrome = shadow.getWebChromeClient() == null ? new WebChromeClient() : shadow.getWebChromeClient();
        page.url = url;
        // The old title is cleared, so a failed load shows only its URL.
        page.title = null;
        client.onPageStarted(webView, url, null);
        try {
            URLConnection connection = new URL(url).openConnection();
            // Connect and read each wait at most 10 s, within the pumps' reach.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
            // A page with no title shows its URL as the title.
            page.title = title.find() ? title.group(1) : url;
            print("[page] " + url + " \"" + page.title + "\"");
            chrome.onReceivedTitle(webView, page.title);
        } catch (IOException e) {
            print("[page error] " + url + " " + e);
            // certificate faults (untrusted, or for another host) are SSL errors to a WebViewClient
            if (e instanceof SSLHandshakeException || String.valueOf(e.getMessage()).startsWith("HTTPS hostname wrong")) {
                client.onReceivedSslError(webView, new SslErrorHandler(),
                        new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, url));
            } else {
                client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
        // Progress and page-finished are called even after an error, as Android does.
        chrome.onProgressChanged(webView, 100);
        client.onPageFinished(webView, url);
    }

    /** Calls a method of the JS bridge object of the top screen's WebView, as its page would. */
    private void js(String method, String json) throws Exception {
        WebView webView = first(top().getWindow().getDecorView(), WebView.class);
        for (String name : new String[]{"client"}) {
            Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface(name);
            if (bridge != null) {
                // The bridge method must take a single String; an absent argument is passed as "".
                Method m = bridge.getClass().getMethod(method, String.class);
                m.invoke(bridge, json);
                return;
            }
        }
        print("[js] no bridge");
    }

    /**
     * This searches depth first and returns the first match in child order.
     */
    private <T> T first(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = first(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> roots = new ArrayList<>();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            // Only visible, attached windows of the top screen count, including its dialogs and
            // popups.
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && owner(root) == top()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The activity a window belongs to: its content was made with that activity's context. */
    private static Activity owner(View root) {
        // The root's first child is used because the content was inflated with the activity's
        // context; wrappers are unwrapped down to it.
        Context c = root instanceof ViewGroup && ((ViewGroup) root).getChildCount() > 0
                ? ((ViewGroup) root).getChildAt(0).getContext() : root.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c instanceof Activity ? (Activity) c : null;
    }

    /** Finds a view by its id name, in the topmost window first. */
    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        List<View> roots = windows();
        // Windows added later are searched first, so a dialog's view wins over the screen beneath
        // it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            // Hidden matches are skipped, so the search moves on to a window below.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        print("[?] no view " + idName);
        return null;
    }

    private void show(boolean always) {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append(" ==\n");
        for (View root : windows()) {
            // Only extra windows get a header; the screen's own decor view does not.
            if (top == null || root != top.getWindow().getDecorView()) {
                sb.append("  -- window: ").append(root.getClass().getSimpleName()).append(" --\n");
            }
            // Pending changes are laid out at the current size, so what is printed matches the
            // next frame.
            if (root.isLayoutRequested()) { // the layout pass of the next frame
                root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
            }
            dump(root, sb);
        }
        String screen = sb.toString();
        // An unchanged screen prints only when asked for.
        if (always || !screen.equals(lastScreen)) {
            print(screen.substring(0, screen.length() - 1));
        }
        lastScreen = screen;
    }

    private void dump(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        // Only app resource ids, with package byte 0x7f, are named; framework ids print no name.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String line = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            // An empty field shows its hint in parentheses.
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty() || !id.isEmpty()) {
                line = v.getClass().getSimpleName() + " \"" + text.replace("\n", " / ") + "\""
                        + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "");
            }
        } else if (v instanceof WebView) {
            Page page = pages.get(v);
            line = "WebView " + (page == null || page.url == null ? "" : page.url + (page.title == null ? "" : " \"" + page.title + "\""));
        } else if (v instanceof ImageView && !id.isEmpty()) {
            line = "ImageView" + (((ImageView) v).getDrawable() == null ? " (empty)" : "");
        } else if (!id.isEmpty() && (v.hasOnClickListeners() || v.getClass().getName().startsWith(v.getContext().getPackageName()))) {
            line = v.getClass().getSimpleName() + " (clickable)";
        }
        if (line != null) {
            sb.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(line).append('\n');
        }
        // A WebView's children are not walked; its page is printed instead.
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

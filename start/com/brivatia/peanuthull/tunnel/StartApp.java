package com.brivatia.peanuthull.tunnel;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app inside Robolectric as Android would (the Application from the manifest, then the
 * manifest's launcher activity), follows the screens it opens and prints what each one shows.
 * Reads user actions from standard input, one a line:
 * wait [s] | show | tap ID [ROW] | type ID TEXT | back | js METHOD [JSON] | quit
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int toasts;
    private String lastScreen = "";
    /** Every line printed, for the tests. */
    public final StringBuilder log = new StringBuilder();

    @Test
    public void start() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && command(line)) {
            show(false);
        }
    }

    /** Creates the launcher activity of the manifest, as the home screen would, and shows it. */
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        print("[app] " + app.getClass().getName());
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        pump(4);
        show(true);
    }

    /** Runs one user action; false on quit. */
    public boolean command(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        print("> " + line);
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "quit":
                return false;
            case "wait":
                pump(w.length > 1 ? Double.parseDouble(w[1]) : 1);
                return true;
            case "show":
                show(true);
                return true;
            case "tap":
                View v = find(w[1]);
                if (v instanceof AdapterView && w.length > 2) { // tap LIST ROW
                    AdapterView<?> list = (AdapterView<?>) v;
                    int row = Integer.parseInt(w[2]);
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                } else if (v != null) {
                    v.performClick();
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
            default:
                print("[?] wait [s] | show | tap ID [ROW] | type ID TEXT | back | js METHOD [JSON] | quit");
                return true;
        }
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

    /** Runs the main looper against the real clock, so network answers and timers both arrive. */
    public void pump(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        ShadowActivity.IntentForResult started;
        while (!stack.isEmpty() && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode);
        }
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        while ((service = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(service.getComponent().getClassName());
            if (controller != null) {
                print("[service stopped] " + service.getComponent().getShortClassName());
                controller.destroy();
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                ActivityController<? extends Activity> c = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                if (!a.isDestroyed()) {
                    c.pause().stop().destroy();
                }
                print("[finished] " + a.getClass().getSimpleName());
                if (requestCode >= 0 && i > 0) {
                    ShadowActivity caller = shadowOf(stack.get(i - 1).get());
                    caller.receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).resume();
                }
            }
        }
        if (shadowApp.getShownToasts().size() > toasts) {
            toasts = shadowApp.getShownToasts().size();
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(pkg)) {
            print("[intent] " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        print("[open] " + cls.getSimpleName() + (requestCode >= 0 ? " for result " + requestCode : ""));
        Activity previous = top();
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        stack.add(Robolectric.buildActivity(cls, intent));
        requestCodes.add(requestCode);
        stack.get(stack.size() - 1).setup();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            print("[service started] " + intent.getComponent().getShortClassName());
            controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            services.put(name, controller);
            IBinder binder = controller.get().onBind(intent);
            if (binder != null) {
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
            }
            // once: Robolectric lists bindService calls here too, and LocalService and RemoteService bind each other
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Calls a method of the JS bridge object of the top screen's WebView, as its page would. */
    private void js(String method, String json) throws Exception {
        WebView webView = first(top().getWindow().getDecorView(), WebView.class);
        ShadowWebView shadow = shadowOf(webView);
        for (String name : new String[]{"client"}) {
            Object bridge = shadow.getJavascriptInterface(name);
            if (bridge != null) {
                Method m = bridge.getClass().getMethod(method, String.class);
                m.invoke(bridge, json);
                return;
            }
        }
        print("[js] no bridge");
    }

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
            if (root != null && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && owner(root) == top()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The activity a window belongs to: its content was made with that activity's context. */
    private static Activity owner(View root) {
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
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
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
            if (top == null || root != top.getWindow().getDecorView()) {
                sb.append("  -- window: ").append(root.getClass().getSimpleName()).append(" --\n");
            }
            dump(root, sb);
        }
        String screen = sb.toString();
        if (always || !screen.equals(lastScreen)) {
            print(screen.substring(0, screen.length() - 1));
        }
        lastScreen = screen;
    }

    private void dump(View v, StringBuilder sb) {
        if (!v.isShown()) {
            return;
        }
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
        String line = null;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().toString();
            if (text.isEmpty() && v instanceof EditText && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            if (!text.isEmpty() || !id.isEmpty()) {
                line = v.getClass().getSimpleName() + " \"" + text.replace("\n", " / ") + "\""
                        + (v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? " [x]" : " [ ]") : "");
            }
        } else if (v instanceof WebView) {
            line = "WebView " + shadowOf((WebView) v).getLastLoadedUrl();
        } else if (v instanceof ImageView && !id.isEmpty()) {
            line = "ImageView" + (((ImageView) v).getDrawable() == null ? " (empty)" : "");
        } else if (!id.isEmpty() && v.hasOnClickListeners()) {
            line = v.getClass().getSimpleName() + " (clickable)";
        }
        if (line != null) {
            sb.append("  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(line).append('\n');
        }
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

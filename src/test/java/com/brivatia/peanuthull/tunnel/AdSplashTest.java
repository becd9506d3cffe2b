/*
 * Robolectric test that drives the app through StartApp commands. A first launch accepts consent
 * and closes its view, so the next launch shows the advert activity. A lifecycle callback attaches
 * a text watcher to that activity's skip button, which records each countdown label, samples the
 * picture's centre pixel and, when a flag is set, clicks the picture on the first label change.
 * The test checks that the countdown ends on the login screen, that a click opens the advert's web
 * page first, and that a relaunch while the app runs skips the advert. The app's daemon process is
 * killed after each test.
 */
package com.brivatia.peanuthull.tunnel;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.activity.AdActivity;
import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.activity.OtherWebViewActivity;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;

/** The advert splash on a start after consent: picture from the stand-in, 3-2-1, then the login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSplashTest {

    /**
     * The harness, the label list and the two fields below are shared between the test method and
     * the watcher, which runs on the main looper while the harness pumps.
     */
    private final StartApp app = new StartApp();
    /** What the skip button read, and the picture's centre pixel when the countdown started. */
    private final List<String> skips = new ArrayList<>();
    /**
     * Overwritten on every label change, so the assertion sees the sample taken at the last one.
     */
    private int pixel;
    /**
     * One-shot flag: the watcher clears it before clicking, so only the first label change after
     * it is set taps the picture.
     */
    private boolean tapPicture;

    @After
    public void killDaemon() {
        // Ends the daemon the app started, so the next test does not find one already running.
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    @Test
    public void advertCountsDownToLoginAndATapOpensItsPageFirst() throws Exception {
        // The first launch goes through the consent dialog; finishing the top activity and pumping
        // leaves nothing open, so the launch at 150 is a start after consent.
        app.launch();
        app.command("tap agree");
        app.command("tap close_view");
        app.top().finish();
        app.pump(1);
        // Registered before the second launch so it sees AdActivity start; other activities, or an
        // AdActivity without a skip button, get no watcher.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity a) {
                TextView skip = a.findViewById(R.id.btn_skip);
                if (a instanceof AdActivity && skip != null) {
                    skip.addTextChangedListener(new TextWatcher() {
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        public void afterTextChanged(Editable s) {
                            ImageView picture = a.findViewById(R.id.iv_ad);
                            BitmapDrawable d = (BitmapDrawable) picture.getDrawable();
                            // Sampled at half width and half height, e.g. a 200×100 bitmap is read
                            // at (100, 50); the picture must already be a bitmap by the first
                            // label change, which the Glide warm-up below makes likely.
                            pixel = d.getBitmap().getPixel(d.getBitmap().getWidth() / 2, d.getBitmap().getHeight() / 2);
                            skips.add(s.toString());
                            if (tapPicture) {
                                tapPicture = false;
                                // The click happens inside the first countdown tick, before the
                                // countdown could reach the login screen.
                                picture.performClick();
                            }
                        }
                    });
                }
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Robolectric instruments Glide's classes on their first use, which alone can take most of
        // the splash's 3 s; a load that caches nothing does it beforehand
        Future<?> warm = Glide.with(RuntimeEnvironment.getApplication()).load("https://client-api.example/media/ad.png")
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).submit();
        // Pumping in 0.1 s steps lets the callbacks Glide posts to the main looper run until the
        // warm-up finishes.
        while (!warm.isDone()) {
            app.pump(0.1);
        }
        app.launch();
        // Two seconds of pumping cover the labels 3, 2, 1 and the move to the login screen.
        app.pump(2);
        assertEquals(List.of("跳过3", "跳过2", "跳过1"), skips);
        // 0xffffffff is opaque white in ARGB.
        assertEquals(0xffffffff, pixel); // the stand-in's picture: a white card in the middle
        assertEquals(LoginActivity.class, app.top().getClass());

        app.top().finish();
        app.pump(1);
        tapPicture = true;
        app.launch();
        // Checked without pumping, because the click ran during the launch itself.
        assertEquals(OtherWebViewActivity.class, app.top().getClass());
        assertEquals("https://tunnel.example/price/", app.top().getIntent().getStringExtra("other_url"));
        // After the countdown time has passed, going back from the web page lands on the login
        // screen.
        app.pump(3);
        app.command("back");
        assertEquals(LoginActivity.class, app.top().getClass());

        skips.clear();
        // A launcher start while the app runs adds no labels, so no advert was shown.
        app.launch(); // a second launcher start while the app runs
        assertEquals(LoginActivity.class, app.top().getClass());
        assertEquals(List.of(), skips);
    }
}

/*
 * Runs an Android app under Robolectric the way the system would, by stepping the main looper's
 * clock in 10 ms slices while the app's own threads run in real time. Each step starts the
 * services the app asked for, closes finished activities, returns their results to the activity
 * that started them and resumes the one below, then opens the activities the newest screen asked
 * for. Activities live in a stack of controllers, and services in a map with one controller per
 * class. One stub server per JVM acts as the HTTP proxy. Only one host is live at a time: a new
 * one closes the last, and close() cancels Volley's requests and destroys every screen and
 * service.
 */
package com.ralvarix.jilocker;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralvarix.jilocker.network.JiVolleyRequestManager;
import com.ralvarix.jilocker.server.JiStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part that Robolectric leaves to the test: it runs the main looper with the clock,
 * launches the activities and services that the app starts, hands results back and closes finished screens.
 */
public class JiHost {
    /**
     * One activity in the stack, with the request code and the activity that started it, used to
     * hand its result back.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Intent intent;
        /**
         * −1 for a plain start, which sends no result back.
         */
        int requestCode;
        Activity starter;
    }

    private static JiStubServer sServer;

    /** The backend stand-in, one per JVM: the app's HTTP clients keep the proxy they first saw. */
    public static synchronized JiStubServer server() throws Exception {
        if (sServer == null) {
            // Installed as proxy only once; a second server would not be seen by clients already
            // made.
            sServer = JiStubServer.start();
            sServer.useAsProxy();
        }
        return sServer;
    }

    // The app run of this test: its screens, services and their threads would outlive the test.
    private static JiHost sOpen;

    public JiHost() {
        closeOpen();
        sOpen = this;
        // The phone holds the installed app's signing certificate, which Robolectric leaves out: the build's key.
        try {
            byte[] cert = Files.readAllBytes(new File(JiStubServer.UPDATE_DIR, "JiLocker.cer").toPath());
            // The signature is put on the package info Robolectric keeps for the app, so code
            // reading the app's signatures finds this certificate.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature(cert)};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the test's app run; each test class calls it after each test. */
    public static void closeOpen() {
        if (sOpen != null) {
            sOpen.close();
            sOpen = null;
        }
    }

    /**
     * Bottom to top: the last entry is the front screen.
     */
    private final List<Screen> mStack = new ArrayList<Screen>();
    private final Map<String, ServiceController<? extends Service>> mServices =
            new HashMap<String, ServiceController<? extends Service>>();
    private final List<String> mExternal = new ArrayList<String>();
    private Activity mLast;
    /**
     * Grows with every service start, so every startCommand gets a new start id.
     */
    private int mStartId;

    /** Launches the app's launcher activity, as the home screen does. */
    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Request code −1 and no starter: the launcher's screen returns no result.
        return start(main, -1, null);
    }

    /** Runs the app for ms of its clock, in steps of 10 ms, letting its threads work in real time. */
    public void run(long ms) {
        // ms / 10 steps plus a final one, so run(100) advances the looper 110 ms; the real sleeps
        // let network and worker threads advance too.
        for (long t = 0; t < ms; t += 10) {
            step();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        step();
    }

    /** Runs until the condition holds or ms pass; returns whether it holds. */
    public boolean runUntil(long ms, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long t = 0; t < ms; t += 10) {
            step();
            // Checked after each step, so a condition that depends on a click or a reply sees what
            // the looper has just run.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        // One last check after the time is up, which is what the caller gets.
        return condition.call();
    }

    public void step() {
        // Runs the main looper's tasks due in the next 10 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Intent service;
        // Services first, so activities opened later in the step find them running.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(service);
        }
        // Finished screens are closed before new ones open, so a screen that finished and started
        // another in the same slice is removed first.
        closeFinished();
        if (mLast != null) {
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            ShadowActivity.IntentForResult next;
            // Only the newest activity's queue is read.
            while ((next = shadowOf(mLast).getNextStartedActivityForResult()) != null) {
                started.add(next);
            }
            shadowOf(mLast).clearNextStartedActivities();
            // The queue's first entry is opened last and so ends up in front.
            Collections.reverse(started);
            for (ShadowActivity.IntentForResult r : started) {
                // The current front is recorded as starter so the new screen's result goes back to
                // it.
                start(r.intent, r.requestCode, front());
            }
        }
    }

    /** The activity in front, or null. */
    public Activity front() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = mServices.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Intents for other apps (browser, installer, SMS, ...), as "action data". */
    public List<String> external() {
        return mExternal;
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent, int requestCode, Activity starter) {
        // Only components of this app can be opened; anything else is logged as an external intent
        // and opens nothing.
        ComponentName component = resolve(intent, false);
        if (component == null) {
            mExternal.add(intent.getAction() + " " + intent.getDataString());
            return null;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            Activity below = front();
            if (below != null && !below.isFinishing()) {
                // The screen that is being covered is paused and stopped, as when another activity
                // comes over it; a finishing one is left for closeFinished.
                mStack.get(mStack.size() - 1).controller.pause().stop();
            }
            Screen screen = new Screen();
            screen.intent = intent;
            screen.requestCode = requestCode;
            screen.starter = starter;
            // Built from a copy with the resolved component set, and the original intent is kept
            // to go with the result.
            screen.controller = Robolectric.buildActivity(cls, new Intent(intent).setComponent(component));
            mStack.add(screen);
            // setup() runs the new activity through create, start and resume, so it is in front at
            // once.
            screen.controller.setup();
            mLast = screen.controller.get();
            return mLast;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = resolve(intent, true);
        if (component == null) {
            return;
        }
        ServiceController<? extends Service> c = mServices.get(component.getClassName());
        try {
            // One controller per service class: the first start creates the service, later starts
            // only deliver another startCommand.
            if (c == null) {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent);
                c.create();
                mServices.put(component.getClassName(), c);
            }
            c.withIntent(intent).startCommand(0, ++mStartId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void closeFinished() {
        // Walks from top to bottom, so removing index i leaves the lower indices still valid.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasFront = i == mStack.size() - 1;
            mStack.remove(i);
            screen.controller.pause().stop().destroy();
            // A result goes back only if it was asked for with a request code and the starter is
            // still open; a finished starter gets nothing.
            if (screen.requestCode >= 0 && screen.starter != null && !screen.starter.isFinishing()) {
                ShadowActivity finished = shadowOf(activity);
                shadowOf(screen.starter).receiveResult(screen.intent, finished.getResultCode(),
                        finished.getResultIntent());
            }
            // Only when the top screen went does the screen now in front get restarted and
            // resumed.
            if (wasFront && !mStack.isEmpty() && !front().isFinishing()) {
                mStack.get(mStack.size() - 1).controller.restart().resume();
            }
        }
    }

    private ComponentName resolve(Intent intent, boolean service) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        if (intent.getComponent() != null) {
            // An explicit intent resolves only if it names this app's package.
            return pkg.equals(intent.getComponent().getPackageName()) ? intent.getComponent() : null;
        }
        List<ResolveInfo> found = service
                ? RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0)
                : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        // Of all matches only those this app owns count; the first one wins.
        for (ResolveInfo info : found) {
            String name = service ? info.serviceInfo.name : info.activityInfo.name;
            String owner = service ? info.serviceInfo.packageName : info.activityInfo.packageName;
            if (pkg.equals(owner)) {
                return new ComponentName(pkg, name);
            }
        }
        return null;
    }

    //---------------------------------------------------------------------------------------------

    /** The texts of the visible views of the activity in front, one per line. */
    public String texts() {
        StringBuilder sb = new StringBuilder();
        if (front() != null) {
            collectTexts(front().getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    private static void collectTexts(View view, StringBuilder sb) {
        // An invisible view hides its whole subtree, so its texts are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the activity in front into a PNG. */
    public void screenshot(File file) throws Exception {
        View root = front().getWindow().getDecorView();
        // A screen that was never laid out has zero size, so a 480 × 800 bitmap is drawn instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } finally {
            os.close();
        }
    }

    /**
     * Destroys the screens and services still open, as the system does when the app ends: they leave the
     * static event bus, so the next test's events do not reach them.
     */
    public void close() {
        // Replies still on their way would reach the closed screens.
        RequestQueue queue = JiVolleyRequestManager.getRequestQueue();
        if (queue != null) {
            // Cancels every request so no reply arrives after the screens are gone, then stops the
            // queue's threads.
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            queue.stop();
        }
        // Closed top to bottom; only the front screen is still resumed, the ones below were paused
        // and stopped when covered.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = mStack.get(i).controller;
            try {
                if (i == mStack.size() - 1) {
                    c.pause();
                }
                // A screen already destroyed or never fully started may throw; it is dropped from
                // the stack in any case.
                c.stop().destroy();
            } catch (RuntimeException e) {
                // A screen of an earlier test may fail to close in this test's app: it is gone either way.
            }
        }
        mStack.clear();
        for (ServiceController<? extends Service> c : mServices.values()) {
            try {
                c.destroy();
            } catch (RuntimeException e) {
                // as above
            }
        }
        mServices.clear();
    }

    /**
     * Runs until the app's loads have landed: Volley has no request in flight and no worker thread runs the app's
     * code (a reply's parser, an upload's callback). The app applies each reply as it comes, so a load still on its
     * way would overwrite what the test does next. Returns whether that happened within ms.
     */
    public boolean settle(long ms) throws Exception {
        // Both must hold on the same check: no request queued or in flight, and no thread other
        // than the test's running app code.
        boolean settled = runUntil(ms, () -> inFlight() == 0 && !appThreadRuns());
        step(); // what the last parser posted to the main thread
        return settled;
    }

    /** Volley's requests not yet answered and handed over: a filter that cancels none counts them. */
    private static int inFlight() {
        final int[] count = {0};
        // The filter returns false for every request, so it counts without cancelling.
        JiVolleyRequestManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                count[0]++;
                return false;
            }
        });
        return count[0];
    }

    private static boolean appThreadRuns() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // The test itself, the stand-in and the core service's polling threads (named Ji...) are left out.
            if (e.getKey() == Thread.currentThread() || e.getKey().getName().startsWith("Ji")) {
                continue;
            }
            for (StackTraceElement frame : e.getValue()) {
                // A frame from the app's package means a parser or a callback is still working, so
                // it may yet post to the main thread.
                if (frame.getClassName().startsWith("com.ralvarix.jilocker.")) {
                    return true;
                }
            }
        }
        return false;
    }
}

package com.drabetro.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Shared by the tests and the start command: the stand-in server, letting the app's threads run, reading the screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Robolectric's ActivityThread has no system context, which Android 15's sandbox-activity check reads when an
     * activity is started inside another (LocalActivityManager: the tab host's screens). That check is switched off.
     */
    public static void prepareHost() {
        final Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        Object off = Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] {FeatureFlags.class},
                (proxy, method, args) -> "sandboxActivitySdkBasedContext".equals(method.getName())
                        ? Boolean.FALSE : method.invoke(flags, args));
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", off);
    }

    /** The app as a user starts it: the stand-in server, then the launcher activity. */
    public static <T extends android.app.Activity> T launch(Class<T> activity) {
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        prepareHost();
        startServer();
        return Robolectric.buildActivity(activity).setup().get();
    }

    /** Starts the stand-in server in this JVM unless one is already listening. */
    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper while the app's own threads work, until nothing changes for a while or maxMs passes. */
    public static void settle(View root, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        String last = null;
        int stable = 0;
        while (System.currentTimeMillis() < end && stable < 8) {
            // the host's clock stands still unless moved: it follows real time so delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            String now = root == null ? "" : visibleTexts(root).toString();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds or maxMs passes. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The texts of the TextViews (buttons included) that are shown, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}

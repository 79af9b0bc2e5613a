package com.drabetro.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.util.AppUtils;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Shared by the tests and the start command: the stand-in server, screens started, the app's threads let run, the screen read, members. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Robolectric's ActivityThread has no system context, which Android 15's sandbox-activity check reads when an
     * activity is started inside another (LocalActivityManager: the tab host's screens). That check is switched off.
     */
    public static void prepareHost() {
        // The current flags are captured before replacement, and every other flag still answers
        // from them. Each further call wraps the previous proxy.
        final Object flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
        Object off = Proxy.newProxyInstance(FeatureFlags.class.getClassLoader(), new Class<?>[] {FeatureFlags.class},
                (proxy, method, args) -> "sandboxActivitySdkBasedContext".equals(method.getName())
                        ? Boolean.FALSE : method.invoke(flags, args));
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", off);
    }

    /** Starts the stand-in server in this JVM unless one is already listening. */
    public static void startServer() {
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Read once at class load, before any serverUnreachable(true), so passing false restores the
     * selector the JVM started with.
     */
    private static final java.net.ProxySelector DIRECT = java.net.ProxySelector.getDefault();

    /** The server out of reach while the device keeps its network (a proxy that refuses), or back again. */
    public static void serverUnreachable(boolean down) {
        // Port 1 on loopback refuses connections. Requests fail as network errors while
        // ConnectivityManager still reports a network.
        java.net.ProxySelector.setDefault(down ? java.net.ProxySelector.of(new java.net.InetSocketAddress("127.0.0.1", 1)) : DIRECT);
    }

    /** The app as a user starts it: the stand-in server, the manifest's launcher, then the home it opens (of that class). */
    public static <T extends Activity> T launch(Class<T> home) {
        Context app = RuntimeEnvironment.getApplication();
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // getNextStartedActivity returns null when the launcher started nothing, and screen() then
        // throws NullPointerException.
        Intent next = shadowOf(open(screen(start), start)).getNextStartedActivity();
        // The home is built from the launcher's own intent so its extras arrive. home.cast throws
        // ClassCastException when the launcher opened another class.
        return home.cast(Robolectric.buildActivity(screen(next), next).setup().get());
    }

    private static Class<? extends Activity> screen(Intent intent) {
        try {
            // Needs an explicit component; an implicit intent has none and fails here.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A screen started with the intent its caller in the app builds, the stand-in server running. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // -Dlog=true sends Robolectric's log to stdout.
        if (Boolean.getBoolean("log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // Order matters: the flag must be off and the server up before setup() runs the screen's
        // lifecycle.
        prepareHost();
        startServer();
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen a tab host (or the sliding home) shows under that id; null: the tab host's current tab. */
    public static Activity shown(Activity host, String id) {
        // A null id means the current tab. The host must contain R.id.mytabhost.
        if (id == null) id = ((TabHost) host.findViewById(R.id.mytabhost)).getCurrentTabTag();
        // Reads a private field by its name, so renaming it in the app breaks this.
        return ((LocalActivityManager) ReflectionHelpers.getField(host, "localActivityManager")).getActivity(id);
    }

    /** Wi-Fi on, or no network at all. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi, subtype 0, available and connected. A null network info means no active network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    // Members: the stand-in server's store lasts for its JVM, so each test makes its own (unique names).
    public static final String PASSWORD = "pw123456";

    /**
     * nanoTime keeps names distinct between tests of one JVM, where the server keeps earlier
     * members.
     */
    public static String unique(String prefix) {
        return prefix + System.nanoTime();
    }

    public static String newPhone() {
        // "13" plus the last 9 digits of nanoTime, zero-padded, giving 11 digits. For example,
        // 123456789012345 gives "13789012345".
        return "13" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** A GET from the stand-in server (its files and debug views) as text. */
    public static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The code the stand-in server texted to the number. */
    public static String smsCode(String phone) throws Exception {
        return new JSONObject(get("https://api.news.example/debug/sms?mobile=" + phone)).getString("code");
    }

    /** A new member with a verified phone, registered through the app's API as the app does, and logged in here. */
    public static UserInfo loggedIn(String name) throws Exception {
        String phone = newPhone();
        // The code is requested first so that smsCode has one to read back for register.
        DrabeTro.getApiClient().sendMessage("", phone);
        JSONObject reply = DrabeTro.getApiClient().register("", name, name + "@example.com", PASSWORD, smsCode(phone), phone);
        UserInfo user = new UserInfo(reply.getJSONObject("data"));
        AppUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    /** Runs the main looper while the app's own threads work, until nothing changes for a while or maxMs passes. */
    public static void settle(View root, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        String last = null;
        int stable = 0;
        // Stops after 8 unchanged rounds in a row, which takes at least 9 rounds of 100 ms sleep
        // each, or once maxMs has passed.
        while (System.currentTimeMillis() < end && stable < 8) {
            // the host's clock stands still unless moved: it follows real time so delayed posts run
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // With a null root the text is always "", so this only waits about 0.9 s.
            String now = root == null ? "" : visibleTexts(root).toString();
            stable = now.equals(last) ? stable + 1 : 0;
            last = now;
            try {
                // Real time passes here so the app's background threads can finish and post to the
                // main looper.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            // Runs what those threads posted during the sleep, without moving the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds or maxMs passes. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (System.currentTimeMillis() < end) {
            // The condition is read only after the looper has run, on the main thread.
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
        // One more run and check after time is up, so a result posted during the last sleep still
        // counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The first view of that type under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts. The search is depth-first, so the first match is in layout
        // order; null when there is none.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the TextViews (buttons included) that are shown, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree. There is no on-screen check here,
        // unlike AppStart.printOnScreen.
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

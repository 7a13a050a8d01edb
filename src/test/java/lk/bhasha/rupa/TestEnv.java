package lk.bhasha.rupa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import server.ApiServer;

/**
 * Test support: the replacement server on loopback (the app's HTTP reaches it through the JVM's proxy
 * setting), a fresh start for the app's static singletons, and a wait that runs the main looper while
 * the app's background tasks work.
 */
public final class TestEnv {
    private static ApiServer server;

    private TestEnv() {
    }

    public static void setUp() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
        }
        online();
        DBHelper.dbHelper = null;
        for (Field f : DBManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType().isPrimitive() ? (Object) 0 : null);
            }
        }
    }

    public static void online() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Requests fail as without a network: the proxy points at a closed port. */
    public static void serverUnreachable() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }
}

package lk.bhasha.rupa;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import lk.bhasha.rupa.db.DBHelper;
import lk.bhasha.rupa.db.DBManager;
import lk.bhasha.rupa.util.SaveCategoriesToDB;
import server.ApiServer;

/**
 * Test support: the replacement server on loopback (the app's HTTP reaches it through the JVM's proxy
 * setting), a fresh start for the app's static singletons, and a wait that runs the main looper while
 * the app's background tasks work.
 */
public final class TestEnv {
    private static ApiServer server;
    private static boolean urlFactoriesSet;

    private TestEnv() {
    }

    public static void setUp() throws Exception {
        if (server == null) {
            server = ApiServer.start(0);
        }
        online();
        urlFactories();
        DBHelper.dbHelper = null;
        for (Field f : DBManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                f.set(null, f.getType().isPrimitive() ? (Object) 0 : null);
            }
        }
    }

    /**
     * As on Android, URL.getContent() gives the body's stream whatever its type (the JDK would make
     * image objects of images). https (only the DailyMotion API) is fetched as http, so it too reaches
     * the server through the proxy. The JVM keeps one factory of each kind for all sandboxes.
     */
    private static void urlFactories() {
        if (!urlFactoriesSet) {
            urlFactoriesSet = true;
            try {
                URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                    @Override
                    public Object getContent(URLConnection connection) throws IOException {
                        return connection.getInputStream();
                    }
                });
            } catch (Error setByAnotherSandbox) {
                // the JVM keeps the first factory
            }
            try {
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
                    }
                });
            } catch (Error setByAnotherSandbox) {
                // the JVM keeps the first factory
            }
        }
    }

    /** Wi-Fi and mobile networks named as a device names them, Wi-Fi connected; the proxy points at the server. */
    public static void online() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.CONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
    }

    /** Both networks disconnected. */
    public static void offline() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", NetworkInfo.State.DISCONNECTED);
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", NetworkInfo.State.DISCONNECTED);
    }

    private static void network(int type, String name, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    public static ApiServer server() {
        return server;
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

    /** Categories and shows downloaded into the DB as on first launch (SaveCategoriesToDB). */
    public static void loadShows() throws Exception {
        SaveCategoriesToDB task = new SaveCategoriesToDB(RuntimeEnvironment.getApplication());
        task.execute("http://tvapi.example/api/categories");
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }

    /** Runs the main looper until no AsyncTask is queued or running, so none outlives the test. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = {0};
        waitFor(() -> {
            quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /** One value read from the app's DB, opened through DBManager so the app's tasks don't close it meanwhile. */
    public static String query(String sql, String... args) {
        DBManager db = DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication()));
        db.openDatabase();
        try {
            return DatabaseUtils.stringForQuery(database(), sql, args);
        } finally {
            db.closeDatabase();
        }
    }

    /** Whether the show is bookmarked (subscribed) in the app's DB. */
    public static boolean subscribed(String showId) {
        return query("SELECT subscribed FROM shows WHERE id=?", showId).equals("1");
    }

    /** A statement run on the app's DB, opened as in query. */
    public static void exec(String sql, Object... args) {
        DBManager db = DBManager.initializeInstance(DBHelper.getInstance(RuntimeEnvironment.getApplication()));
        db.openDatabase();
        try {
            database().execSQL(sql, args);
        } finally {
            db.closeDatabase();
        }
    }

    private static SQLiteDatabase database() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }
}

/*
 * Tests the internet monitor end to end against a local HTTP server. Each test builds a JSON
 * config whose check URLs point at that server or at a port with nothing listening, then
 * initializes and starts monitoring on the Robolectric application. Results are read back by
 * polling the messages recorded for Unity and the availability flag until the expected value
 * appears or a deadline passes. setUp clears the static state of the check thread and receiver and
 * starts a fresh server, and tearDown stops monitoring before stopping that server.
 */
package com.veldatro.plugins.internetcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.veldatro.plugins.UnityMessages;
import com.veldatro.plugins.utilities.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Internet monitoring against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class RGInternetConnectionUtilTest {

    /**
     * Game object name given at initialize; status messages reach Unity as
     * "NetMonitor.OnInternetConnectionStatusChange: <status>", the form awaitStatus matches.
     */
    private static final String OBJECT = "NetMonitor";
    private Application app;
    private HttpServer server;
    private String base;
    /**
     * URL on a port that setUp bound and released again, so nothing listens there and a check
     * against it is expected to fail to connect.
     */
    private String closed;
    /**
     * Per-path request counters. They are written by the server's handler thread and read by the
     * test thread, hence the concurrent map.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        app = RuntimeEnvironment.getApplication();
        Util.setContext(app);
        // Static state a previous test may have left: the check thread, its last results, and a
        // receiver registered on that test's application.
        RGInternetCheckThread.stop();
        ReflectionHelpers.setStaticField(RGInternetCheckThread.class, "isInternetAvailable", false);
        ReflectionHelpers.setStaticField(RGInternetCheckThread.class, "lastInternetStatus", false);
        ReflectionHelpers.setStaticField(RGInternetConnectionUtil.class, "networkChangeReceiver", null);

        // Port 0 lets the system pick a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/ok", 200);
        serve("/gone", 404);
        server.start();
        // The real port is known only after binding, so the base URL is read back from the
        // server's address.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // try-with-resources closes the socket at once, leaving a port number that was free a
        // moment ago and now has no listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "http://127.0.0.1:" + socket.getLocalPort() + "/closed";
        }
    }

    @After
    public void tearDown() {
        // Monitoring stops first, so the check thread is no longer running when its server goes
        // away.
        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        server.stop(0);
    }

    /**
     * Each request bumps that path's counter, then answers with the given status code; a length of
     * -1 means no response body.
     */
    private void serve(String path, int code) {
        hits.put(path, new AtomicInteger());
        server.createContext(path, exchange -> {
            hits.get(path).incrementAndGet();
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
    }

    /**
     * shouldAvoidGoogleCheck is set so the checks go to the two URLs given here, unlike the
     * four-URL default seen in the last test. extra is pasted raw before the closing brace, so it
     * must begin with a comma, as in ",\"invalidStatusCodeList\":[503]".
     */
    private static String config(String first, String second, int interval, int unreachableInterval, String extra) {
        return "{\"shouldAvoidGoogleCheck\":true,\"inHouseFirstUrlToPing\":\"" + first
                + "\",\"inHouseSecondUrlToPing\":\"" + second + "\",\"updateIntervalInSec\":" + interval
                + ",\"updateIntervalInSecIfNotReachable\":" + unreachableInterval + extra + "}";
    }

    /**
     * initialize saves the config and the callback names, and start then begins the checks against
     * the saved config.
     */
    private void monitor(String configJson) {
        RGInternetConnectionUtil.initializeInternetMonitoring(app, configJson, OBJECT, "unused");
        RGInternetConnectionUtil.startMonitoringInternetConnection(app);
    }

    /** How many status messages equal to status reached Unity, waiting until there are count of them. */
    private static int awaitStatus(String status, int count, long millis) throws InterruptedException {
        String message = OBJECT + ".OnInternetConnectionStatusChange: " + status;
        long end = System.currentTimeMillis() + millis;
        // Each pass recounts exact matches from scratch. With millis 0 it makes a single pass and
        // returns the current count, which is how the test below checks that no further message
        // arrived.
        while (true) {
            int found = 0;
            for (String m : UnityMessages.all())
                if (m.equals(message)) found++;
            if (found >= count || System.currentTimeMillis() > end) return found;
            // Idling the main looper lets work posted to the main thread run and deliver its
            // messages between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The system reports no network, so the status sent at initialize and start is "false". */
    private void systemOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Polls for up to 5 s and returns the final value, so the caller's assertion fails if the
     * state never arrived.
     */
    private static boolean awaitAvailable(boolean available) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (RGInternetConnectionUtil.isInternetAvailable() != available && System.currentTimeMillis() < end)
            Thread.sleep(20);
        return RGInternetConnectionUtil.isInternetAvailable();
    }

    @Test
    public void monitoringReportsTheSystemStateThenTheCheckedOne() throws Exception {
        systemOffline();
        // The unreachable URL is tried first, then the reachable one.
        monitor(config(closed, base + "/ok", 60, 2, ""));

        // With the system reporting no network, initialize and start each send "false" before any
        // URL is checked, giving a count of 2.
        assertEquals(2, awaitStatus("false", 2, 5000)); // system state at initialize and at start
        assertEquals(1, awaitStatus("true", 1, 5000));
        assertTrue(RGInternetConnectionUtil.isInternetAvailable());
        assertTrue(RGInternetConnectionUtil.isInternetMonitoringInProgress());
        // At least one request, not exactly one, since later checks may hit the URL again within
        // the wait.
        assertTrue(hits.get("/ok").get() >= 1);

        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        assertFalse(RGInternetConnectionUtil.isInternetMonitoringInProgress());
    }

    @Test
    public void unreachableUrlsAreRecheckedAtTheUnreachableIntervalUntilStopped() throws Exception {
        long start = System.currentTimeMillis();
        // Both URLs refuse connections, so each check fails. The 2 s unreachable interval governs
        // the wait between checks, not the 60 s normal one.
        monitor(config(closed, closed, 60, 2, ""));

        // Every failed check is reported; the second comes after the 2 s unreachable interval,
        // not the 60 s normal one.
        assertEquals(2, awaitStatus("false", 2, 4500));
        // 1900 ms rather than 2000 leaves 100 ms of slack for timer granularity below the 2 s
        // interval.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertFalse(RGInternetConnectionUtil.isInternetAvailable());

        RGInternetConnectionUtil.stopMonitoringInternetConnection();
        assertFalse(RGInternetConnectionUtil.isInternetMonitoringInProgress());
        // 2.5 s is longer than the 2 s unreachable interval, so a check still running would have
        // sent a third "false" by now.
        Thread.sleep(2500);
        assertEquals("no check after stop", 2, awaitStatus("false", 3, 0));
    }

    @Test
    public void onlyStatusCodesInTheInvalidListCountAsOffline() throws Exception {
        // The default list holds 404.
        monitor(config(base + "/gone", base + "/gone", 60, 2, ""));
        // The system network is not faked offline here, so this "false" comes from the checks
        // answering 404.
        assertEquals(1, awaitStatus("false", 1, 5000));
        assertTrue("both URLs answered", hits.get("/gone").get() >= 2);
        assertFalse(RGInternetConnectionUtil.isInternetAvailable());
        RGInternetConnectionUtil.stopMonitoringInternetConnection();

        // A configured list replaces it.
        monitor(config(base + "/gone", base + "/gone", 60, 2, ",\"invalidStatusCodeList\":[503]"));
        // With only 503 counted as offline, the same 404 answers now mean available.
        assertTrue(awaitAvailable(true));
    }

    @Test
    public void networkChangeReloadsTheSavedConfig() throws Exception {
        systemOffline();
        monitor(config(closed, closed, 60, 2, ""));

        // New URLs are saved, but the running check takes them only on a network change.
        RGInternetConnectionUtil.initializeInternetMonitoring(app, config(base + "/ok", base + "/ok", 60, 2, ""), OBJECT, "unused");
        // The broadcast goes to the receiver registered at start; idling the main looper delivers
        // it before the wait.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // 4.5 s is far below the 60 s normal interval, so this "true" has to come from the
        // reloaded URLs.
        assertEquals(1, awaitStatus("true", 1, 4500));
        assertTrue(hits.get("/ok").get() >= 1);
    }

    @Test
    public void configValuesOutsideTheirBoundsFallBackToDefaults() {
        // The JSON feeds an invalid URL and out-of-range numbers: interval 1, unreachable interval
        // 11 and timeout 14.
        RGInternetConnectionUtil.initializeInternetMonitoring(app,
                "{\"inHouseFirstUrlToPing\":\"not a url\",\"updateIntervalInSec\":1,"
                        + "\"updateIntervalInSecIfNotReachable\":11,\"timeOutInSec\":14}", OBJECT, "unused");
        RGInternetCheckConfig config = RGInternetCheckConfig.getLastSavedConfigData(app);
        // Interval 1 is below 5, so 5 is used.
        assertEquals(5, config.getUpdateIntervalInSec());
        // An unreachable interval of 11 gives 5, not 10, so out-of-range values fall back to the
        // default instead of being clamped to the nearest bound.
        assertEquals(5, config.getUpdateIntervalInSecIfNotReachable());
        // A timeout of 14 gives 15.
        assertEquals(15, config.getTimeOutInSec());
        assertEquals("https://clients1.inhouse.example/date.txt", config.getInhouseFirstUrlToPing());
        // Without shouldAvoidGoogleCheck in the JSON, four URLs are checked.
        assertEquals(4, config.getUrlArray().length); // Google URLs checked unless avoided
        assertTrue(config.isHttpCodeInvalid(404));
        assertFalse(config.isHttpCodeInvalid(200));
        // The invalid values fall back to defaults, but the game object and function names passed
        // to initialize stay as given.
        assertEquals("the callback names are kept", OBJECT + ".unused", config.getGameObjectName() + "." + config.getFunctionName());

        // The bounds themselves are kept.
        config = RGInternetCheckConfig.getConfigData(app,
                "{\"updateIntervalInSec\":5,\"updateIntervalInSecIfNotReachable\":10,\"timeOutInSec\":15}");
        assertEquals(5, config.getUpdateIntervalInSec());
        assertEquals(10, config.getUpdateIntervalInSecIfNotReachable());
        assertEquals(15, config.getTimeOutInSec());
        // 2 is accepted as an unreachable interval and 1 falls back to 5, so together with 10
        // above, the accepted range runs from 2 to 10.
        assertEquals(2, RGInternetCheckConfig.getConfigData(app, "{\"updateIntervalInSecIfNotReachable\":2}")
                .getUpdateIntervalInSecIfNotReachable());
        assertEquals(5, RGInternetCheckConfig.getConfigData(app, "{\"updateIntervalInSecIfNotReachable\":1}")
                .getUpdateIntervalInSecIfNotReachable());
    }
}

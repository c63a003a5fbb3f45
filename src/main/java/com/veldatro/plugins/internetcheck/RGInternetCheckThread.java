/*
 * Polls a list of URLs with HTTP HEAD requests on a background loop to decide whether the internet
 * is actually reachable, and pushes status changes to RGInternetConnectionUtil, which forwards
 * them to Unity. start builds the single shared instance, copies the config into it and launches a
 * looping thread. Each round spawns a further thread that tries the URLs in order until one
 * answers with a status code not on the invalid list. The loop then sleeps for an interval that
 * stretches while connected and falls to a fixed value while unreachable. stop clears the running
 * flag and drops the instance, while the last result stays in static fields.
 */
package com.veldatro.plugins.internetcheck;

import android.util.Log;

import com.veldatro.plugins.utilities.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

class RGInternetCheckThread {

    /**
     * Single shared instance; stays null until start or createInstance runs and is set back to
     * null by stop, so the next start builds a fresh one.
     */
    private static RGInternetCheckThread _instance;
    private long updateIntervalInMillis;
    private long updateIntervalInMillisIfNotReachable;
    private int timeoutInMillis;
    /**
     * Sleep between polling rounds in milliseconds, recomputed by the loop after each round and
     * reset to zero by updateConfigData.
     */
    private long updateTimeInterval;
    /**
     * Extra delay added to the base interval while connected; it grows by 500 ms per round and is
     * reset to zero by the loop or by updateConfigData.
     */
    private long updateTimeIncrement;
    private String[] urlArray;
    private List<Integer> invalidStatusCodeList;
    /**
     * Static, so the value survives stop and a new instance; it holds the status last reported and
     * is compared with each new result to detect a change.
     */
    private static boolean lastInternetStatus;
    /**
     * Result of the most recent round; read by isInternetConnected and by the loop to choose the
     * next sleep.
     */
    private static boolean isInternetAvailable;
    /**
     * Volatile because the loop thread reads it while stop writes it from another thread; clearing
     * it ends the loop after its current sleep.
     */
    private volatile boolean isThreadRunning = false;
    /**
     * Package-visible static holding the value Util.parseDateFromServerResponse derives from the
     * headers of the most recent HEAD response that arrived.
     */
    static long currentMillis;

    private RGInternetCheckThread() {
        Log.d("Log", "Called");
    }

    /**
     * Lazily creates the shared instance; later calls return the same object until stop clears it.
     */
    static RGInternetCheckThread createInstance() {
        if (_instance == null)
            _instance = new RGInternetCheckThread();
        return _instance;
    }

    /**
     * The running flag is set inside the new thread, not here, so this check only catches a loop
     * that has already started.
     */
    private void startThread() {
        if (isThreadRunning) {
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.startThread->: thread is already running");
            return;
        }
        try {
            new Thread(getRunnable()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Runnable getRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (isThreadRunning) {
                        RGInternetConnectionUtil.printLog("RGInternetCheckThread.getRunnable->Thread is already running");
                        return;
                    }
                    isThreadRunning = true;

                    // Each round only launches the check thread and does not wait for it, so the
                    // interval below is chosen from whatever isInternetAvailable holds at that
                    // moment, which may still be the previous round's result.
                    while (isThreadRunning) {
                        try {
                            // The completion callback passed here does nothing.
                            checkInternetInThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // While connected the interval grows by the increment, e.g. a 5000 ms base
                        // gives 5000, 5500, 6000...; when unreachable it drops to the unreachable
                        // interval.
                        updateTimeInterval = isInternetAvailable ? updateIntervalInMillis + updateTimeIncrement : updateIntervalInMillisIfNotReachable;
                        // The increment is updated after the interval, so it takes effect one
                        // round later, and it keeps growing only while the interval just chosen is
                        // at most 20000 ms. With a 5000 ms base the interval reaches 20000 when
                        // the increment is 15000; the next round uses 20500, the increment resets
                        // to 0, and the round after returns to 5000. Going offline also resets it
                        // to 0.
                        updateTimeIncrement = isInternetAvailable && updateTimeInterval <= 20 * 1000 ? updateTimeIncrement + 500 : 0;
                        try {
                            RGInternetConnectionUtil.printLog(
                                    "RGInternetCheckThread()->>" + "updateTimeIntervals: " + updateTimeInterval +
                                            ", isConnected: " + isInternetAvailable);
                            Thread.sleep(updateTimeInterval);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                    }
                    isThreadRunning = false;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Runs one check on its own short-lived thread and returns at once; runnableOnComplete, if not
     * null, runs on that thread after the status is stored.
     */
    void checkInternetInThread(final Runnable runnableOnComplete) {

        try {
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no URLs configured the round ends without changing or reporting the
                    // status and without running the callback.
                    if (urlArray == null) return;
                    try {
                        boolean result = false;
                        // URLs are tried in order and the first reachable one ends the loop; an
                        // exception on one URL leaves result false and moves on to the next.
                        for (int i = 0; i < urlArray.length; i++) {
                            try {
                                result = isInternetConnected(urlArray[i], timeoutInMillis);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (result) break;
                        }
                        isInternetAvailable = result;
                        // Reports on every change and also on every failed round, so Unity keeps
                        // receiving false while offline but hears true only once per reconnect.
                        if (lastInternetStatus != isInternetAvailable || !isInternetAvailable) {
                            lastInternetStatus = result;
                            RGInternetConnectionUtil.updateInternetStatus(isInternetAvailable);
                        }
                        if (runnableOnComplete != null)
                            runnableOnComplete.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            })).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a HEAD request with the same timeout for connecting and for reading; any exception,
     * including a timeout or a malformed URL, yields false. A response counts as connected unless
     * its code is in the invalid list.
     */
    private boolean isInternetConnected(String urlString, int timeout) {
        try {
            HttpURLConnection urlc;
            long timeInMillis = System.currentTimeMillis();
            // setFollowRedirects is static on HttpURLConnection and changes the default for every
            // later connection in the process; here it makes a 3xx response be judged by its own
            // code.
            HttpURLConnection.setFollowRedirects(false);
            URL url = new URL(urlString);
            urlc = (HttpURLConnection) url.openConnection();
            urlc.setConnectTimeout(timeout);
            urlc.setReadTimeout(timeout);
            urlc.setRequestMethod("HEAD");
            urlc.connect();
            boolean isStatusCodeInvalid = isHttpCodeInvalid(urlc.getResponseCode());
            currentMillis = Util.parseDateFromServerResponse(urlc.getHeaderFields());
            long endMillis = System.currentTimeMillis();
            long timeTakenInMillis = endMillis - timeInMillis;
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.isInternetConnected()" +
                    "->>TimeTakenInSec: " + timeTakenInMillis / 1000.0f + ", StatusCode: " +
                    urlc.getResponseCode() + ", Url: " + urlString);
            return !isStatusCodeInvalid;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * With no invalid list configured, every status code, including 4xx and 5xx, counts as
     * reachable.
     */
    private boolean isHttpCodeInvalid(int code) {
        if (invalidStatusCodeList != null)
            return invalidStatusCodeList.contains(code);
        return false;
    }

    /**
     * Does nothing when a loop is already running, so a config passed then is ignored;
     * updateConfigData applies one to the running loop.
     */
    public static void start(RGInternetCheckConfig configData) {
        if (RGInternetCheckThread.isAlreadyRunning()) {
            RGInternetConnectionUtil.printLog("RGInternetCheckThread.start()->>Already Running");
            return;
        }
        createInstance();
        updateConfigData(configData);
        _instance.startThread();
    }

    /**
     * Expects a non-null config, since toString is called first. Seconds are multiplied by 1000,
     * so 5 s becomes 5000 ms. Resetting the interval and increment restarts the backoff from the
     * base on the next round; with no instance only the log line runs.
     */
    public static void updateConfigData(RGInternetCheckConfig configData) {
        RGInternetConnectionUtil.printLog("RGInternetCheckThread()->>updateConfigData: " + configData.toString());
        if (_instance != null) {
            _instance.urlArray = configData.getUrlArray();
            _instance.updateIntervalInMillis = configData.getUpdateIntervalInSec() * 1000;
            _instance.updateIntervalInMillisIfNotReachable = configData.getUpdateIntervalInSecIfNotReachable() * 1000;
            _instance.timeoutInMillis = configData.getTimeOutInSec() * 1000;
            _instance.invalidStatusCodeList = configData.invalidStatusCodeList;
            _instance.updateTimeInterval = 0;
            _instance.updateTimeIncrement = 0;
        }
    }

    /**
     * The loop thread is not interrupted: it exits after its current sleep, and a check thread
     * already under way can still report one more status.
     */
    public static void stop() {
        try {
            if (_instance != null) {
                _instance.isThreadRunning = false;
                _instance = null;
            } else
                RGInternetConnectionUtil.printLog("RGInternetCheckThread.stop()->>instance is null");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAlreadyRunning() {
        return _instance != null && _instance.isThreadRunning;
    }

    /**
     * Returns the last stored result, which remains after stop and is false before any round
     * completes.
     */
    public static boolean isInternetConnected() {
        return isInternetAvailable;
    }
}

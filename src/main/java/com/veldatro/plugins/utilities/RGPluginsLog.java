/*
 * Static logging helpers for the plugin. importantLog writes to the debug log regardless of
 * isDebug. Every other method writes only when isDebug is true, skips null messages, and also
 * passes the text to writeLogsToFile. The forms without a tag use "RG_Utils->", and each message
 * is prefixed with its tag.
 */
package com.veldatro.plugins.utilities;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class RGPluginsLog implements RGDebugTags {
    /**
     * Public and mutable. It gates every method except importantLog and starts out off.
     */
    public static boolean isDebug = false;

    private static FileOutputStream fileOutputStream = null;

    public static void importantLog(String param) {

        // A null message is dropped without output.
        if(param != null)
            Log.d("RG_Utils->", "RG_Utils->" + param);
    }

    public static void d(Object message) {
        d("RG_Utils->", message);
    }

    /**
     * The log call and the file helper both run inside the try, so an exception from the message's
     * toString() is printed rather than thrown.
     */
    public static void d(String DEBUG_TAG, Object message) {
        try {
            if (isDebug) {
                if (message != null) {
                    Log.d(DEBUG_TAG, DEBUG_TAG + message.toString());
                    writeLogsToFile(DEBUG_TAG + message.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void e(Object message) {
        try {
            if (isDebug) {
                if (message != null) {
                    Log.e("RG_Utils->", "RG_Utils->" + message.toString());
                    writeLogsToFile("RG_Utils->" + message.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void v(Object message) {
        try {
            if (isDebug) {
                if (message != null) {
                    Log.v("RG_Utils->", "RG_Utils->" + message.toString());
                    writeLogsToFile("RG_Utils->" + message.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void w(Object message) {

        w("RG_Utils->",  message);
    }

    public static void w(String DEBUG_TAG, Object message) {

        try {
            if (isDebug) {
                if (message != null) {
                    Log.w(DEBUG_TAG, DEBUG_TAG + message.toString());
                    writeLogsToFile(DEBUG_TAG + message.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void e(String DEBUG_TAG, Exception ex) {

        try {
            if (isDebug) {

                // An exception without a message skips the short line but still gets its stack
                // trace logged below.
                if (ex.getMessage() != null) {

                    Log.e(DEBUG_TAG, DEBUG_TAG + ex.getClass() + ", " + ex.getMessage());
                    writeLogsToFile(DEBUG_TAG + ex.getMessage());

                }

                StringWriter errors = new StringWriter();
                ex.printStackTrace(new PrintWriter(errors));

                String trace = errors.toString();
                // The trace is cut to its first 200 characters, so a 500-character trace logs
                // characters 0 to 199. The trace is not passed to the file helper.
                Log.e(DEBUG_TAG, DEBUG_TAG + ex.getClass() + ", " + trace.substring(0, Math.min(200, trace.length())));

            }
        } catch (Exception ep) {
        }
    }

    public static void e(Exception e) {

        e("RG_Utils->", e);

    }

    public static void e(String DEBUG_TAG, String message) {
        try {
            if (isDebug) {

                if (message != null) {
                    Log.e(DEBUG_TAG, DEBUG_TAG + message);
                    writeLogsToFile(DEBUG_TAG + message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void e(String message) {
        e("RG_Utils->",  message);
    }

    private static void writeLogsToFile(String msg) {
    }
}

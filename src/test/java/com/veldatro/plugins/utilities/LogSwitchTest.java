/*
 * Checks that the debug flag set through Util.setDebugFlag decides which RGPluginsLog calls reach
 * android.util.Log, using Robolectric's ShadowLog to capture the output. setUp saves the static
 * RGPluginsLog.isDebug and clears captured logs, and tearDown puts the flag back so a test's
 * setting does not carry into later tests in the same JVM. The logged helper turns the captured
 * lines for one tag into "priority message" strings so whole lists can be compared.
 */
package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogSwitchTest {

    /**
     * Value of RGPluginsLog.isDebug before the test, written back in tearDown.
     */
    private boolean saved;

    @Before
    public void setUp() {
        saved = RGPluginsLog.isDebug;
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        RGPluginsLog.isDebug = saved;
    }

    private static List<String> logged(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // item.type is the numeric priority, so a debug line reads as Log.DEBUG, a space, then
            // the message.
            lines.add(item.type + " " + item.msg);
        }
        return lines;
    }

    @Test
    public void debugFlagSwitchesPluginLogsOnAndOff() {
        Util.setDebugFlag(true);
        RGPluginsLog.d("Log_Test->", "shown");
        RGPluginsLog.e("failed");
        // The tag is also prepended to the message, so tag "Log_Test->" with "shown" is logged as
        // "Log_Test->shown".
        assertEquals(List.of(Log.DEBUG + " Log_Test->shown"), logged("Log_Test->"));
        // The one-argument e logs under the shared tag RG_Utils->; contains is used so other lines
        // under that tag do not fail the check.
        assertTrue(logged("RG_Utils->").contains(Log.ERROR + " RG_Utils->failed"));

        // Clearing before switching the flag off means the checks below see only what was written
        // while it was false.
        ShadowLog.clear();
        Util.setDebugFlag(false);
        RGPluginsLog.d("Log_Test->", "hidden");
        RGPluginsLog.w("Log_Test->", "hidden");
        RGPluginsLog.e("Log_Test->", "hidden");
        RGPluginsLog.v("hidden");
        RGPluginsLog.e("hidden");
        RGPluginsLog.importantLog("always");
        assertEquals(List.of(), logged("Log_Test->"));
        assertFalse(logged("RG_Utils->").toString().contains("hidden"));
        // importantLog ignores the flag and writes at debug priority under RG_Utils->.
        assertTrue("the important log is written anyway", logged("RG_Utils->").contains(Log.DEBUG + " RG_Utils->always"));
    }

    @Test
    public void exceptionTraceIsCutTo200Characters() {
        Util.setDebugFlag(true);
        // A trace taken inside the test runner is far longer than 200 characters.
        RGPluginsLog.e("Log_Test->", new Exception("boom"));
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Log_Test->");
        assertEquals(2, items.size());
        // The first line holds the exception's class, as Exception.class prints it, then its
        // message.
        assertEquals("Log_Test->" + Exception.class + ", boom", items.get(0).msg);
        String prefix = "Log_Test->" + Exception.class + ", ";
        // The second line has the same prefix followed by exactly 200 characters of the trace.
        assertEquals(prefix.length() + 200, items.get(1).msg.length());
    }
}

/*
 * Tests the static entry points of RGPluginsAndroid: plugin, analytics and game-balancing
 * initialization, event sending and reads of balancing files. After each initialize call,
 * nativeGameId reads back which game id reached the native side; for balancing, the test also
 * checks the variable values and file contents that come back.
 */
package com.veldatro.plugins.cpputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.veldatro.plugins.utilities.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * Runs against the native library's stand-in. It keeps the game id it is given and puts it into
 * the event JSON that sendRGAEventNative returns, so that private method is the window onto the
 * id the native side holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RGPluginsAndroidTest {

    /**
     * The application context; initializeRGPlugins stores it in Util.context, which the first test
     * checks by identity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reflection reaches the private static method, so invoke gets null as its receiver; the event
     * name and empty parameters only serve to obtain the JSON, whose gameId field is returned.
     */
    private static String nativeGameId() throws Exception {
        Method send = RGPluginsAndroid.class.getDeclaredMethod("sendRGAEventNative", String.class, String.class);
        send.setAccessible(true);
        return new JSONObject((String) send.invoke(null, "probe", "")).getString("gameId");
    }

    @Test
    public void initializeRGPluginsPassesTheConfiguredOrTheGivenGameId() throws Exception {
        // With no id given, the id configured for the test app, 501, is the one passed on.
        RGPluginsAndroid.initializeRGPlugins(context);
        assertEquals("501", nativeGameId());
        assertSame(context, Util.context);

        RGPluginsAndroid.initializeRGPlugins(context, "777");
        assertEquals("777", nativeGameId());
    }

    @Test
    public void initializeAnalyticsInEachFormThenSendAnEvent() throws Exception {
        // A distinct id is set first, so every analytics call below has to change the id the
        // native side holds for its check to pass.
        RGPluginsAndroid.initializeRGPlugins(context, "1");

        RGPluginsAndroid.initializeRGAalytics(context, "11", "https://127.0.0.1/check", "https://127.0.0.1/send");
        assertEquals("11", nativeGameId());
        RGPluginsAndroid.initializeRGAalytics(context, "12", "https://127.0.0.1/check");
        assertEquals("12", nativeGameId());
        RGPluginsAndroid.initializeRGAalytics(context, "13");
        assertEquals("13", nativeGameId());
        // The form without an id falls back to the configured 501.
        RGPluginsAndroid.initializeRGAalytics(context);
        assertEquals("501", nativeGameId());

        // The native answer is dropped; the call must reach the library without a link error.
        RGPluginsAndroid.sendRGAEvent("level_complete", "{\"level\":3}", "coins", "25", "125");
    }

    @Test
    public void gameBalancingStartsFromTheDefaultAssetAndAnswersVariables() throws Exception {
        RGPluginsAndroid.initializeRGPlugins(context, "1");

        // The form without an id also passes 501 and loads the default balancing asset; an unknown
        // variable gives an empty string, not null.
        RGPluginsAndroid.initializeGameBalancing(context);
        assertEquals("501", nativeGameId());
        assertEquals("25", RGPluginsAndroid.getGameVariableValue("coins_per_run"));
        assertEquals("1.2", RGPluginsAndroid.getGameVariableValue("speed_multiplier"));
        assertEquals("", RGPluginsAndroid.getGameVariableValue("no_such_variable"));

        // The form with an id replaces the game id and still answers variables from the loaded
        // balancing data.
        RGPluginsAndroid.initializeGameBalancing(context, "42");
        assertEquals("42", nativeGameId());
        assertEquals("100", RGPluginsAndroid.getGameVariableValue("revive_cost"));
    }

    @Test
    public void balancingFileDataComesFromTheAssetDecryptedOnlyWhenAsked() {
        // Only plugin initialization comes before these reads; game balancing is not initialized
        // in this test.
        RGPluginsAndroid.initializeRGPlugins(context, "1");
        // The stand-in reports no downloaded copy, so these all read rgplugins_data/game_balancing/.
        assertEquals("{\"level_1\":{\"speed\":\"1.0\",\"coins\":\"10\"}}",
                RGPluginsAndroid.getGameBalancingFileData(context, "levels.json", false));
        assertNull("plain text is not ciphertext", RGPluginsAndroid.getGameBalancingFileData(context, "levels.json", true));
        // A file that is not in the assets gives null rather than an exception.
        assertNull(RGPluginsAndroid.getGameBalancingFileData(context, "missing.json", false));
    }
}

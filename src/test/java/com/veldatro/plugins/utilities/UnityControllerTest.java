package com.veldatro.plugins.utilities;

import static org.junit.Assert.assertEquals;

import com.veldatro.plugins.UnityMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Every job's answer to Unity: each message goes to the game object it was sent to. */
@RunWith(RobolectricTestRunner.class)
public class UnityControllerTest {

    @Test
    public void backToBackMessagesReachTheirOwnGameObjects() {
        ShadowLog.clear();
        // Twenty messages are sent back to back without waiting. A shared buffer or a reused
        // target would show up as a wrong message for some object.
        for (int i = 0; i < 20; i++) {
            UnityController.sendMessageToUnity("Object" + i, "OnMessage", "m" + i);
        }
        for (int i = 0; i < 20; i++) {
            assertEquals("m" + i, UnityMessages.await("Object" + i, "OnMessage"));
        }
    }
}

/*
 * Checks under Robolectric that HttpRequest.sendGet returns the game settings body, and returns an
 * empty string when the address cannot be reached.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    @Test
    public void sendGetReadsTheBodyThroughTheFixedHostAndGivesEmptyWhenUnreachable() throws Exception {
        StandInServer.start();
        String body = HttpRequest.sendGet("https://api.gamehub.example/index.php",
                "r=game/setting&game_id=1001&package_id=2001");
        // Body is also the failure message, so a missing template shows the whole answer.
        assertTrue(body, body.contains("\"template\":\"hodo_temp\""));

        // An unreachable address must give an empty string, not an exception.
        assertEquals("", HttpRequest.sendGet("http://127.0.0.1:1/index.php", ""));
    }
}

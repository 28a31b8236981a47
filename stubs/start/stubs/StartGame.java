// The start command (README "Start the app"): launches the game shell's AppActivity under
// Robolectric, its host here, with the stand-in server, and prints what reaches the Lua side.
// It plays the host and Lua and no more: Lua's functions print what they are called with; the init
// result is read from the host's log. Not a test of the app; `mvn test` does not run it (its name
// matches none of surefire's default includes): run it with -Dtest=StartGame.
package stubs;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MyPlatform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    @Test
    public void start() throws Exception {
        System.out.println("[host] stand-in server on 127.0.0.1:" + StandInServer.start());
        Cocos2dxLuaJavaBridge.registerLuaGlobalFunction("switchAccount", v -> System.out.println("[lua] switchAccount(\"" + v + "\")"));
        int login = Cocos2dxLuaJavaBridge.registerLuaFunction(v -> System.out.println("[lua] login callback(\"" + v + "\")"));

        Robolectric.buildActivity(AppActivity.class).setup();
        Host.idle();
        System.out.println("[host] AppActivity started");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EagleSDK")) {
            if (item.msg.startsWith("onResult")) {
                System.out.println("[sdk] init result: " + item.msg);
            }
        }
        System.out.println("[lua] PlatformGetName() = " + MyPlatform.PlatformGetName()
                + ", PlatformGetChannel() = " + MyPlatform.PlatformGetChannel());

        MyPlatform.PlatformLogin(login);
        Host.idle();
        System.out.println("[lua] PlatformLogin: login page " + Host.url(Host.window()));
    }
}

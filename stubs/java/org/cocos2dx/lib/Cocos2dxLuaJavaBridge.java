// Stand-in for the Cocos2d-x engine's Lua bridge. The Lua side is played by whoever runs the game
// (a test, the start command): it registers functions under handles or global names, and each call
// from Java is handed to the function registered there. A released handle is dropped.
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
    public interface LuaFunction {
        void call(String value);
    }

    private static final Map<Integer, LuaFunction> sFunctions = new HashMap<Integer, LuaFunction>();
    private static final Map<String, LuaFunction> sGlobals = new HashMap<String, LuaFunction>();
    private static int sNextHandle = 1;

    /** What the Lua side does when it passes a function to Java: gives it a handle. */
    public static synchronized int registerLuaFunction(LuaFunction function) {
        int handle = sNextHandle++;
        sFunctions.put(handle, function);
        return handle;
    }

    public static synchronized void registerLuaGlobalFunction(String name, LuaFunction function) {
        sGlobals.put(name, function);
    }

    public static synchronized boolean isRegistered(int handle) {
        return sFunctions.containsKey(handle);
    }

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        LuaFunction function;
        synchronized (Cocos2dxLuaJavaBridge.class) {
            function = sFunctions.get(luaFunctionId);
        }
        if (function == null) {
            return -1;
        }
        function.call(value);
        return 0;
    }

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        LuaFunction function;
        synchronized (Cocos2dxLuaJavaBridge.class) {
            function = sGlobals.get(luaFunctionName);
        }
        if (function == null) {
            return -1;
        }
        function.call(value);
        return 0;
    }

    public static synchronized int releaseLuaFunction(int luaFunctionId) {
        return sFunctions.remove(luaFunctionId) == null ? -1 : 0;
    }
}

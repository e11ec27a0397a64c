/*
 * Runs MainActivity under Robolectric once and pokes it from system properties, printing what
 * comes back. A call sends one method call on "aliplugin", turns the JSON argument into the maps
 * and lists a channel delivers, and prints the first reply. An action sends a broadcast instead,
 * and both may be given. All screens started by either are then printed with their extras, and the
 * activity is torn down.
 */
package com.lanroro.tiktok;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.security.rp.RPSDK;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches MainActivity; then, as the Dart side, -Dcall=METHOD [-Dargs=JSON]
 * sends a call on "aliplugin", or, as another app, -Daction=ACTION [-Dtoken= -Ddomain=] sends a
 * broadcast. -Daudit=AUDIT_PASS|AUDIT_FAIL|AUDIT_NOT is the identity check's outcome.
 * Run: mvn -q test -Dtest=StartApp -Dcall=getPlatformVersion
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        if (System.getProperty("audit") != null) {
            // Set before the activity is built; valueOf throws on any name other than the three
            // constants.
            RPSDK.outcome = RPSDK.AUDIT.valueOf(System.getProperty("audit"));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String call = System.getProperty("call");
        String action = System.getProperty("action");
        if (call != null) {
            String args = System.getProperty("args");
            List<String> reply = new ArrayList<>();
            // JSONTokener.nextValue accepts any JSON value, so -Dargs='"tk"' sends the string tk
            // and -Dargs='{"files":["/a"]}' sends a map holding a list.
            controller.get().getFlutterEngine().getDartExecutor().invokeMethod("aliplugin",
                    new MethodCall(call, args == null ? null : fromJson(new JSONTokener(args).nextValue())),
                    new MethodChannel.Result() {
                        public void success(Object result) {
                            reply.add("success: " + result);
                        }

                        public void error(String errorCode, String errorMessage, Object errorDetails) {
                            reply.add("error: code \"" + errorCode + "\", message \"" + errorMessage + "\"");
                        }

                        public void notImplemented() {
                            reply.add("not implemented");
                        }
                    });
            // Waits at most 100 rounds of 50 ms, about 5 s, for background work to post its reply
            // to the main looper.
            for (int i = 0; i < 100 && reply.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            System.out.println("reply: " + (reply.isEmpty() ? "none came" : reply.get(0)));
        }
        if (action != null) {
            // Properties that aren't given become null extras.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action)
                    .putExtra("token", System.getProperty("token"))
                    .putExtra("domain", System.getProperty("domain")));
            // Runs the receivers so that the screens they start are listed below.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Drains every recorded start, from the call and from the broadcast alike.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("started " + started.getComponent().getClassName());
            Bundle extras = started.getExtras();
            // getExtras gives null for an intent with no extras.
            for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
                System.out.println("  " + key + ": " + extras.get(key));
            }
        }
        // Destroying detaches the plugins from the engine.
        controller.pause().stop().destroy();
    }

    /** JSON as the Dart side's codec gives it: an object as a Map, an array as a List. */
    private static Object fromJson(Object json) throws Exception {
        // Each value is converted in turn, so nested objects and arrays come out as maps and lists
        // all the way down.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        // Strings, numbers and booleans pass through as they are; a JSON null stays
        // JSONObject.NULL rather than Java null.
        return json;
    }
}

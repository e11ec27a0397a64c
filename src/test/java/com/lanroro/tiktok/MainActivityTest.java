package com.lanroro.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;

import appserver.AppServer;
import com.alibaba.security.rp.RPSDK;
import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.example.aliplugin.AlipluginPlugin2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

// Instrumented so that their fast-click clocks are the test's clock.
@Config(instrumentedPackages = {"com.example.aliplugin", "com.aliyun.svideo.base.utils"})
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Both screens share the simple name AlivcSvideoRecordActivity, so the asserts compare full
    // class names to tell the publish screen from the plain recorder.
    private static final String PUBLISH_SCREEN = "com.aliyun.svideo.editor.publish.AlivcSvideoRecordActivity";
    private static final String RECORDER_SCREEN = "com.aliyun.svideo.recorder.activity.AlivcSvideoRecordActivity";

    // The fast-click times are static and outlive a test, while each test's clock starts anew.
    private static long deviceTime;

    // Rebuilt by launch for every test, so no activity state carries over between tests.
    private ActivityController<MainActivity> controller;
    // Calls sent through this reach whichever handler is registered on it; the legacy-registration
    // test swaps in its own messenger.
    private BinaryMessenger messenger;
    // Shared by send, call and the asserts; send only appends, so replies from several sends pile
    // up in arrival order until call or a test clears the list.
    private final List<Object> replies = new ArrayList<>();

    @Before
    public void launch() {
        // Moving an hour on per test puts each test's first call far past any click time an
        // earlier test left in the static fast-click state, so that call is never taken as a
        // repeat.
        deviceTime += Duration.ofHours(1).toMillis();
        // The instrumented packages read this clock, so SystemClock.sleep below moves their notion
        // of time without real waiting.
        SystemClock.setCurrentTimeMillis(deviceTime);
        // setup runs create, start and resume, so the engine and its plugins are attached to the
        // activity before any call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        messenger = controller.get().getFlutterEngine().getDartExecutor();
    }

    // Errors are flattened to "error code:message:details"; for example, code 401, message
    // Unauthorized and empty details give "error 401:Unauthorized:".
    private void send(String method, Object arguments) {
        messenger.invokeMethod("aliplugin", new MethodCall(method, arguments), new MethodChannel.Result() {
            public void success(Object result) {
                replies.add(result);
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
                replies.add("error " + errorCode + ":" + errorMessage + ":" + errorDetails);
            }

            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
    }

    // Clearing first makes the returned value this call's reply; null means none arrived within
    // idleUntil's wait.
    private Object call(String method, Object arguments) throws InterruptedException {
        replies.clear();
        send(method, arguments);
        idleUntil(() -> !replies.isEmpty());
        return replies.isEmpty() ? null : replies.get(0);
    }

    // At most 250 rounds of running queued main-looper tasks plus 20 ms of real sleep, about 5 s.
    // The sleep lets background upload and HTTP threads finish and post back; on timeout it just
    // returns and the caller's asserts fail.
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // Pops starts one at a time and gives null once none are left, which lets a test prove no
    // extra screen opened.
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling runs the receivers before the caller's asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchTakesAudioFocusAndAnswersOnAliplugin() throws Exception {
        ShadowAudioManager audio = shadowOf((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE));
        // Launch must already have asked for full, lasting audio focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, audio.getLastAudioFocusRequest().durationHint);
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        assertNotNull(messenger.getHandler("aliplugin/event"));

        // Tearing down must give focus up with the very listener object the activity holds, hence
        // assertSame rather than equality.
        controller.pause().stop().destroy();
        assertSame(controller.get().audioChangeListener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void legacyRegistrationAnswersButHasNoActivity() throws Exception {
        // A fresh messenger, which call also uses, so the answers below can only come from the
        // plugin registered here.
        messenger = new BinaryMessenger();
        AlipluginPlugin2.registerWith(new PluginRegistry.Registrar() {
            public BinaryMessenger messenger() {
                return messenger;
            }

            public Context context() {
                return RuntimeEnvironment.getApplication();
            }
        });
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null));
        // The old registrar offers only a messenger and a context, so a call that needs an
        // activity is refused.
        assertEquals("error :mActivity == null:", call("startRP", "tk"));
    }

    @Test
    public void startRecordingOpensPublishScreenOncePerSecond() throws Exception {
        // The first call at the new test clock time is not a repeat, so it answers true and opens
        // the publish screen with the call's values as extras.
        assertEquals(true, call("startRecording", Map.of("token", "tk", "domain", "http://d/", "channel", "ch")));
        Intent started = nextStarted();
        assertEquals(PUBLISH_SCREEN, started.getComponent().getClassName());
        assertEquals("http://d/", started.getStringExtra("domain"));
        assertEquals("tk", started.getStringExtra("token"));
        assertEquals("ch", started.getStringExtra("channel"));
        // startRecording asks for at least 10000 ms of recording, against 2000 ms for the
        // broadcast path.
        assertEquals(10000, ((AlivcRecordInputParam) started.getSerializableExtra("param")).getMinDuration());

        // Tries come at 800 ms and 1600 ms after the opening. The second is still refused although
        // more than a second has passed since the screen opened, which shows that each refused try
        // also restarts the one-second window.
        for (int i = 0; i < 2; i++) {
            SystemClock.sleep(800);
            send("startRecording", Map.of("token", "tk", "domain", "http://d/", "channel", "ch"));
        }
        // The replies came without idling, and neither refusal started a screen.
        assertNull(nextStarted());
        assertEquals(List.of(true, "error :fast clicks:", "error :fast clicks:"), replies);
        // Exactly 1000 ms after the last try, which is no longer counted as fast.
        SystemClock.sleep(1000);
        send("startRecording", Map.of("token", "tk", "domain", "http://d/", "channel", "ch"));
        assertEquals(PUBLISH_SCREEN, nextStarted().getComponent().getClassName());
    }

    @Test
    public void startrecordBroadcastOpensRecorderScreen() {
        // The broadcast route opens the plain recorder screen rather than the publish screen.
        broadcast(new Intent("com.lanroro.tiktok.startrecord").putExtra("token", "tk"));
        Intent started = nextStarted();
        assertEquals(RECORDER_SCREEN, started.getComponent().getClassName());
        assertEquals(2000, ((AlivcRecordInputParam) started.getSerializableExtra("param")).getMinDuration());
    }

    @Test
    public void startRPAnswersTheOutcome() throws Exception {
        // outcome is static and outlives a test, so each test that relies on it sets it first.
        RPSDK.outcome = RPSDK.AUDIT.AUDIT_PASS;
        // A pass answers state as the string "1".
        assertEquals("1", ((Map<?, ?>) call("startRP", "tk")).get("state"));
        // Keeps the second check clear of the first one's fast-click window.
        SystemClock.sleep(1000);
        RPSDK.outcome = RPSDK.AUDIT.AUDIT_FAIL;
        // A failure answers state as the outcome's int audit value, 2.
        assertEquals(RPSDK.AUDIT.AUDIT_FAIL.audit, ((Map<?, ?>) call("startRP", "tk")).get("state"));
        // Sent at the same clock time as the previous check, so it is refused.
        assertEquals("error :fast clicks:", call("startRP", "tk"));
    }

    @Test
    public void startrpBroadcastRunsTheCheckWithItsToken() {
        RPSDK.outcome = RPSDK.AUDIT.AUDIT_NOT;
        broadcast(new Intent("com.lanroro.tiktok.startrp").putExtra("token", "tk42"));
        assertEquals("start tk42", ShadowLog.getLogsForTag("RPSDK").get(0).msg);
        // The receiver's second log entry holds the outcome's name and code.
        assertEquals("AUDIT_NOT -1", ShadowLog.getLogsForTag("BroadCastReciver").get(1).msg);
    }

    @Test
    public void uploadFilesAnswersTheUrlsInFileOrder() throws Exception {
        // Port 0 lets the system pick a free port; "user" is the only token the server accepts.
        AppServer server = new AppServer(0, "user");
        try {
            String domain = "http://127.0.0.1:" + server.getPort() + "/";
            File first = File.createTempFile("first", ".jpg");
            File second = File.createTempFile("second", ".jpg");
            Files.writeString(first.toPath(), "first image");
            Files.writeString(second.toPath(), "second image");

            // With a wrong token the credential request gets 401, and that status and message come
            // back as the call's error.
            assertEquals("error 401:Unauthorized:",
                    call("uploadFiles", Map.of("token", "wrong", "domain", domain, "files", List.of("/none"))));
            // With a good token but an unreadable path, the upload client refuses to start.
            assertEquals("error -1:upload arguments rejected:",
                    call("uploadFiles", Map.of("token", "user", "domain", domain, "files", List.of("/none"))));
            // An empty list still succeeds, with an empty files list.
            assertEquals(List.of(), ((Map<?, ?>) call("uploadFiles", Map.of("token", "user", "domain", domain,
                    "files", List.of()))).get("files"));

            // A second batch is refused while one runs.
            replies.clear();
            // No idling between the two sends, so the first batch is still running when the second
            // arrives; the refusal comes at once and so sits at index 0.
            send("uploadFiles", Map.of("token", "user", "domain", domain, "files", List.of(first.getPath(), second.getPath())));
            send("uploadFiles", Map.of("token", "user", "domain", domain, "files", List.of()));
            idleUntil(() -> replies.size() > 1);
            assertEquals("error :uploading:", replies.get(0));
            Map<?, ?> reply = (Map<?, ?>) replies.get(1);
            assertEquals(true, reply.get("state"));
            List<?> urls = (List<?>) reply.get("files");
            assertEquals(2, urls.size());
            // Reading each URL back shows that urls follow the order of the files sent, not the
            // order in which uploads finished.
            assertEquals("first image", new String(new URL((String) urls.get(0)).openStream().readAllBytes()));
            assertEquals("second image", new String(new URL((String) urls.get(1)).openStream().readAllBytes()));

            // An upload that ends while the activity is detached for a config change still answers.
            AlipluginPlugin2 plugin = new AlipluginPlugin2();
            // A second plugin is attached to the same messenger and activity.
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), messenger));
            plugin.onAttachedToActivity(controller::get);
            send("uploadFiles", Map.of("token", "user", "domain", domain, "files", List.of(first.getPath())));
            // Detaching right after the send leaves the upload running with no activity.
            plugin.onDetachedFromActivityForConfigChanges();
            // replies was not cleared, so this answer is the third entry.
            idleUntil(() -> replies.size() > 2);
            assertEquals(1, ((List<?>) ((Map<?, ?>) replies.get(2)).get("files")).size());
        } finally {
            // In finally, so the port is freed even when an assert fails.
            server.stop();
        }
    }
}

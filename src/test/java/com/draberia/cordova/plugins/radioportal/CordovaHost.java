package com.draberia.cordova.plugins.radioportal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import portal.RadioPortalServer;

/**
 * Does the host's part under Robolectric: a started activity, Cordova's CordovaInterfaceImpl over
 * it, the plug-ins of res/xml/config.xml loaded by Cordova's ConfigXmlParser and PluginManager, a
 * web view that keeps (and may print) each plug-in result, and StreamService, built on the first
 * service intent and handed every intent that is started, as Android would.
 */
public class CordovaHost {
    /** A plug-in result as the web view was handed it. */
    public static final class Result {
        public final String callbackId;
        public final int status;
        public final String message;
        public final int messageType;

        Result(String callbackId, PluginResult result) {
            this.callbackId = callbackId;
            this.status = result.getStatus();
            this.message = result.getMessage();
            this.messageType = result.getMessageType();
        }
    }

    public final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    public final PluginManager pluginManager;
    public final List<Result> results = new ArrayList<>();
    public ServiceController<StreamService> service;
    private final boolean print;
    private int callbackIds;
    private int startIds;

    public CordovaHost(boolean print) {
        this.print = print;
        // Android creates the app's content providers; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(PicassoProvider.class);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(activity);
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "sendPluginResult":
                            PluginResult result = (PluginResult) args[0];
                            results.add(new Result((String) args[1], result));
                            if (print) {
                                System.out.println(args[1] + " " + PluginResult.StatusMessages[result.getStatus()]
                                        + " " + result.getMessage());
                            }
                            return null;
                        case "getContext":
                            return activity;
                        case "getPreferences":
                            return parser.getPreferences();
                        default:
                            return method.getReturnType() == boolean.class ? false : null;
                    }
                });
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), parser.getPluginEntries());
        pluginManager.init();
        pluginManager.onStart();
        settle(0);
    }

    /** Sends an action as the page's bridge would; returns its callback id. */
    public String exec(String service, String action, String jsonArgs) {
        String callbackId = service + (++callbackIds);
        if (print) {
            System.out.println("> " + service + " " + action + " " + jsonArgs + "  (" + callbackId + ")");
        }
        pluginManager.exec(service, action, callbackId, jsonArgs);
        settle(0);
        return callbackId;
    }

    /** Runs the main looper and hands on the service intents for at least ms of real time. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
            for (Intent intent; (intent = application.getNextStartedService()) != null; ) {
                if (service == null) {
                    service = Robolectric.buildService(StreamService.class, intent).create();
                    linkSession(service.get());
                }
                service.withIntent(intent).startCommand(0, ++startIds);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper until the condition holds, for up to ms; whether it held. */
    public boolean await(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            settle(20);
        }
        return true;
    }

    /** Runs the main looper until the condition holds, for up to 5 s, without handing on intents; whether it held. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The stream states that the message channel heard, oldest first. */
    public List<JSONObject> states() {
        List<JSONObject> states = new ArrayList<>();
        for (Result result : results) {
            try {
                JSONObject message = new JSONObject(result.message);
                if ("onStreamStateUpdate".equals(message.optString("action"))) {
                    states.add(new JSONObject(message.getString("data")));
                }
            } catch (JSONException | NullPointerException notAState) {
                // another result
            }
        }
        return states;
    }

    /** The stream info of the last state, or null. */
    public JSONObject streamInfo() {
        List<JSONObject> states = states();
        return states.get(states.size() - 1).optJSONObject("streamInfo");
    }

    public String playbackState() {
        List<JSONObject> states = states();
        return states.isEmpty() ? null : states.get(states.size() - 1).optString("playbackState");
    }

    public boolean awaitState(String playbackState, long ms) {
        return await(() -> playbackState.equals(playbackState()), ms);
    }

    public void close() {
        pluginManager.onStop();
        pluginManager.onDestroy();
        if (service != null) {
            service.destroy();
        }
        settle(0);
    }

    public static MediaSessionCompat compatSession(StreamService service) {
        return ReflectionHelpers.getField(service, "mediaSession");
    }

    public static MediaSession platformSession(StreamService service) {
        return compatSession(service).a.a;
    }

    /** The platform controller of the service's session, which shows the session's state and metadata. */
    public static MediaController controller(StreamService service) {
        return compatSession(service).b.a.a;
    }

    /**
     * Does the system's part of a media session that Robolectric leaves out: what the session
     * publishes reaches its controller, and the controller's media buttons reach the session.
     */
    public static void linkSession(StreamService service) {
        Class<?> sessionBinder = ReflectionHelpers.loadClass(CordovaHost.class.getClassLoader(), "android.media.session.ISession");
        MediaController controller = controller(service);
        ReflectionHelpers.setField(platformSession(service), "mBinder", Proxy.newProxyInstance(
                CordovaHost.class.getClassLoader(), new Class<?>[] {sessionBinder}, (proxy, method, args) -> {
                    if (method.getName().equals("setMetadata")) {
                        shadowOf(controller).setMetadata((android.media.MediaMetadata) args[0]);
                    } else if (method.getName().equals("setPlaybackState")) {
                        shadowOf(controller).setPlaybackState((android.media.session.PlaybackState) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        Class<?> controllerBinder = ReflectionHelpers.loadClass(CordovaHost.class.getClassLoader(), "android.media.session.ISessionController");
        ReflectionHelpers.setField(controller, "mSessionBinder", Proxy.newProxyInstance(
                CordovaHost.class.getClassLoader(), new Class<?>[] {controllerBinder}, (proxy, method, args) -> {
                    if (method.getName().equals("sendMediaButton")) {
                        dispatch(service, "dispatchMediaButton", ClassParameter.from(Intent.class,
                                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1])));
                        return true;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
    }

    /** Sends a transport control to the session as the system would: dispatchPause, dispatchPlayFromSearch, ... */
    public static void dispatch(StreamService service, String name, ClassParameter<?>... args) {
        ClassParameter<?>[] all = new ClassParameter<?>[args.length + 1];
        all[0] = ClassParameter.from(MediaSessionManager.RemoteUserInfo.class,
                new MediaSessionManager.RemoteUserInfo("com.example.controller", 0, 0));
        System.arraycopy(args, 0, all, 1, args.length);
        ReflectionHelpers.callInstanceMethod(platformSession(service), name, all);
    }

    /** The portal stand-in on a copy of the sample folder, with a finite audio/long.mp3 of 4 s. */
    public static RadioPortalServer startPortal() throws IOException {
        Path source = Paths.get("example/portal");
        Path folder = Files.createTempDirectory("portal");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, folder.resolve(source.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.write(folder.resolve("audio/long.mp3"), new byte[64000]);
        return new RadioPortalServer(folder.toFile()).start(0);
    }

    /** The messages of the results with this callback id. */
    public List<String> messages(String callbackId) {
        List<String> messages = new ArrayList<>();
        for (Result result : results) {
            if (result.callbackId.equals(callbackId)) {
                messages.add(result.message);
            }
        }
        return messages;
    }
}

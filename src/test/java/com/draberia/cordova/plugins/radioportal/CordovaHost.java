package com.draberia.cordova.plugins.radioportal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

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

        Result(String callbackId, int status, String message) {
            this.callbackId = callbackId;
            this.status = status;
            this.message = message;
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
                            results.add(new Result((String) args[1], result.getStatus(), result.getMessage()));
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

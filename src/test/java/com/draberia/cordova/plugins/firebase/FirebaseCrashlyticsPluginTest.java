/*
 * Drives FirebaseCrashlyticsPlugin through a CordovaHost, as the page's bridge would, and checks
 * the Firebase singletons and the host's recorded results. One test flips both switches and sends
 * an unknown action. The other checks that "crash" throws on a thread other than the main
 * looper's.
 */
package com.draberia.cordova.plugins.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.draberia.cordova.plugins.radioportal.CordovaHost;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseCrashlyticsPluginTest {
    private static final String PLUGIN = "FirebaseCrashlyticsPlugin";

    @Test
    public void setEnabledSetsCrashReportingAndDataCollection() {
        CordovaHost host = new CordovaHost(false);
        // The arguments are [crashlytics, dataCollection]. [false,true] turns reporting off and
        // collection on, and the second call inverts both, so each setting is shown to move on its
        // own.
        host.exec(PLUGIN, "setEnabled", "[false,true]");
        assertFalse(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertTrue(FirebaseApp.getInstance().isDataCollectionDefaultEnabled());
        host.exec(PLUGIN, "setEnabled", "[true,false]");
        assertTrue(FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        assertFalse(FirebaseApp.getInstance().isDataCollectionDefaultEnabled());

        // An unknown action must produce an INVALID_ACTION result as the latest recorded result,
        // carrying the same callback id that exec returned.
        String callbackId = host.exec(PLUGIN, "unknown", "[]");
        assertEquals(PluginResult.Status.INVALID_ACTION.ordinal(), host.results.get(host.results.size() - 1).status);
        assertEquals(callbackId, host.results.get(host.results.size() - 1).callbackId);
    }

    @Test
    public void crashCrashesAWorkerThread() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Thread> crashedThread = new AtomicReference<>();
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Captures the crash instead of letting it end the test process. The finally block
        // restores the previous handler so that later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            crashedThread.set(thread);
            crash.set(throwable);
        });
        try {
            CordovaHost host = new CordovaHost(false);
            host.exec(PLUGIN, "crash", "[]");
            assertTrue(host.await(() -> crash.get() != null, 5000));
            assertTrue(crash.get() instanceof RuntimeException);
            assertNotSame(Looper.getMainLooper().getThread(), crashedThread.get());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}

/*
 * Drives WebSocketManager against a local MockWebServer under Robolectric, checking its connection
 * states, its retry delays after failed upgrades, its reconnect when the network returns, the
 * channel messages it sends and how it filters incoming messages. setUp wires a NetworkUtils and a
 * listener that records configurations and track titles into heard. Each test queues one server
 * response per expected connection through accept, and moves the paused main looper's clock with
 * advance so that timed retries and idle closes fire without real waiting.
 */
package com.draberia.cordova.plugins.radioportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData;
import com.draberia.cordova.plugins.radioportal.protocol.server.Track;

import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The socket's states, its retry backoff, and the selection and messages it carries. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write so the test thread can read it while listener callbacks append to it.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();
    /**
     * Text frames the server receives from the manager, added on the server's thread and taken in
     * arrival order by nextReceived.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * The server end of the latest accepted connection, set on the server's thread; volatile so
     * the test's waits see it.
     */
    private volatile WebSocket serverSocket;
    private volatile boolean closedByApp;
    private NetworkUtils network;
    private WebSocketManager manager;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which setUp then puts into the manager's URL.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        network = new NetworkUtils(RuntimeEnvironment.getApplication());
        network.prepare();
        manager = new WebSocketManager(network, new WebSocketManager.Listener() {
            @Override
            public void onConfiguration(ConfigurationData configuration) {
                heard.add(configuration);
            }

            @Override
            public void onCurrentTrackChange(Track newCurrentTrack) {
                heard.add(newCurrentTrack.title);
            }
        });
        manager.prepare();
        manager.setUserAgent("Test/1").setWebSocketUrl("ws://127.0.0.1:" + server.getPort() + "/ws");
    }

    @After
    public void tearDown() throws Exception {
        manager.destroy();
        network.destroy();
        server.shutdown();
    }

    /**
     * Queues one upgrade response, so each connection the manager opens consumes one call; a
     * non-null firstMessage is pushed as soon as the socket opens.
     */
    private void accept(String firstMessage) {
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSocket = webSocket;
                if (firstMessage != null) {
                    webSocket.send(firstMessage);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                received.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Reaching onClosing means the manager started the close handshake; replying with
                // 1000 completes it.
                closedByApp = true;
                webSocket.close(1000, null);
            }
        }));
    }

    /**
     * Runs main-looper tasks due within ms of Robolectric's clock, which is how the manager's
     * delayed retries and idle timeout are triggered.
     */
    private static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Times out to null after 5 seconds, so a missing frame fails the assertEquals instead of
     * hanging the test.
     */
    private String nextReceived() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void failuresAreRetriedAfterThreeThenNineSecondsAndALostNetworkResetsTheBackoff() throws Exception {
        // Each 500 response fails an upgrade; none of them is a WebSocket accept.
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        manager.ensureLatestConfiguration();
        assertTrue(CordovaHost.idleUntil(() -> manager.state == WebSocketManager.State.Failure));
        assertEquals(1, manager.retries);
        // The first failure came at time 0, so at 2900 ms the 3-second retry has not fired and
        // only one request exists; 200 ms more, at 3100, it has.
        advance(2900);
        assertEquals(1, server.getRequestCount());
        advance(200);
        assertTrue(CordovaHost.idleUntil(() -> server.getRequestCount() == 2 && manager.state == WebSocketManager.State.Failure));
        assertEquals(2, manager.retries);
        // After the second failure the wait is 9 seconds; at 8800 ms into it no third request has
        // been made.
        advance(8800);
        assertEquals(2, server.getRequestCount());
        // Losing the network brings retries back to 0 before any further attempt.
        manager.onNetworkChange(NetworkUtils.NetworkStatus.Disconnected);
        assertEquals(0, manager.retries);
        advance(3100);
        assertTrue(CordovaHost.idleUntil(() -> server.getRequestCount() == 3));
        // takeRequest returns the first recorded request, showing the user agent set in setUp went
        // out with the upgrade.
        assertEquals("Test/1", server.takeRequest().getHeader("User-Agent"));
    }

    private static void setNetwork(NetworkInfo networkInfo) {
        // Sets the shadow's active network and broadcasts CONNECTIVITY_ACTION so receivers of that
        // action re-read the status; null means offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(networkInfo);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aSocketLostWhileOfflineIsReopenedWhenTheNetworkReturns() throws Exception {
        accept(null);
        manager.setWatchConfig(true);
        assertTrue(CordovaHost.idleUntil(() -> manager.state == WebSocketManager.State.Open && serverSocket != null));
        // Kept before going offline so the same connected network can be restored later.
        NetworkInfo online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        setNetwork(null);
        assertTrue(CordovaHost.idleUntil(() -> !network.getNetworkStatus().isConnected()));
        // A 1001 close from the server while offline must leave the manager in Failure rather than
        // reconnecting at once.
        serverSocket.close(1001, null);
        assertTrue(CordovaHost.idleUntil(() -> manager.state == WebSocketManager.State.Failure));

        accept(null);
        setNetwork(online);
        assertTrue(CordovaHost.idleUntil(() -> manager.state == WebSocketManager.State.Open));
        // The second request is the reconnect made once the network came back.
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void selectionIsSentAndOnlyTheSelectedChannelsTrackIsHandedOn() throws Exception {
        accept(null);
        manager.selectChannel(1);
        assertTrue(CordovaHost.idleUntil(() -> !received.isEmpty()));
        assertEquals("{\"channelIds\":[1],\"type\":\"selectChannels\"}", nextReceived());
        manager.selectChannel(2);
        // Switching channels sends the unselect for the old channel before the select for the new
        // one.
        assertEquals("{\"channelIds\":[1],\"type\":\"unselectChannels\"}", nextReceived());
        assertEquals("{\"channelIds\":[2],\"type\":\"selectChannels\"}", nextReceived());

        // Of these four frames only the last is for the selected channel; the unknown type and the
        // non-JSON text must be skipped without closing the socket, and since frames arrive in
        // order, once heard is non-empty all four were processed.
        serverSocket.send("{\"type\":\"playlistUpdate\",\"channelId\":1,\"currentTrack\":{\"title\":\"old\"}}");
        serverSocket.send("{\"type\":\"somethingNew\"}");
        serverSocket.send("not json");
        serverSocket.send("{\"type\":\"playlistUpdate\",\"channelId\":2,\"currentTrack\":{\"title\":\"now\"}}");
        assertTrue(CordovaHost.idleUntil(() -> !heard.isEmpty()));
        assertEquals(List.of("now"), heard);

        manager.unselectChannel();
        assertEquals("{\"channelIds\":[2],\"type\":\"unselectChannels\"}", nextReceived());
        // After unselecting, the socket stays open at 29000 ms and is closed by 30100 ms, so the
        // idle close falls between the two.
        advance(29000);
        assertEquals(WebSocketManager.State.Open, manager.state);
        advance(1100);
        assertEquals(WebSocketManager.State.Closed, manager.state);
        assertTrue(CordovaHost.idleUntil(() -> closedByApp));
    }

    @Test
    public void aRequestedConfigurationIsHandedOnAndTheSocketClosesWhenNothingElseNeedsIt() throws Exception {
        // The server sends a configuration with empty channels and sections as soon as the socket
        // opens.
        accept("{\"type\":\"configuration\",\"data\":{\"channels\":{},\"sections\":[]}}");
        manager.ensureLatestConfiguration();
        assertTrue(CordovaHost.idleUntil(() -> !heard.isEmpty()));
        assertTrue(heard.get(0) instanceof ConfigurationData);
        // With only the configuration requested, the manager closes and clears its socket once it
        // has handed the configuration on.
        assertEquals(WebSocketManager.State.Closed, manager.state);
        assertNull(manager.webSocket);

        accept("{\"type\":\"configuration\",\"data\":{\"channels\":{},\"sections\":[]}}");
        // Watching the configuration opens a new connection that stays up in OpenWithConfig after
        // the second configuration arrives.
        manager.setWatchConfig(true);
        assertTrue(CordovaHost.idleUntil(() -> heard.size() == 2));
        assertEquals(WebSocketManager.State.OpenWithConfig, manager.state);
    }
}

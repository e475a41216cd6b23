// Stand-in for the radio portal server, which can't be had here: on 127.0.0.1 it serves a folder
// over HTTP and speaks the portal's web socket protocol (README), with OkHttp's MockWebServer.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Serves a folder: /ws is the web socket, which sends configuration.json as the configuration
 * message when it opens and answers selectChannels with a playlistUpdate of tracks/ID.json for
 * each channel; /live is a live stream (no length, icy-br 16, half an hour at that rate); any
 * other path is the folder's file. "{base}" in a .json or .xml file becomes the server's URL.
 */
public final class RadioPortalServer extends Dispatcher {
    private static final int LIVE_BYTES_PER_SECOND = 2000;

    private final File folder;
    private final MockWebServer server = new MockWebServer();

    public RadioPortalServer(File folder) {
        this.folder = folder;
        server.setDispatcher(this);
    }

    /** Starts on 127.0.0.1 at the port (0 for any free one). */
    public RadioPortalServer start(int port) throws IOException {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /** http://127.0.0.1:PORT */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    public String webSocketUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/ws";
    }

    public MockWebServer mockWebServer() {
        return server;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/ws")) {
            return new MockResponse().withWebSocketUpgrade(new PortalSocket());
        }
        if (path.equals("/live")) {
            // The stream here is a fixed 3,600,000 zero bytes (2000 × 60 × 30), sent in 1024-byte
            // chunks and throttled to 2000 bytes a second, which is 16 kbit/s to match the icy-br
            // header; unlike an endless live broadcast, it ends after thirty minutes.
            Buffer body = new Buffer().write(new byte[LIVE_BYTES_PER_SECOND * 60 * 30]);
            return new MockResponse().setHeader("Content-Type", "audio/mpeg").setHeader("icy-br", "16")
                    .setChunkedBody(body, 1024).throttleBody(LIVE_BYTES_PER_SECOND, 1, TimeUnit.SECONDS);
        }
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            return new MockResponse().setHeader("Content-Type", contentType(file.getName()))
                    .setBody(new Buffer().write(read(file)));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    private byte[] read(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (file.getName().endsWith(".json") || file.getName().endsWith(".xml")) {
            return new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        return bytes;
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) {
            return "application/rss+xml; charset=utf-8";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".wav")) {
            return "audio/wav";
        }
        return "audio/mpeg";
    }

    private final class PortalSocket extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            JsonObject message = new JsonObject();
            message.addProperty("type", "configuration");
            message.add("data", readJson("configuration.json"));
            webSocket.send(message.toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            if (!"selectChannels".equals(message.get("type").getAsString())) {
                return;
            }
            JsonArray channelIds = message.getAsJsonArray("channelIds");
            for (JsonElement channelId : channelIds) {
                JsonObject update = new JsonObject();
                update.addProperty("type", "playlistUpdate");
                update.add("channelId", channelId);
                update.add("currentTrack", readJson("tracks/" + channelId.getAsInt() + ".json"));
                webSocket.send(update.toString());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        private JsonElement readJson(String name) {
            try {
                return JsonParser.parseString(new String(read(new File(folder, name)), StandardCharsets.UTF_8));
            } catch (IOException e) {
                return null;
            }
        }
    }
}

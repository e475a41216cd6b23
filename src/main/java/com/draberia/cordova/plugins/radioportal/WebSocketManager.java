/*
 * Keeps one OkHttp web socket open only while something needs it: a selected channel, a
 * configuration watch or a pending configuration request. OkHttp events are posted to mainHandler
 * and act only if they come from the current socket. A failure while online schedules a reconnect
 * with a 3^n second backoff, while offline the reconnect waits for onNetworkChange. Received
 * configurations and the selected channel's current track go to the Listener. prepare must run
 * first, because it builds the HTTP client that every connection uses.
 */
package com.draberia.cordova.plugins.radioportal;

import android.os.Handler;

import com.draberia.cordova.plugins.radioportal.protocol.client.ClientMessage;
import com.draberia.cordova.plugins.radioportal.protocol.client.SelectChannelsMessage;
import com.draberia.cordova.plugins.radioportal.protocol.client.UnselectChannelsMessage;
import com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationData;
import com.draberia.cordova.plugins.radioportal.protocol.server.ConfigurationMessage;
import com.draberia.cordova.plugins.radioportal.protocol.server.PlaylistUpdateMessage;
import com.draberia.cordova.plugins.radioportal.protocol.server.ServerMessage;
import com.draberia.cordova.plugins.radioportal.protocol.server.Track;
import com.draberia.cordova.plugins.radioportal.protocol.server.UnknownServerMessage;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Registered as a network listener only between open and close, so onNetworkChange runs only while
 * a connection is wanted.
 */
class WebSocketManager implements NetworkUtils.Listener {
  /**
   * Checks such as state.ordinal() >= Open.ordinal() depend on this order, so Open and
   * OpenWithConfig must stay last or the states allowed to send messages change.
   */
  public enum State {
    // The connection failed; a retry may be scheduled.
    Failure,
    // No connection is wanted.
    Closed,
    // A connection is wanted but has not been attempted yet.
    WaitOpen,
    // The web socket connection is being established.
    Opening,
    // The web socket connection is established.
    Open,
    // The connection is established and a configuration has been received.
    OpenWithConfig,
  }

  static final String TAG = WebSocketManager.class.getSimpleName();

  /**
   * Thirty seconds, applied by prepare to the connect, read and write timeouts.
   */
  private static final long DEFAULT_HTTP_TIMEOUT_MS = 30000;

  /**
   * Called from handleMessage, so on mainHandler's thread and only for messages from the current
   * socket.
   */
  public interface Listener {
    void onConfiguration(final ConfigurationData configuration);

    void onCurrentTrackChange(final Track newCurrentTrack);
  }

  private final NetworkUtils networkUtils;
  private final Listener listener;

  @SuppressWarnings("FieldCanBeLocal")
  private OkHttpClient httpClient;

  @SuppressWarnings("FieldCanBeLocal")
  private String userAgent;
  /**
   * While true, maybeClose and scheduleMaybeClose leave the connection open.
   */
  private boolean watchConfig;
  /**
   * Set by ensureLatestConfiguration and cleared by a received configuration or by destroy; while
   * set, the connection stays open.
   */
  private boolean waitingForConfig;
  /**
   * Null when no channel is selected. A value keeps the connection open and is sent again by
   * handleOpened after every reconnect.
   */
  @SuppressWarnings("WeakerAccess") /* Synthetic access */ Integer selectedChannelId;
  /**
   * While null, maybeOpenWebSocket does not connect and the state stays WaitOpen.
   */
  private String webSocketUrl;

  @SuppressWarnings("WeakerAccess") /* Synthetic access */ State state = State.Closed;

  /**
   * SocketListener compares against this reference, so events from a replaced or closed socket
   * cannot change state. It is non-null whenever the state is Open or OpenWithConfig.
   */
  @SuppressWarnings("WeakerAccess") /* Synthetic access */ WebSocket webSocket;
  /**
   * Bound to the Looper of the thread that constructs the manager; retries, delayed close checks
   * and socket event handling all run there.
   */
  @SuppressWarnings("WeakerAccess") /* Synthetic access */ final Handler mainHandler = new Handler();
  /**
   * Exponent of the retry delay; set back to 0 by a successful open, by close and by
   * maybeResetRetryLogic.
   */
  @SuppressWarnings("WeakerAccess") /* Synthetic access */ int retries = 0;

  /**
   * Kept as fields so removeCallbacks can cancel the same instances that were posted.
   */
  private final Runnable maybeCloseRunnable = new WebSocketManagerRunnable(this, 1);
  private final Runnable retryRunnable = new WebSocketManagerRunnable(this, 0);

  /**
   * Does not build the HTTP client, so prepare must be called before the first connection attempt
   * or destroy.
   */
  public WebSocketManager(final NetworkUtils networkUtils, final Listener listener) {
    this.networkUtils = networkUtils;
    this.listener = listener;
  }

  /**
   * Static entry points through which WebSocketManagerRunnable reaches the private retry and close
   * methods.
   */
  public static void runMaybeClose(final WebSocketManager manager) {
    manager.maybeClose();
  }

  public static void runRetryOpen(final WebSocketManager manager) {
    manager.retryOpen();
  }

  /** Prepares a new WebSocketManager instance for later use. */
  public void prepare() {
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    final TimeUnit defaultHttpTimeoutUnit = TimeUnit.MILLISECONDS;
    httpClientBuilder.connectTimeout(DEFAULT_HTTP_TIMEOUT_MS, defaultHttpTimeoutUnit);
    httpClientBuilder.readTimeout(DEFAULT_HTTP_TIMEOUT_MS, defaultHttpTimeoutUnit);
    httpClientBuilder.writeTimeout(DEFAULT_HTTP_TIMEOUT_MS, defaultHttpTimeoutUnit);
    this.httpClient = httpClientBuilder.build();
  }

  /**
   * Clears every reason to stay open and closes if needed, which also cancels pending posts and
   * unregisters the network listener. It then shuts down the client's executor, so reuse needs
   * prepare again to build a new client.
   */
  public void destroy() {
    this.selectedChannelId = null;
    this.waitingForConfig = false;
    this.watchConfig = false;
    if (this.state != State.Closed) {
      this.close();
    }
    // Shut down the executor used by the HTTP client.
    this.httpClient.dispatcher().executorService().shutdown();
  }

  /**
   * Returns this for chaining; the value is only read when the next connection's User-Agent header
   * is built.
   */
  public WebSocketManager setUserAgent(String userAgent) {
    this.userAgent = userAgent;
    return this;
  }

  /**
   * The same URL, or null twice, does nothing. If a connection is wanted, close then open moves it
   * to the new URL, and handleOpened selects the channel again; a null URL leaves it in WaitOpen.
   * When closed, replacing an earlier URL fetches one configuration, while the very first URL is
   * only stored. Example: closed with A set, setting B connects to B until its configuration
   * arrives, and then handleMessage closes it.
   */
  public WebSocketManager setWebSocketUrl(String webSocketUrl) {
    if (webSocketUrl == null && this.webSocketUrl == null) return this;
    if (webSocketUrl == null || !webSocketUrl.equals(this.webSocketUrl)) {
      final boolean webSocketUrlWasNull = this.webSocketUrl == null;
      this.webSocketUrl = webSocketUrl;
      if (this.state != State.Closed) {
        this.close();
        this.open();
      } else if (!webSocketUrlWasNull) {
        this.ensureLatestConfiguration();
      }
    }
    return this;
  }

  /**
   * A repeated value does nothing. Turning it on opens a connection, or, if one exists, replaces a
   * pending retry with one 3 s away; turning it off only schedules the close check 30 s later.
   */
  public void setWatchConfig(final boolean watchConfig) {
    if (watchConfig == this.watchConfig) return;
    this.watchConfig = watchConfig;
    if (watchConfig) {
      if (this.state == State.Closed) {
        this.open();
      } else {
        this.maybeResetRetryLogic();
      }
    } else {
      this.scheduleMaybeClose();
    }
  }

  /**
   * Returns at once if this connection already delivered a configuration or a request is pending.
   * OpenWithConfig lasts until the socket fails or closes, so until then a new request sends
   * nothing.
   */
  public void ensureLatestConfiguration() {
    if (this.state == State.OpenWithConfig || this.waitingForConfig) return;
    this.waitingForConfig = true;
    if (this.state == State.Closed) {
      this.open();
    } else {
      this.maybeResetRetryLogic();
    }
  }

  /**
   * The same id does nothing; selectedChannelId is unboxed only after the null check. On an open
   * socket the previous channel is unselected before the new one is selected; otherwise
   * handleOpened sends the selection once the socket opens.
   */
  public void selectChannel(int newChannelId) {
    if (this.selectedChannelId != null && this.selectedChannelId == newChannelId) return;
    final Integer previousChannelId = this.selectedChannelId;
    this.selectedChannelId = newChannelId;
    if (this.state == State.Closed) {
      this.open();
    } else if (this.state.ordinal() >= State.Open.ordinal()) {
      if (previousChannelId != null) this.sendUnselectChannels(previousChannelId);
      this.sendSelectChannels();
    } else {
      // Reset retry logic only as we don't have any active web socket.
      this.maybeResetRetryLogic();
    }
  }

  /**
   * The unselect message goes out only on an open socket; the close check then follows 30 s later
   * if nothing else needs the connection.
   */
  public void unselectChannel() {
    if (this.selectedChannelId == null) return;
    if (this.state.ordinal() >= State.Open.ordinal()) this.sendUnselectChannels(this.selectedChannelId);
    this.selectedChannelId = null;
    this.scheduleMaybeClose();
  }

  /**
   * Coming online, retryOpen reconnects a failed socket and maybeOpenWebSocket starts one left in
   * WaitOpen. Each acts only in its own state, so at most one connection starts. Going offline
   * resets the backoff, and a Failure gets a 3 s retry that stops in WaitOpen until the network is
   * back.
   */
  @Override
  public void onNetworkChange(NetworkUtils.NetworkStatus networkStatus) {
    if (networkStatus.isConnected()) {
      // A socket that failed while offline had no retry scheduled: it is retried now.
      this.retryOpen();
      this.maybeOpenWebSocket();
    } else {
      this.maybeResetRetryLogic();
    }
  }

  /**
   * Registers for network changes before trying, so a request made while offline stays in WaitOpen
   * and connects when the network returns.
   */
  private void open() {
    this.state = State.WaitOpen;
    networkUtils.addListener(this);
    this.maybeOpenWebSocket();
  }

  private void maybeOpenWebSocket() {
    // Only proceed when we are about to open a web socket connection.
    if (this.state != State.WaitOpen) return;
    if (this.webSocketUrl == null || !networkUtils.getNetworkStatus().isConnected()) return;
    this.state = State.Opening;

    Request.Builder webSocketRequestBuilder = new Request.Builder();
    webSocketRequestBuilder
        .url(this.webSocketUrl);
    webSocketRequestBuilder.addHeader("User-Agent", this.userAgent);
    // Each socket gets its own SocketListener; OkHttp calls it on its own threads, so every event
    // is posted to mainHandler.
    final WebSocket newWebSocket = this.httpClient.newWebSocket(webSocketRequestBuilder.build(),
        new SocketListener(this));
    this.webSocket = newWebSocket;
  }

  /**
   * The state becomes Closed and webSocket is cleared before the socket closes, so its later
   * onClosed or onFailure fails the identity check and no retry is scheduled. Code 1000 is a
   * normal closure.
   */
  private void close() {
    this.state = State.Closed;
    this.retries = 0;
    this.mainHandler.removeCallbacks(retryRunnable);
    this.mainHandler.removeCallbacks(maybeCloseRunnable);
    networkUtils.removeListener(this);
    final WebSocket closeSocket = this.webSocket;
    if (closeSocket != null) {
      this.webSocket = null;
      closeSocket.close(1000, null);
    }
  }

  /**
   * Closed or an earlier Failure leaves nothing to retry. The delay is 3^retries seconds: 3 s
   * after the first failure, then 9 s, 27 s, 81 s, until an open succeeds or a reset sets retries
   * back to 0.
   */
  @SuppressWarnings("WeakerAccess") /* Synthetic access */ final void handleFailure() {
    if (this.state == State.Closed || this.state == State.Failure) return;
    this.webSocket = null;
    this.state = State.Failure;
    // Without network no retry is scheduled here; onNetworkChange retries once it is back.
    if (!networkUtils.getNetworkStatus().isConnected()) return;
    this.retries++;
    final long delay = ((long)Math.pow(3, this.retries)) * 1000L;
    this.mainHandler.postDelayed(retryRunnable, delay);
  }

  @SuppressWarnings("WeakerAccess") /* Synthetic access */ final void handleMessage(ServerMessage message) {
    if (this.state.ordinal() < State.Open.ordinal()) return;
    if (message instanceof ConfigurationMessage) {
      this.waitingForConfig = false;
      // Only Open is upgraded; a further configuration in OpenWithConfig leaves the state
      // unchanged.
      if (this.state == State.Open) this.state = State.OpenWithConfig;
      final ConfigurationData configuration = ((ConfigurationMessage) message).data;
      this.listener.onConfiguration(configuration);
      // Closes at once if only the configuration request kept the connection, so
      // ensureLatestConfiguration alone fetches one configuration and disconnects.
      this.maybeClose();
    } else if (message instanceof PlaylistUpdateMessage) {
      // Ignore playlist update message if no channel is selected or this message does not come from
      // the current one.
      if (this.selectedChannelId == null
          || !this.selectedChannelId.equals(((PlaylistUpdateMessage)message).channelId)) return;
      this.listener.onCurrentTrackChange(((PlaylistUpdateMessage)message).currentTrack);
    } else if (message instanceof UnknownServerMessage) {
      // Messages of an unknown type are ignored.
    }
  }

  /**
   * Runs from the delayed retry and from onNetworkChange; moving to WaitOpen lets
   * maybeOpenWebSocket apply its URL and network checks.
   */
  private void retryOpen() {
    // Only retry while the last attempt has failed.
    if (this.state != State.Failure) return;
    this.state = State.WaitOpen;
    this.maybeOpenWebSocket();
  }

  /**
   * Closes immediately if nothing keeps the connection; runs after a configuration arrives and as
   * the delayed close check.
   */
  private void maybeClose() {
    if (this.state == State.Closed || this.selectedChannelId != null || this.waitingForConfig
        || this.watchConfig) return;
    this.close();
  }

  /**
   * Uses the same conditions as maybeClose, checked now and again 30 s later, so a channel
   * selected in between keeps the connection. Posting replaces any pending check, which restarts
   * the 30 s.
   */
  private void scheduleMaybeClose() {
    if (this.state == State.Closed || this.selectedChannelId != null || this.waitingForConfig
        || this.watchConfig) return;
    this.mainHandler.removeCallbacks(this.maybeCloseRunnable);
    this.mainHandler.postDelayed(this.maybeCloseRunnable, 30000L);
  }

  /**
   * Starts the backoff from zero; in Failure, the pending retry is replaced by one 3 s away.
   * Example: with an 81 s retry pending, the retry comes after 3 s, and a further failure waits 3
   * s again.
   */
  private void maybeResetRetryLogic() {
    this.retries = 0;
    if (this.state != State.Failure) return;
    this.mainHandler.removeCallbacks(this.retryRunnable);
    this.mainHandler.postDelayed(this.retryRunnable, 3000L);
  }

  /**
   * Needs a non-null selectedChannelId, since it is unboxed, and a current webSocket; callers send
   * it only in Open or OpenWithConfig with a channel set.
   */
  @SuppressWarnings("WeakerAccess") /* Synthetic access */ final void sendSelectChannels() {
    SelectChannelsMessage message = new SelectChannelsMessage();
    message.channelIds = new int[1];
    message.channelIds[0] = this.selectedChannelId;
    this.sendClientMessage(message);
  }

  private void sendUnselectChannels(int channelId) {
    UnselectChannelsMessage message = new UnselectChannelsMessage();
    message.channelIds = new int[1];
    message.channelIds[0] = channelId;
    this.sendClientMessage(message);
  }

  /**
   * Serialized as ClientMessage. The thrown JsonIOException is unchecked, since no checked
   * exception is declared.
   */
  private void sendClientMessage(ClientMessage message) {
    Gson gson = Utility.PROTOCOL_GSON;
    StringWriter jsonWriter = new StringWriter();
    try {
      gson.toJson(message, ClientMessage.class, gson.newJsonWriter(jsonWriter));
    } catch (IOException exception) {
      throw new JsonIOException(exception);
    }
    String jsonMessage = jsonWriter.toString();
    // webSocket is non-null here, because every caller checks for Open or OpenWithConfig first.
    this.webSocket.send(jsonMessage);
  }

  /**
   * Receives OkHttp events for one socket and posts them to the manager's handler; the handle
   * methods then act only if that socket is still the manager's current one.
   */
  static class SocketListener extends WebSocketListener {
    final WebSocketManager manager;

    public SocketListener(final WebSocketManager manager) {
      this.manager = manager;
    }

    public static void runOnClosed(SocketListener callback, WebSocket webSocket) {
      callback.handleClosed(webSocket);
    }

    public static void runOnFailure(SocketListener callback, WebSocket webSocket) {
      callback.handleFailed(webSocket);
    }

    public static void runOnMessage(SocketListener callback, WebSocket webSocket, ServerMessage serverMessage) {
      callback.handleMessageFrom(webSocket, serverMessage);
    }

    public static void runOnOpen(SocketListener callback, WebSocket webSocket) {
      callback.handleOpened(webSocket);
    }

    /**
     * A close is handled like a failure, so a close started by the server leads to the same
     * backoff retry.
     */
    private void handleClosed(WebSocket webSocket) {
      if (this.manager.webSocket == webSocket) {
        this.manager.handleFailure();
      }
    }

    private void handleFailed(WebSocket webSocket) {
      if (this.manager.webSocket == webSocket) {
        this.manager.handleFailure();
      }
    }

    private void handleMessageFrom(WebSocket webSocket, ServerMessage message) {
      if (this.manager.webSocket == webSocket) {
        this.manager.handleMessage(message);
      }
    }

    /**
     * Resets the backoff after a successful connect and sends the selected channel, which covers
     * selections made while the socket was not open and after a reconnect.
     */
    private void handleOpened(WebSocket webSocket) {
      if (this.manager.webSocket == webSocket) {
        this.manager.state = WebSocketManager.State.Open;
        this.manager.retries = 0;
        if (this.manager.selectedChannelId != null) {
          this.manager.sendSelectChannels();
        }
      }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
      // Callbacks are handled on the main thread.
      this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, webSocket, 2));
    }

    /**
     * Answers the peer's close with code 1000 to complete the close handshake; the onClosed that
     * follows is posted like the other events.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
      webSocket.close(1000, null);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
      // The cause and response are dropped; only the socket reference is posted.
      this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, webSocket, 0));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
      // The message is parsed here and handled on the main thread.
      try {
        // Parsing runs on OkHttp's thread, so only the parsed message is posted to mainHandler.
        this.manager.mainHandler.post(new WebSocketMessageRunnable(this, webSocket, Utility.PROTOCOL_GSON.fromJson(text, ServerMessage.class), 0));
      } catch (JsonSyntaxException e) {
        // Messages that cannot be parsed are ignored.
      }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
      this.manager.mainHandler.post(new WebSocketCallbackRunnable(this, webSocket, 1));
    }
  }
}

// Stand-in for ExoPlayer 2.15.1, which no reachable registry serves: only the members that
// ExoPlayerImpl uses, under the names it uses.
package f1;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSource;

/**
 * The worker that loads the media item on its own thread (handler m): message 0 opens the URI over
 * HTTP, 1 sets play-when-ready, 2 reads the next tenth of a second of the body and throws it away.
 * The bitrate is the icy-br header (kbit/s), 128 kbit/s without one; a body without a length is a
 * live stream. z() releases it.
 */
public final class u_2 implements y2.k_2.a_2, Handler.Callback {
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final int DEFAULT_BITRATE = 128000;
    private static final int MSG_PREPARE = 0;
    private static final int MSG_SET_PLAY_WHEN_READY = 1;
    private static final int MSG_DO_SOME_WORK = 2;
    private static final long WORK_INTERVAL_MS = 100;

    private final r_2 player;
    private final HandlerThread thread = new HandlerThread("ExoPlayer:Playback");
    private final Handler handler;
    public final a3.h_2 m;
    volatile Uri uri;
    private volatile boolean released;
    private volatile Call call;
    private Response response;
    private BufferedSource source;
    private long bytesPerSecond;
    private boolean playWhenReady;

    u_2(r_2 player) {
        this.player = player;
        thread.start();
        handler = new Handler(thread.getLooper(), this);
        m = new a3.h_2(handler);
    }

    @Override
    public void onTrackSelectionsInvalidated() {
        m.f(10);
    }

    void setPlayWhenReady(boolean playWhenReady) {
        handler.obtainMessage(MSG_SET_PLAY_WHEN_READY, playWhenReady ? 1 : 0, 0).sendToTarget();
    }

    /** Cancels the load, closes the connection and ends the thread. */
    public boolean z() {
        // Unlike ExoPlayer's release, which waits on the playback thread until the release is done
        // and returns whether it finished in time, this one returns true at once. The connection
        // is closed later, by a task posted to the worker thread.
        released = true;
        Call call = this.call;
        if (call != null) {
            call.cancel();
        }
        handler.post(() -> {
            close();
            thread.quit();
        });
        return true;
    }

    @Override
    public boolean handleMessage(Message message) {
        if (released) {
            return true;
        }
        switch (message.what) {
            case MSG_PREPARE:
                prepare();
                break;
            case MSG_SET_PLAY_WHEN_READY:
                playWhenReady = message.arg1 != 0;
                handler.removeMessages(MSG_DO_SOME_WORK);
                if (playWhenReady) {
                    handler.sendEmptyMessage(MSG_DO_SOME_WORK);
                }
                break;
            case MSG_DO_SOME_WORK:
                doSomeWork();
                break;
            default:
                break;
        }
        return true;
    }

    private void prepare() {
        try {
            call = HTTP_CLIENT.newCall(new Request.Builder().url(String.valueOf(uri)).build());
            response = call.execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message() + " for " + uri);
            }
            String icyBitrate = response.header("icy-br");
            int bitrate = icyBitrate != null ? Integer.parseInt(icyBitrate.trim()) * 1000 : -1;
            bytesPerSecond = (bitrate > 0 ? bitrate : DEFAULT_BITRATE) / 8;
            long length = response.body().contentLength();
            long durationUs = length < 0 ? f_2.TIME_UNSET : length * 1000000L / bytesPerSecond;
            source = response.body().source();
            x_2 format = new x_2(bitrate, null, null, response.header("Content-Type"));
            player.f.i(() -> player.onPrepared(format, durationUs));
            if (playWhenReady) {
                handler.sendEmptyMessage(MSG_DO_SOME_WORK);
            }
        } catch (IOException | IllegalArgumentException e) {
            fail(e);
        }
    }

    private void doSomeWork() {
        if (!playWhenReady || source == null) {
            return;
        }
        try {
            // ExoPlayer decodes and renders the media. This stub only reads about a tenth of a
            // second of bytes per step and throws them away. At the 128 kbit/s default that is
            // 16000 bytes/s, so 1600 bytes every 100 ms.
            if (source.read(new Buffer(), Math.max(1, bytesPerSecond * WORK_INTERVAL_MS / 1000)) == -1) {
                close();
                player.f.i(player::onEnded);
            } else {
                handler.sendEmptyMessageDelayed(MSG_DO_SOME_WORK, WORK_INTERVAL_MS);
            }
        } catch (IOException e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        close();
        if (!released) {
            j0_2 error = new j0_2(e.getMessage(), e);
            player.f.i(() -> player.onError(error));
        }
    }

    private void close() {
        if (response != null) {
            response.close();
            response = null;
        }
        source = null;
    }
}

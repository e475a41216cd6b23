/*
 * Declares the controls a player offers (data source, bitrate cap, volume, start, pause, stop,
 * duration) and the Listener callbacks for completion, errors, metadata and preparation.
 */
package com.draberia.cordova.plugins.radioportal;

import android.net.Uri;

import java.util.Map;

interface Player {
    interface Listener {
        void onCompletion();
        void onError(String message);
        void onPlaybackMetaChanged(Map<String, Object> metadata);
        void onPrepared();
    }

    long getDuration();
    boolean isPlaying();
    void pause();
    void setDataSource(Uri dataSource);
    void setMaxAudioBitrate(int maxAudioBitrate);
    void setVolume(float volume);
    void start();
    void stop();
}

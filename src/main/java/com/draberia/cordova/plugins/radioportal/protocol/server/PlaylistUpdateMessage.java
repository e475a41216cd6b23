package com.draberia.cordova.plugins.radioportal.protocol.server;

/** The current track of a selected channel. */
public class PlaylistUpdateMessage extends ServerMessage {
    public Integer channelId;
    public Track currentTrack;
}

package com.draberia.cordova.plugins.radioportal.protocol.client;

/** Ends the playlist updates of these channels. */
public class UnselectChannelsMessage extends ClientMessage {
    public int[] channelIds;
}

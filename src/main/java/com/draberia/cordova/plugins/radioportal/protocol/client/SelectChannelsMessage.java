package com.draberia.cordova.plugins.radioportal.protocol.client;

/** Asks for the playlist updates of these channels. */
public class SelectChannelsMessage extends ClientMessage {
    public int[] channelIds;
}

/*
 * The track a channel is playing, as sent in a playlist update.
 */
package com.draberia.cordova.plugins.radioportal.protocol.server;

public class Track {
    public String title;
    public String artist;
    public String coverUrl;
}

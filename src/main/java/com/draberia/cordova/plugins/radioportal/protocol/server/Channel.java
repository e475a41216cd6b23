package com.draberia.cordova.plugins.radioportal.protocol.server;

import java.util.Map;

public class Channel {
    public String title;
    public String subtitle;
    public String imageUrl;
    public String streamUrl;
    public Map<String, Object> extData;
    /** Whether the portal sends the channel's current track. */
    public boolean hasPlaylist;
}

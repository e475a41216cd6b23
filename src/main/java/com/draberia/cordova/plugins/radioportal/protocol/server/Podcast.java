/*
 * A podcast as the portal sends it. Gson fills the private feedUrl by reflection, so code can only
 * read it through getFeedUrl.
 */
package com.draberia.cordova.plugins.radioportal.protocol.server;

import java.util.Map;

public class Podcast {
    public int id;
    public String title;
    public String subtitle;
    public String imageUrl;
    public Map<String, Object> extData;
    private String feedUrl;

    /** The URL of the podcast's RSS feed. */
    public String getFeedUrl() {
        return feedUrl;
    }
}

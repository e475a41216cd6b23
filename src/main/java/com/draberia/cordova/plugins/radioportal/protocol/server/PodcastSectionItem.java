package com.draberia.cordova.plugins.radioportal.protocol.server;

/** A podcast of the configuration by id; the texts set here replace the podcast's own. */
public class PodcastSectionItem extends SectionItem {
    public Integer id;
    public String title;
    public String subtitle;
    public String imageUrl;
}

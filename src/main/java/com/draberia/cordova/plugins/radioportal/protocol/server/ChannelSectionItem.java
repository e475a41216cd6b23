package com.draberia.cordova.plugins.radioportal.protocol.server;

/** A channel of the configuration by id; the texts set here replace the channel's own. */
public class ChannelSectionItem extends SectionItem {
    public Integer id;
    public String title;
    public String subtitle;
    public String imageUrl;
}

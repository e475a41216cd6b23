package com.draberia.cordova.plugins.radioportal.protocol.server;

import java.util.List;
import java.util.Map;

/** Channels and podcasts by id; the sections list which of them are offered, in order. */
public class ConfigurationData {
    public Map<Integer, Channel> channels;
    public Map<Integer, Podcast> podcasts;
    public List<Section> sections;
}

package com.draberia.cordova.plugins.radioportal.protocol.server;

import com.draberia.cordova.plugins.radioportal.protocol.TypeFieldAdapter;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * A message from the portal, told apart by its "type" field, as are the items of a section. An
 * unknown type is read as UnknownServerMessage or UnknownSectionItem.
 */
public abstract class ServerMessage {
    public static void prepareGsonBuilder(GsonBuilder builder) {
        Map<String, Class<? extends ServerMessage>> messages = new HashMap<>();
        messages.put("configuration", ConfigurationMessage.class);
        messages.put("playlistUpdate", PlaylistUpdateMessage.class);
        builder.registerTypeAdapter(ServerMessage.class,
                new TypeFieldAdapter<>(messages, UnknownServerMessage.class));

        Map<String, Class<? extends SectionItem>> items = new HashMap<>();
        items.put("channel", ChannelSectionItem.class);
        items.put("podcast", PodcastSectionItem.class);
        builder.registerTypeAdapter(SectionItem.class,
                new TypeFieldAdapter<>(items, UnknownSectionItem.class));
    }
}

/*
 * Registers one adapter so each listed ClientMessage subclass is written with its "type" name. An
 * unlisted subclass gets no "type" field, and reading throws on any type that is not in the map.
 */
package com.draberia.cordova.plugins.radioportal.protocol.client;

import com.draberia.cordova.plugins.radioportal.protocol.TypeFieldAdapter;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/** A message from the app to the portal, written with its "type" field. */
public abstract class ClientMessage {
    public static void prepareGsonBuilder(GsonBuilder builder) {
        Map<String, Class<? extends ClientMessage>> classes = new HashMap<>();
        classes.put("selectChannels", SelectChannelsMessage.class);
        classes.put("unselectChannels", UnselectChannelsMessage.class);
        // Passing null for unknownClass makes TypeFieldAdapter throw JsonSyntaxException when it
        // reads a missing or unmapped "type".
        builder.registerTypeAdapter(ClientMessage.class, new TypeFieldAdapter<>(classes, null));
    }
}

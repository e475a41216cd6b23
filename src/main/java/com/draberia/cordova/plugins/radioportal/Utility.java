/*
 * Shared static helpers set up at class load: a plain Gson, a protocol Gson that ClientMessage and
 * ServerMessage configure, a four-thread pool, and an Integer-list-to-array conversion.
 */
package com.draberia.cordova.plugins.radioportal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.draberia.cordova.plugins.radioportal.protocol.client.ClientMessage;
import com.draberia.cordova.plugins.radioportal.protocol.server.ServerMessage;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Utility {
    static final Gson GSON = new Gson();
    /**
     * Both prepare hooks configure the same builder before create, so the resulting Gson handles
     * client and server protocol types alike.
     */
    static final Gson PROTOCOL_GSON = buildGson();

    public Utility() {
    }

    /**
     * At most four tasks run at once; further submissions wait in the pool's queue.
     */
    static final ExecutorService executorService = Executors.newFixedThreadPool(4);

    private static Gson buildGson() {
        GsonBuilder builder = new GsonBuilder();
        ClientMessage.prepareGsonBuilder(builder);
        ServerMessage.prepareGsonBuilder(builder);
        return builder.create();
    }

    /**
     * Unboxes each element in iteration order, so a null element throws NullPointerException.
     * Example: [3, 5] becomes {3, 5}.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        Iterator<Integer> iterator = list.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            result[index] = iterator.next().intValue();
            index++;
        }
        return result;
    }
}

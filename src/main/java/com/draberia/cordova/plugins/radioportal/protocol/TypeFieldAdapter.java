package com.draberia.cordova.plugins.radioportal.protocol;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads and writes the subclasses of a protocol type that are told apart by the "type" field of
 * their JSON object. A type that is not in the map is read into unknownClass (which keeps the
 * "type" field); without one it is a JsonSyntaxException.
 */
public final class TypeFieldAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {
    private final Map<String, Class<? extends T>> classes;
    private final Class<? extends T> unknownClass;

    public TypeFieldAdapter(Map<String, Class<? extends T>> classes, Class<? extends T> unknownClass) {
        this.classes = classes;
        this.unknownClass = unknownClass;
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = context.serialize(src, src.getClass()).getAsJsonObject();
        for (Map.Entry<String, Class<? extends T>> entry : classes.entrySet()) {
            if (entry.getValue() == src.getClass()) {
                json.addProperty("type", entry.getKey());
            }
        }
        return json;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (!json.isJsonObject()) {
            throw new JsonSyntaxException("Expected a JSON object: " + json);
        }
        JsonElement type = json.getAsJsonObject().get("type");
        Class<? extends T> cls = type != null && type.isJsonPrimitive() ? classes.get(type.getAsString()) : null;
        if (cls == null && unknownClass == null) {
            throw new JsonSyntaxException("Unknown type: " + type);
        }
        return context.deserialize(json, cls != null ? cls : unknownClass);
    }
}

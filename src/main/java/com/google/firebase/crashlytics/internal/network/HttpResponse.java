package com.google.firebase.crashlytics.internal.network;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Holds the status code, decoded body text and headers of a response; the body is decoded once in
 * create and kept as a string.
 */
public class HttpResponse {
    private int code;
    private String body;
    private Headers headers;

    public static HttpResponse create(Response response) throws IOException {
        ResponseBody body = response.body();
        String bodyString = null;
        if (body != null) {
            // Decoded with the charset of the content type: UTF-8 when it names none or an unknown
            // one, and a byte-order mark wins over both. The body is closed afterwards.
            bodyString = body.string();
        }
        // bodyString stays null when the response has no body.
        return new HttpResponse(response.code(), bodyString, response.headers());
    }

    public HttpResponse(int code, String body, Headers headers) {
        this.code = code;
        this.body = body;
        this.headers = headers;
    }

    public String body() {
        return this.body;
    }

    public int code() {
        return this.code;
    }

    public String header(String name) {
        return this.headers.get(name);
    }
}

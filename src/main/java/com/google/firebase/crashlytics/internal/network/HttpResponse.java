package com.google.firebase.crashlytics.internal.network;

import d5.a0_2;
import d5.c0_2;
import d5.q_2;
import d5.t_2;

import e5.b_2;

import java.nio.charset.Charset;

import r5.g_2;

import y4.a_2;

/**
 * Holds the status code, decoded body text and headers of a response; the body is decoded once in
 * create and kept as a string.
 */
public class HttpResponse {
    private int code;
    private String body;
    private q_2 headers;

    public static HttpResponse create(a0_2 response) {
        c0_2 body = response.m;
        String bodyString = null;
        if (body != null) {
            g_2 source = body.G();
            try {
                t_2 contentType = body.F();
                Charset charset;
                if (contentType == null) {
                    charset = null;
                } else {
                    charset = a_2.b;
                    // name/value pairs of the content type; look up the "charset" value
                    String[] parameters = contentType.c;
                    int lastIndex = l3.a_2.G(0, parameters.length - 1, 2);
                    String charsetName = null;
                    if (lastIndex >= 0) {
                        // Names sit at even indexes with their value right after; the loop steps
                        // by 2 and stops once it reaches lastIndex.
                        for (int index = 0; ; index += 2) {
                            if (y4.g_2.U(parameters[index], "charset")) {
                                charsetName = parameters[index + 1];
                                break;
                            }
                            if (index == lastIndex) {
                                break;
                            }
                        }
                    }
                    if (charsetName != null) {
                        try {
                            // IllegalCharsetNameException and UnsupportedCharsetException both
                            // extend IllegalArgumentException, so either keeps the default.
                            charset = Charset.forName(charsetName);
                        } catch (IllegalArgumentException e) {
                            // unknown charset: keep the default
                        }
                    }
                }
                bodyString = source.D(b_2.t(source, charset == null ? a_2.b : charset));
            } catch (Throwable e) {
                // The error and the source go to k before the error propagates; the success path
                // passes null instead.
                try {
                    throw e;
                } finally {
                    s5.b_2.k(source, e);
                }
            }
            s5.b_2.k(source, null);
        }
        // bodyString stays null when the response has no body.
        return new HttpResponse(response.j, bodyString, response.l);
    }

    public HttpResponse(int code, String body, q_2 headers) {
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
        return this.headers.e(name);
    }
}

/*
 * Checks that HttpResponse.create copies an OkHttp response's status code and headers and decodes
 * its body to a String. The body test covers a declared charset, UTF-8 as the fallback for a
 * missing or unknown charset, a UTF-16 byte order mark that beats the declared charset, and a
 * missing body staying null.
 */
package com.google.firebase.crashlytics.internal.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;

import org.junit.Test;

public class HttpResponseTest {
    /**
     * Builds a 201 response with header X-Id 7; a null body gives no body at all, and a null
     * contentType gives a body with no media type.
     */
    private static Response response(String contentType, byte[] body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(201).message("Created").header("X-Id", "7")
                .body(body == null ? null : ResponseBody.create(body, contentType == null ? null : MediaType.get(contentType)))
                .build();
    }

    @Test
    public void createKeepsCodeHeadersAndTheBodyDecodedWithItsCharset() throws Exception {
        // The ü and ß bytes are valid only in ISO-8859-1, so the expected text comes back only if
        // the declared charset is used.
        HttpResponse response = HttpResponse.create(response("text/plain; charset=ISO-8859-1", "grüße".getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals(201, response.code());
        assertEquals("grüße", response.body());
        assertEquals("7", response.header("X-Id"));
        assertNull(response.header("X-None"));
    }

    @Test
    public void bodyIsUtf8WithoutOrWithAnUnknownCharsetAndAByteOrderMarkWins() throws Exception {
        byte[] utf8 = "grüße".getBytes(StandardCharsets.UTF_8);
        assertEquals("grüße", HttpResponse.create(response(null, utf8)).body());
        assertEquals("grüße", HttpResponse.create(response("text/plain", utf8)).body());
        assertEquals("grüße", HttpResponse.create(response("text/plain; charset=no-such-charset", utf8)).body());
        // The FEFF byte order mark followed by UTF-16BE text must decode as UTF-16BE even though
        // the header declares ISO-8859-1.
        byte[] utf16 = ByteString.decodeHex("feff").toByteArray();
        byte[] text = "grüße".getBytes(StandardCharsets.UTF_16BE);
        byte[] withBom = new byte[utf16.length + text.length];
        System.arraycopy(utf16, 0, withBom, 0, utf16.length);
        System.arraycopy(text, 0, withBom, utf16.length, text.length);
        assertEquals("grüße", HttpResponse.create(response("text/plain; charset=ISO-8859-1", withBom)).body());
    }

    @Test
    public void bodyStaysNullWithoutOne() throws Exception {
        // Without a body the result is null, not an empty string.
        assertNull(HttpResponse.create(response(null, null)).body());
    }
}

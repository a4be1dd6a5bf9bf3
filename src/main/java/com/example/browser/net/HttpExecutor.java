/*
 * Performs a GET through HttpURLConnection and converts the reply into an Apache HttpResponse.
 * Request headers are copied onto the connection, then the status, the response headers and the
 * fully read body are copied back. The connection is closed before the caller sees the result, so
 * the returned entity does not depend on it.
 */
package com.example.browser.net;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs a request over HttpURLConnection (the JVM's proxy settings apply) and hands the answer
 * back as an HttpResponse whose entity holds the whole body.
 */
public class HttpExecutor {

    public static HttpResponse execute(HttpGet request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
        try {
            // Each limit is 15 seconds; a timeout surfaces as an IOException from the calls below.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            for (Header header : request.getAllHeaders()) {
                conn.addRequestProperty(header.getName(), header.getValue());
            }
            // getResponseCode sends the request, so every header must be added before this line.
            int code = conn.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
            for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                // The status line appears in the header map under a null key; it is skipped here.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        response.addHeader(header.getKey(), value);
                    }
                }
            }
            // For codes of 400 and above the body comes from the error stream, which can be null;
            // the entity is then empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                in.close();
            }
            ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
            entity.setContentType(conn.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Performs one blocking HTTP exchange with HttpURLConnection and returns the answer body decoded
 * as UTF-8. Any non-200 status or any exception gives null instead, so callers only ever see a
 * body or null.
 */
package com.dalrerio.mixsdk.analyse.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class EagleHttpUtils {

    /**
     * Posts the body as JSON and gives the answer's body, or null when the request fails.
     */
    public static String httpPost(String url, String body) {
        return request(url, body);
    }

    /**
     * A GET when body is null, else a JSON POST. Gives the answer's body on HTTP 200, else null.
     */
    static String request(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(EagleHttp.TIME_OUT);
            connection.setReadTimeout(EagleHttp.READ_TIME_OUT);
            // A non-null body turns the request into a POST by enabling output; an empty string
            // still posts.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Every status other than 200, including other 2xx codes, gives null, so a caller
            // cannot tell a server error from a network failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies the stream in 4096-byte chunks until read returns -1 at its end.
            while ((len = in.read(buffer)) > 0) {
                answer.write(buffer, 0, len);
            }
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early return for a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Runs a plain GET and wraps the open connection in an HttpResult. The caller then reads the
 * status code and the body text, and must call close when done. Network and URL failures are
 * caught and logged, and the caller sees them only as a null result.
 */
package com.ellaza.pushservice.mapbarpush.net;

import com.ellaza.pushservice.mapbarpush.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests over HttpURLConnection.
 */
public class HttpHelper {
    private static final String LOGTAG = LogUtil.makeLogTag(HttpHelper.class);

    /**
     * Null when the server cannot be reached.
     */
    public static HttpResult get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and read time-outs are 15 s each and apply separately, so one stalled
            // request can block the calling thread for longer than 15 s.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getResponseCode is what sends the request. The connection stays open afterwards and
            // belongs to the returned HttpResult.
            return new HttpResult(conn, conn.getResponseCode());
        } catch (Exception e) {
            if (LogUtil.isLoggable()) {
                LogUtil.e(LOGTAG, "get " + url + " failed", e);
            }
        }
        // Reached only after an exception, including a malformed URL, so null means the request
        // never got a status code.
        return null;
    }

    /**
     * Holds the live connection so the body can be read lazily, after the caller has looked at the
     * code.
     */
    public static class HttpResult {
        private HttpURLConnection mConnection;
        private int mCode;

        HttpResult(HttpURLConnection connection, int code) {
            mConnection = connection;
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * The body as UTF-8 text; "" when it cannot be read.
         */
        public String getString() {
            try {
                // Codes below 400 read the normal stream, and codes of 400 and up, such as 404,
                // read the error stream. The error stream may be null, and the loop guard below
                // then yields an empty body.
                InputStream in = mCode < 400 ? mConnection.getInputStream() : mConnection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while (in != null && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8 whatever charset the server declared.
                return out.toString("UTF-8");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Disconnects the underlying connection. Call this after getString, because the body is
         * read from this connection.
         */
        public void close() {
            mConnection.disconnect();
        }
    }
}

// Stand-in for Fast Android Networking (com.androidnetworking): a plain HttpURLConnection GET.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;

    ANRequest(String url) {
        this.url = url;
    }

    /** Fetches the URL on a worker thread; the parsed object or the error arrives on the main thread. */
    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    final JSONObject response = new JSONObject(fetch());
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onResponse(response);
                        }
                    });
                } catch (IOException | JSONException e) {
                    final ANError error = new ANError(e instanceof JSONException ? "parseError" : "connectionError", e);
                    mainHandler.post(new Runnable() {
                        public void run() {
                            listener.onError(error);
                        }
                    });
                }
            }
        }).start();
    }

    private String fetch() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // A status outside 2xx becomes an IOException, so the listener sees "connectionError",
            // while the library reports "responseFromServerError" with the status code.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    public static class GetRequestBuilder {
        private final String url;

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * The priority is ignored here, unlike the library, which uses it to order queued
         * requests; every call gets its own new thread.
         */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url);
        }
    }
}

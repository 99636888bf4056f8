package com.lordetia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET request per call and hands back the response body, or null when the request
 * fails, which the tasks report as a connection problem.
 */
public class HttpHandler {
    private static final String TAG = HttpHandler.class.getSimpleName();

    public String makeServiceCall(String reqUrl) {
        // The system property bulten.sunucu, when set (e.g. http://127.0.0.1:2026), takes the
        // place of the address's scheme, host and port. It is read on every call.
        String sunucu = System.getProperty("bulten.sunucu");
        if (sunucu != null) {
            reqUrl = sunucu + reqUrl.replaceFirst("^[a-z]+://[^/]+", "");
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(reqUrl).openConnection();
            conn.setRequestMethod("GET");
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                return sb.toString();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
        }
        return null;
    }
}

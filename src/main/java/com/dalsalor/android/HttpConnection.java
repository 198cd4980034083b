/*
 * Sends form-encoded requests to a server and reads the answer through HttpURLConnection, with the
 * network calls routed via ToooooNetworkBridge. connect POSTs a map and reports whether the status
 * was 200, while getUser GETs with the map as a query string and returns the body text. Both use
 * getConnection, which opens the connection, writes any POST body and retries while the server
 * answers 5xx, sleeping between later attempts. Both callers read the body, then close the stream
 * and disconnect in finally.
 */
package com.dalsalor.android;

import android.net.Uri;
import android.util.Log;

import com.safedk.android.internal.partials.ToooooNetworkBridge;
import com.dalsalor.android.utils.DalsalorUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

class HttpConnection {
    private static final String TAG = "HttpConnection";
    /** Attempts made while the server answers 5xx; the last answer is kept whatever its status. */
    private static final int MAX_ATTEMPTS = 4;
    /** Connect and read timeout of each attempt, in milliseconds. */
    private static final int TIMEOUT_MS = 10000;

    /**
     * Returns false when no connection is made, when there is no body stream, or when any
     * exception is caught. Otherwise it returns true only for status 200. The body is read and
     * logged even on error codes; for a non-2xx status it comes from the error stream.
     */
    boolean connect(String url, Map<String, String> nameValuePairs, Map<String, String> authHeaders) {
        Log.d(TAG, "--------------------");
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        boolean result = false;
        try {
            conn = getConnection(new URL(url), "POST", nameValuePairs, authHeaders);
            if (null == conn) {
                return false;
            }
            // After the last attempt this code may still be in 500–599, which gives false below.
            int code = ToooooNetworkBridge.httpUrlConnectionGetResponseCode(conn);
            if (code >= 200 && code <= 299) {
                inputStream = ToooooNetworkBridge.urlConnectionGetInputStream(conn);
            } else {
                inputStream = conn.getErrorStream();
            }
            if (inputStream != null) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    response.append(line + "\n");
                }
                String responseStr = response.toString();
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Dalsalor::connect params: " + nameValuePairs);
                Log.d(TAG, "Dalsalor::connect response: " + responseStr);
            } else {
                return false;
            }
            // Only an exact 200 counts as success
            result = code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                ToooooNetworkBridge.httpUrlConnectionDisconnect(conn);
            }
        }
        Log.d(TAG, "--------------------");
        return result;
    }

    /**
     * Puts the URL-encoded map after '?', so a null or empty map sends the URL with a bare
     * trailing '?'. Returns the body even for non-2xx codes, read from the error stream. Returns
     * null when there is no stream or an exception happens before the body is read.
     */
    String getUser(final String url, final Map<String, String> nameValuePairs) {
        Log.d(TAG, "--------------------");
        String responseStr = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            String requestUrl = url + "?" + convertMapToString(nameValuePairs, true);
            conn = getConnection(new URL(requestUrl));
            if (null == conn) {
                return null;
            }
            int responseCode = ToooooNetworkBridge.httpUrlConnectionGetResponseCode(conn);
            if (responseCode >= 200 && responseCode <= 299) {
                inputStream = ToooooNetworkBridge.urlConnectionGetInputStream(conn);
            } else {
                inputStream = conn.getErrorStream();
            }
            if (inputStream != null) {
                BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    // Each line gets a trailing newline, so a one-line body "ok" comes back as
                    // "ok\n".
                    response.append(line + "\n");
                }
                responseStr = response.toString();
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Dalsalor::getUser response: " + responseStr);
            } else {
                return null;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                ToooooNetworkBridge.httpUrlConnectionDisconnect(conn);
            }
        }
        Log.d(TAG, "--------------------");
        return responseStr;
    }

    private HttpURLConnection getConnection(final URL url) throws InterruptedException, IOException {
        return getConnection(url, "GET", null, null);
    }

    /**
     * Throws IOException or InterruptedException to the callers, which catch every Exception and
     * turn it into false or null.
     */
    private HttpURLConnection getConnection(final URL url, final String method, Map<String, String> nameValuePairs, Map<String, String> authHeaders) throws InterruptedException, IOException {
        HttpURLConnection conn;
        // Loops until the status is outside 500–599 or MAX_ATTEMPTS attempts have been made.
        for(int retryAttempt = 0; ; ++retryAttempt) {
            // Only sleep if this is a retry
            if (retryAttempt > 1) {
                // Convert to milliseconds
                long delay = DalsalorUtils.getDelayForRetry(retryAttempt) * 1000L;

                // Attempts 0 and 1 run back to back; the delay is applied only before attempts 2
                // and 3.
                Log.d(TAG, "Retry attempt " + retryAttempt + ", sleeping for " + delay + " ms");
                Thread.sleep(delay);
            }
            // A fresh connection is opened on every attempt, so headers and the POST body are set
            // and sent again each time.
            conn = (HttpURLConnection) url.openConnection();
            if (authHeaders != null && authHeaders.size() > 0) {
                for (Map.Entry<String, String> headerEntry : authHeaders.entrySet()) {
                    conn.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            // A server that stops answering ends the attempt with a SocketTimeoutException.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (method == "POST") {
                // Keys and values are URL-encoded, so '&', '=', ' ' and '%' reach the server intact.
                String postParams = convertMapToString(nameValuePairs, true);
                byte[] postParamsBytes = postParams.getBytes();
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // A chunk length of 0 selects the default chunk size.
                conn.setChunkedStreamingMode(0);
                // With redirects off, a 3xx status is returned as it is and ends the loop, because
                // only 500–599 is retried.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("charset", "utf-8");
                if (postParamsBytes.length > 0) {
                    conn.setRequestProperty("Content-Length", Integer.toString(postParams.getBytes().length));
                }
                conn.setUseCaches(false);

                DataOutputStream outputStream = new DataOutputStream(ToooooNetworkBridge.urlConnectionGetOutputStream(conn));
                outputStream.write(postParams.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();
            } else {
                conn.setRequestMethod("GET");
            }
            int responseCode = ToooooNetworkBridge.httpUrlConnectionGetResponseCode(conn);
            // Example: four 503 answers in a row. Attempts 0–2 disconnect and loop again. At
            // attempt 3, 3 < MAX_ATTEMPTS - 1 is false, so the loop breaks and the 503 connection
            // is returned to the caller.
            if (responseCode >= 500 && responseCode <= 599 && retryAttempt < MAX_ATTEMPTS - 1) {
                // Server error: disconnect and retry
                ToooooNetworkBridge.httpUrlConnectionDisconnect(conn);
            } else {
                break;
            }
        }
        return conn;
    }

    /**
     * Joins entries with '&' in the map's iteration order and returns "" for a null or empty map.
     * Example with encoding: {"a b": "x&y"} gives "a%20b=x%26y". Without encoding the same map
     * gives "a b=x&y", which the server would split into two pairs.
     */
    static String convertMapToString(Map<String, String> params, boolean applyEncode) {
        String res = "";
        if (null != params) {
            for (Map.Entry<String, String> val : params.entrySet()) {
                if (res.length() > 0) {
                    res += "&";
                }
                if (applyEncode) {
                    res += Uri.encode(val.getKey()) + "=" + Uri.encode(val.getValue());
                } else {
                    res += val.getKey() + "=" + val.getValue();
                }
            }
        }
        return res;
    }
}

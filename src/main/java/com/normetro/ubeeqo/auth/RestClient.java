/*
 * Wraps HttpURLConnection for form, JSON and DELETE requests, keeping one connection in a field.
 * Each request method replaces that connection, and getResponseCode, getResponseBody and
 * getCookies then read it. A caller fills form parameters with addParam before post, which encodes
 * them into the body and then clears them. postJson, delete and connectWithCookie add a cookie
 * header to their own requests. The request goes out when the output stream is opened or a
 * response is read, so the reading methods must follow a request call on the same instance.
 */
package com.normetro.ubeeqo.auth;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is actually a wrapper for the HttpURLConnection network API, providing it
 * all the methods used by the login application (post, delete, parameter encoding, network
 * availability checking, ...)
 */


public final class RestClient {
    // Underlying context
    Context context;
    // Http headers and form parameters
    ContentValues formParameters = new ContentValues();
    /**
     * Only post copies these headers onto a request.
     */
    ContentValues headers = new ContentValues();
    /**
     * The last request method to run owns this connection, and the response readers act on
     * whatever it holds, which is null when there is none.
     */
    HttpURLConnection connection;

    public RestClient(final Context context) {
        this.context = context;
    }

    // Adds a form parameter
    public final void addParam(String name, String value) {
        // ContentValues keeps one value per name, so adding the same name twice keeps the later
        // value.
        formParameters.put(name, value);
    }

    // Disconnects from the http server
    public final void disconnect() {
        // If the connection is established
        if (connection != null)
            // Then interrupts it
            connection.disconnect();

        // Unloads the connection object
        connection = null;
    }

    // Checks out if the network is available
    public final boolean isNetworkAvailable() {
        // Gets the network info
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // If no network info is available, then
        if (networkInfo == null) {
            // Returns a failure
            return false;
        }

        // Network state data
        boolean networkConnected = networkInfo.isConnected();

        // Logs the network status
        if (networkConnected)
            Log.i("[UBEEQO] RestClient", "Network OK");
        else Log.i("[UBEEQO] RestClient", "Network KO");

        // Returns the network status
        return networkConnected;
    }

    /**
     * Opens a connection carrying the cookie; the request goes out when the response code or body
     * is read. If opening fails, the previous connection is released.
     */
    public final void connectWithCookie(String url, String cookie) {
        URL obj = toUrl(url);

        // A malformed URL leaves whatever connection an earlier call set up in place.
        if (obj != null) {
            try {
                connection = (HttpURLConnection) obj.openConnection();
                connection.setRequestProperty("Cookie", cookie);
            } catch (IOException exception) {
                Log.e("[UBEEQO] RestClient", "cannot open URL connection", exception);
                // After this, the field is null, so getResponseCode answers "0" and
                // getResponseBody answers "".
                disconnect();
            }
        }
    }

    /**
     * Opens a POST with the stored headers and writes the form parameters as a URL-encoded UTF-8
     * body; the reply is read afterwards with getResponseCode or getResponseBody.
     */
    public final void post(String url) {
        URL obj = toUrl(url);

        if (obj != null) {
            try {
                connection = (HttpURLConnection) obj.openConnection();
            } catch (IOException e) {
                Log.e("[UBEEQO] RestClient", "cannot open URL connection", e);
            }

            // Sets HTTP headers
            for (String key : headers.keySet()) {
                String header = headers.getAsString(key);
                connection.setRequestProperty(key, header);
            }

            // Timeouts are in milliseconds: 10000 allows 10 seconds to wait for data and 15000
            // allows 15 seconds to connect.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);

            try {
                connection.setRequestMethod("POST");
            } catch (ProtocolException e) {
                Log.e("[UBEEQO] RestClient", "cannot set POST method", e);
            }

            // Output must be enabled before getOutputStream, which otherwise refuses to hand out a
            // body stream.
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = null;
            try {
                // Opening the output stream connects to the server; if that fails, the null check
                // below returns without sending a body.
                os = connection.getOutputStream();
            } catch (IOException e) {
                Log.e("[UBEEQO] RestClient", "cannot get output stream", e);
            }

            if (os == null) {
                Log.d("[UBEEQO] RestClient", "Null output stream");
                return;
            }

            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                Log.e("[UBEEQO] RestClient", "Unsupported encoding for output stream writer", e);
            }

            try {
                // Encoding empties formParameters, so each set of added parameters goes out with
                // one request only; for example "a"="1" and "b"="x y" become "a=1&b=x+y".
                writer.write(encodeParams());
            } catch (IOException e) {
                Log.e("[UBEEQO] RestClient", "cannot write to writer", e);
            }

            try {
                // Flushing pushes the buffered body into the connection before the streams are
                // closed.
                writer.flush();
                writer.close();
                os.close();
            } catch (IOException e) {
                Log.e("[UBEEQO] RestClient", "cannot flush writer", e);
            }
        }
    }

    /**
     * Sends the JSON object with the cookie and a JSON content type. It always returns an empty
     * string, so the reply is read with getResponseCode or getResponseBody, and any failure is
     * only logged.
     */
    public final String postJson(String url, JSONObject json, String cookie) {
        OutputStream os = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", cookie);

            connection.setDoInput(true);
            connection.setDoOutput(true);
            // The declared length must equal the bytes written; getBytes() uses the default
            // charset, which is UTF-8 on Android, so "café" counts as 5 both here and below.
            connection.setFixedLengthStreamingMode(json.toString().getBytes().length);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            // Properties and streaming mode cannot be changed once connected, so connect comes
            // after all of them.
            connection.connect();
            os = new BufferedOutputStream(connection.getOutputStream());
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
        } catch (Exception e) {
            Log.e("[UBEEQO] RestClient", "cannot send POST request", e);
        } finally {
            // The stream is closed on success and on failure alike, and a failing close is
            // ignored.
            if (null != os) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        return "";
    }

    /**
     * Only prepares a DELETE request with the cookie; it is sent once getResponseCode or
     * getResponseBody is called.
     */
    public final void delete(String url, String cookie) {
        URL obj = toUrl(url);
        // A malformed URL makes obj null, and nothing is sent.
        if (obj == null) return;
        try {
            connection = (HttpURLConnection) obj.openConnection();

            connection.setRequestProperty("Cookie", cookie);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("DELETE");
        } catch (IOException e) {
            Log.e("[UBEEQO] RestClient", "cannot send DELETE request", e);
        }
    }

    /**
     * Returns the HTTP status as text, such as "200", or "0" when there is no connection or the
     * status cannot be read; calling it also sends a request that was only prepared.
     */
    public final String getResponseCode() {
        String response = "0";

        if (connection != null) {
            try {
                response = Integer.toString(connection.getResponseCode());
            } catch (IOException e) {
                Log.e("[UBEEQO] RestClient", "cannot obtain response code", e);
            }
        }

        return response;
    }

    /**
     * Joins the body lines without their line breaks, so "a\nb" comes back as "ab"; "" means no
     * connection, an error status that makes getInputStream throw, or a read failure.
     */
    public final String getResponseBody() {
        String line = "";
        InputStream inputStream = null;
        StringBuilder result = new StringBuilder();

        if (connection == null)
            return line;

        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            Log.e("[UBEEQO] RestClient", "cannot obtain response body", e);
            return line;
        }

        // Create an InputStream in order to extract the response object
        BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(inputStream)));

        try {
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
        } catch (IOException e) {
            Log.e("[UBEEQO] RestClient", "cannot read line", e);
            return "";
        }

        return result.toString();
    }

    /**
     * Gathers the Set-Cookie headers of the last response into a new cookie store and joins them
     * with ";", for example "a=1;b=2".
     */
    public final String getCookies() {
        CookieManager cookieManager = new CookieManager();
        // Each call installs this new manager as the process-wide default cookie handler,
        // replacing the earlier one.
        CookieHandler.setDefault(cookieManager);

        // Needs a live connection; reading header fields also sends a prepared request.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        List<String> cookies = headerFields.get("Set-Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                // Only the first cookie of each header is kept
                cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
            }
        }

        String cookiesAsString = TextUtils.join(";", cookieManager.getCookieStore().getCookies());

        return cookiesAsString != null ? cookiesAsString : "";
    }

    /**
     * Logs a malformed URL and returns null, and each caller checks for null before opening a
     * connection.
     */
    private static URL toUrl(String url) {
        URL obj = null;
        try {
            obj = new URL(url);
        } catch (MalformedURLException e) {
            Log.e("[UBEEQO] RestClient", "Malformed URL", e);
        }
        return obj;
    }

    // Encodes parameters
    private String encodeParams() throws UnsupportedEncodingException {
        // Builds name=value pairs with both sides URL-encoded in UTF-8, so a space becomes "+";
        // values must be strings or the cast fails, and no parameters give "".
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> item : formParameters.valueSet()) {
            // The flag puts "&" only between pairs, never before the first one.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(item.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode((String) item.getValue(), "UTF-8"));
        }
        // Clearing here means parameters never carry over into the next post.
        formParameters.clear();
        return result.toString();
    }
}

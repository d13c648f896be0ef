/*
 * Sends one blocking HTTP request through OkHttp and returns the response body as a string. A
 * caller first stores a request with setup (GET or POST with a parameter map) or setupFile
 * (multipart upload), then calls invoke, which dispatches on the stored method string to get, post
 * or postFile. Each of those builds a new OkHttpClient with 90-second connect and read timeouts
 * and, when the URL text contains "https", a TLS 1.2 socket factory and connection spec. The
 * request lives in the instance fields, so setup must come before invoke. ServiceAsyncTask runs
 * invoke off the main thread.
 */
package com.brirolio.brirolioMovil.Objects;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class RestBridge {

    /**
     * Read by invoke's switch: "POST", "GET" and "FILE" are handled, any other string makes invoke
     * return null, and a null value, as before any setup call, makes the String switch throw
     * NullPointerException.
     */
    private String method;
    private String url;
    private HashMap<String, String> headers;
    /**
     * Becomes the query string for GET or the JSON object body for POST; postFile ignores it.
     */
    private HashMap<String, Object> parameters;
    private File fileToUpload;

    public RestBridge() {
    }

    /**
     * Returns this so a call can chain straight into invoke. The headers map is kept by reference,
     * and post later puts a Content-Type entry into that same map.
     */
    public RestBridge setup(String method, String url, HashMap<String, String> headers, HashMap<String, Object> parameters) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        this.parameters = parameters;
        return this;
    }

    /**
     * Fixes the method to "FILE". The parameters field keeps whatever an earlier setup stored,
     * which postFile never reads.
     */
    public RestBridge setupFile(String url, HashMap<String, String> headers, File fileToUpload) {
        this.method = "FILE";
        this.url = url;
        this.headers = headers;
        this.fileToUpload = fileToUpload;
        return this;
    }

    public String invoke() throws IOException, JSONException {
        switch (method) {
            case "POST":
                return post(url, headers, parameters);
            case "GET":
                return get(url, headers, parameters);
            case "FILE":
                return postFile(url, headers, fileToUpload);
        }
        return null;
    }
    /**
     * Builds the query string by hand: "?" is added only for a non-empty map, then each key=value
     * pair is joined with "&", with the value URL-encoded as UTF-8 and the key used as is. For
     * {a=1, b=x y} the result is url?a=1&b=x+y, in the HashMap's iteration order.
     */
    public String get(String url, HashMap<String, String> heads, HashMap<String, Object> params) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(90, TimeUnit.SECONDS);
        builder.readTimeout(90, TimeUnit.SECONDS);
        if (url.contains("https")) {
            // Any exception while setting up TLS 1.2 is only printed, and the builder keeps
            // whatever was set before the failure.
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null arguments make the context use the platform's default key managers, trust
                // managers and random source.
                sc.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        OkHttpClient client = builder.build();
        Headers requestHeaders = null;
        if (heads != null)
            requestHeaders = Headers.of(heads);
        if (params != null && !params.isEmpty()) {
            url += "?";
        }
        if (params != null) {
            // The index counter detects the last pair, at size - 1, so no trailing "&" is written.
            int i = 0;
            for (String key : params.keySet()) {
                // Concatenating with "" turns a null value into the text "null" before encoding.
                url += key + "=" + URLEncoder.encode("" + params.get(key), "UTF-8");
                if (i != params.size() - 1)
                    url += "&";
                i++;
            }
        }
        // Parsing through URL rejects a malformed address with MalformedURLException, an
        // IOException, before any request is made.
        URL requestUrl = new URL(url);
        Request request;
        if (requestHeaders != null)
            request = new Request.Builder()
                    .url(requestUrl.toString())
                    .headers(requestHeaders)
                    .get()
                    .build();
        else
            request = new Request.Builder()
                    .url(requestUrl.toString())
                    .get()
                    .build();
        Response response = client.newCall(request).execute();
        // The response is closed before throwing so the connection is released. The exception text
        // carries the response's string form.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }

    /**
     * Sends params as a JSON object body and returns the response body whatever the status code. A
     * null params map sends "{}".
     */
    public String post(String url, HashMap<String, String> heads, HashMap<String, Object> params) throws IOException, JSONException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (url.contains("https")) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        builder.connectTimeout(90, TimeUnit.SECONDS);
        builder.readTimeout(90, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Headers requestHeaders = null;
        if (heads != null) {
            if (!heads.isEmpty())
                requestHeaders = Headers.of(heads);
        }
        MediaType mediaType = MediaType.parse("application/json");
        JSONObject postdata;
        if (params != null)
            postdata = new JSONObject(params);
        else
            postdata = new JSONObject();
        RequestBody body = RequestBody.create(mediaType, postdata.toString());
        // Content-Type is written into the caller's map, or into a new map when none was given,
        // replacing any earlier value. Headers.of therefore always gets at least this entry.
        if (heads == null)
            heads = new HashMap<>();
        heads.put("Content-Type", "application/json");
        Headers headers = Headers.of(heads);
        Request request;
        if (headers != null)
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .headers(headers)
                    .build();
        else
            request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts the file as a multipart form part named "Data", with the file's own name and an
     * octet-stream type. When the file does not exist no part is added, and OkHttp's
     * MultipartBody.Builder.build rejects an empty part list with IllegalStateException.
     */
    public String postFile(String url, HashMap<String, String> headers, File file) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (url.contains("https")) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                builder.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()));
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        builder.connectTimeout(90, TimeUnit.SECONDS);
        builder.readTimeout(90, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        if (headers == null)
            headers = new HashMap<>();
        // Like post, this writes into the caller's headers map when one is passed.
        headers.put("cache-control", "no-cache");
        Headers requestHeaders = Headers.of(headers);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (file.exists()) {
            MediaType mediaType = MediaType.parse("application/octet-stream");
            body.addFormDataPart("Data", file.getName(), RequestBody.create(mediaType, file));
        }
        MultipartBody fileBody = body.build();
        Request request = new Request.Builder()
                .url(url)
                .post(fileBody)
                .headers(requestHeaders)
                .build();
        // The body is returned whatever the status code.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
}

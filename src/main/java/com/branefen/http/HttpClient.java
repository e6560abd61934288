/*
 * Both request methods build an OkHttp Request and pass it to execute, which logs the request,
 * enqueues it and sends either outcome through answer. answer posts the HttpCallback call to a
 * Handler on the main looper, with code 0 for a 2xx answer, the HTTP status otherwise and -1 on an
 * I/O failure. defaultClient lazily creates one shared instance whose OkHttpClient and Handler are
 * built with it.
 */
package com.branefen.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.branefen.utils.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import newsdk.base.BTLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs the SDK's GET and form POST requests on OkHttp's threads and answers on the main looper,
 * because callers touch views in their callbacks.
 */
public class HttpClient {

    /** Connect, read and write timeout in milliseconds; pages also use it to close loading dialogs. */
    public static final int NET_TIMEOUT = 15000;

    private static HttpClient defaultClient;

    /**
     * Connect, read and write each wait up to NET_TIMEOUT; a timeout arrives through onFailure as
     * code -1.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient defaultClient() {
        if (defaultClient == null) {
            defaultClient = new HttpClient();
        }
        return defaultClient;
    }

    public void httpGet(Context context, String url, HttpParams params, HttpCallback callback) {
        // The params are added to the URL by Utils.jointUrl; the request has no body.
        execute(new Request.Builder().url(Utils.jointUrl(url, params)).get().build(), callback);
    }

    public void httpPost(String url, HttpParams params, HttpCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value is sent as an empty field rather than passed to FormBody.
            body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        execute(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private void execute(Request request, final HttpCallback callback) {
        BTLog.d("HttpClient", request.method() + " " + request.url());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BTLog.w("HttpClient", call.request().url() + " failed: " + e.getMessage());
                answer(callback, -1, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's thread, so the main thread gets a String. A
                // non-2xx body is kept too: a 404 page arrives with code 404 and its text.
                String body = response.body() == null ? null : response.body().string();
                answer(callback, response.isSuccessful() ? 0 : response.code(), body);
            }
        });
    }

    private void answer(final HttpCallback callback, final int code, final String response) {
        // Posting moves the callback from OkHttp's thread onto the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(code, response);
            }
        });
    }
}

package com.branefen.http;

/**
 * Result of an HttpClient request: code 0 with the body for an HTTP 2xx answer; any other code is a
 * failure (the HTTP status, or -1 when no answer came), and response may then be null.
 */
public interface HttpCallback {
    void onResponse(int code, String response);
}

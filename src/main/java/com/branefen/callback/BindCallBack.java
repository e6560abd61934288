/*
 * Listener given a bind result as an int code and message.
 */
package com.branefen.callback;

public interface BindCallBack {
    void callback(int code, String msg);
}

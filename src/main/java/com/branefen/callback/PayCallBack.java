/*
 * Payment listener; its method is callBack, unlike the others' callback.
 */
package com.branefen.callback;

import com.branefen.bean.PayInfo;

import java.util.HashMap;

public interface PayCallBack {
    void callBack(int code, PayInfo payInfo, HashMap<String, Object> params);
}

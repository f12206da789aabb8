/*
 * Callbacks for an HTTP request's result: a ResultData on success, or an error code with the
 * Request.
 */
package com.syrora.jiatianxia.utils.network.listener;

import com.syrora.jiatianxia.utils.network.parser.ResultData;
import com.squareup.okhttp.Request;

public interface HttpListener {
    void onSuccess(ResultData resultData, int requestCode);

    void onFailure(int errorCode, Request request, int requestCode);
}
